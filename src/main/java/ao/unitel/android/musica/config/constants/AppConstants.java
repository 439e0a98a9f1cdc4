/*
 * Shared keys and limits for the app: intent extra names, a broadcast action, the provider
 * authority, loader ids, and a touch listener that swallows events.
 */
package ao.unitel.android.musica.config.constants;

import android.view.MotionEvent;
import android.view.View;

public class AppConstants {
	public static final String EXTRA_SECTION = "section";
	public static final String EXTRA_ARTIST_PHOTO = "artist_photo";
	public static final String EXTRA_VIDEO_URI = "video_uri";
	public static final String EXTRA_VIDEO_NAME = "video_name";
	public static final String EXTRA_THUMB_URI = "thumb_uri";
	public static final String EXTRA_ARTIST = "artist";
	public static final String EXTRA_ARTIST_NAME = "artist_name";
	public static final String EXTRA_ARTIST_PHOTOS = "artist_photos";
	public static final String EXTRA_ARTIST_PHOTO_INDEX = "artist_photo_index";
	/**
	 * Because "|" is a regex metacharacter, splitting a stored list with String.split needs it
	 * quoted.
	 */
	public static final String DB_ITEM_LIST_SEPARATOR = "|";
	public static final String EXTRA_ARTISTS = "artists";
	public static final String EXTRA_ARTIST_ID = "artist_id";
	public static final String EXTRA_IMAGE = "extra_image_url";

	public static final String ACTION_IMAGE_FETCHED = "ao.unitel.android.image_fetched";

	/**
	 * AdConfiguration builds its notification URI from this authority.
	 */
	public static final String PROVIDER_AUTHORITY = "ao.unitel.android.musica";

	public static final int MAX_INTERVIEWS = 40;
	public static final int MAX_VIDEOS = 40;

	// Loaders
	public static final int LOADER_VIDEOS = 1;
	/**
	 * Each loader id must stay distinct, because a LoaderManager reuses an existing loader that
	 * has the same id.
	 */
	public static final int LOADER_ARTISTS = 2;
	public static final int LOADER_ARTIST = 3;
	public static final int LOADER_CACHED_VIDEOS = 4;
	public static final int LOADER_CACHED_ARTISTS = 5;
	public static final int LOADER_VIDEOCLIPS_HIGHLIGHT = 6;
	public static final int LOADER_INTERVIEWS_HIGHLIGHT = 7;
	public static final int LOADER_ARTISTS_HIGHLIGHT = 8;

	/**
	 * Marks the absence of an id, kept negative so it cannot clash with the loader ids above.
	 */
	public static final int INVALID_ID = -1;

	public static final int ANIMATION_DURATION = 500;
	
	/**
	 * Returning true from onTouch consumes the event. The listener holds no state, so one instance
	 * can be attached to any number of views.
	 */
	public static View.OnTouchListener TOUCH_PROPAGATION_PREVENTER = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consume the touch so it doesn't reach the views behind
			return true;
		}

	};

}
