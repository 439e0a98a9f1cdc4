/*
 * Key names used when reading the feeds' JSON. Several keep a namespace prefix with a colon, such
 * as media:content, sapo:time, sapo:videoURL and sapo:synopse, and must be matched with that
 * prefix intact.
 */
package ao.unitel.android.musica.config.constants;

public class JSONConstants {
	//JSON constants
	public static final String PROFILE_PHOTO_NAME = "profile_photo";
	public static final String RANDOM_NAME = "rand_name";
	/**
	 * Item identifiers are read from the guid key.
	 */
	public static final String ID_NAME = "guid";
	public static final String TITLE_NAME = "title";
	public static final String NAME_NAME = "name";
	public static final String LINK_NAME = "link";
	public static final String ITEM_NAME = "item";
	public static final String CHANNEL_NAME = "channel";
	public static final String MEDIA_CONTENT_NAME = "media:content";
	public static final String THUMB_NAME = "thumbnail";
	public static final String FILE_NAME = "file";
	public static final String URL_NAME = "url";
	/**
	 * Duration comes from sapo:time, which is separate from the key named by LENGTH_NAME.
	 */
	public static final String DURATION_NAME = "sapo:time";
	public static final String LENGTH_NAME = "length";
	public static final String RSS_NAME = "rss";
	public static final String VIDEOS_NAME = "videos";
	public static final String PHOTOS_NAME = "photos";
	public static final String VIDEO_NAME = "sapo:videoURL";
	public static final String PUBLISHED_NAME = "pubDate";
	public static final String BIOGRAPHY_NAME = "biography";
	public static final String SYNOPSE_NAME = "sapo:synopse";
}
