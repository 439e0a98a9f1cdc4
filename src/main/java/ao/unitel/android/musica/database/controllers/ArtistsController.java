/*
 * Keeps the local artist cache in step with a remote JSON feed and reads it back through the
 * content resolver. updateArtists downloads and parses the feed, then insertArtists writes each
 * new artist and its videos through the provider URIs; getArtists and getArtist turn cursors from
 * those same URIs back into Artist objects. The column arrays fix which columns each read
 * requests, and the readers fill only fields from those columns. A process-wide firstTime flag is
 * also held here for callers to read and reset.
 */
package ao.unitel.android.musica.database.controllers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ao.unitel.android.musica.database.DBHelper;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.model.ArtistVideo;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.utils.JSONArtistsParser;
import ao.unitel.android.musica.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.sapo.mobile.android.sapokit.common.Log;

public class ArtistsController {
	
	private static final String TAG = "ArtistsController";
	
	private static final String ARTISTS_FEED_URL = "https://services.example/Channel/Music/Afro/GetArtists";
	private static final String ESB_TOKEN = "YOUR_ESB_TOKEN";
	
	/**
	 * Projection for list screens: only name and profile photo, the two fields getArtists reads.
	 */
	public static final String[] LIST_ARTISTS_COLUMNS = new String[] { DBHelper.COLUMN_ARTISTS_NAME, DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO};
	public static final String[] ARTIST_COLUMNS = new String[] { DBHelper.COLUMN_ARTISTS_NAME, DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO, DBHelper.COLUMN_ARTISTS_LINK, DBHelper.COLUMN_ARTISTS_BIOGRAPHY, DBHelper.COLUMN_ARTISTS_PHOTOS};
	/**
	 * The video id is not in this projection, so videos returned by getArtist have no id set.
	 */
	public static final String[] ARTIST_VIDEOS_COLUMNS = new String[] { DBHelper.COLUMN_ARTIST_VIDEOS_VIDEO, DBHelper.COLUMN_ARTIST_VIDEOS_THUMB, DBHelper.COLUMN_ARTIST_VIDEOS_LINK, DBHelper.COLUMN_ARTIST_VIDEOS_AUTHOR, DBHelper.COLUMN_ARTIST_VIDEOS_TITLE, DBHelper.COLUMN_ARTIST_VIDEOS_DURATION};
	/**
	 * Static, so it is shared across the process and returns to true whenever the process
	 * restarts.
	 */
	private static boolean firstTime = true;
	
	/**
	 * Synchronized on the class, so two refreshes cannot interleave their inserts. Every failure,
	 * whether in the network call, parsing or inserting, is caught and reported as false; artists
	 * inserted before the failure stay stored.
	 */
	public static synchronized boolean updateArtists(Context context) {
		try {
			String url = ARTISTS_FEED_URL + "?ESBToken=" + ESB_TOKEN;
			
			// the token is kept out of the log
			Log.d(TAG, "Getting artists feed... url=" + ARTISTS_FEED_URL);
			
			String response = NetworkUtils.makeGetRequest(url);
			
			Log.d(TAG, "Parsing artists feed... content=" + response);
			// A null response throws here and ends in the catch branch, returning false.
			List<Artist> items = JSONArtistsParser.parseArtistsFeed(response.toString());
			
			Log.d(TAG, "Parsed artists feed... count=" + items.size());
			ArtistsController.insertArtists(context, items);
			
			Log.d(TAG, "Stored artists");
			
			return true;
		} catch (Exception e) {
			Log.w(TAG, "Error fetching artists " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * The caller owns the cursor: reading starts from the first row whatever its current position,
	 * and the cursor is never closed here. A null or empty cursor yields an empty list rather than
	 * null.
	 */
	public static List<Artist> getArtists(Cursor cursor) {
		List<Artist> artists = new ArrayList<Artist>();
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Artist artist = new Artist();
				artist.name = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_NAME));
				artist.profilePhoto = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO));
				artists.add(artist);
			} while (cursor.moveToNext());
		}
		
		return artists;
	}
	
	private static void insertArtists(Context context, List<Artist> items) {
		ContentValues values = null;
		ContentResolver resolver = context.getContentResolver();

		// Insert-only: an artist already present by name is skipped entirely, so a changed
		// biography, new photos or new videos for that artist are never written. A name repeated
		// in the same feed is stored once, from its first occurrence.
		for (Artist artist : items) {
			values = new ContentValues();

			Cursor cursor = resolver.query(DataBaseProvider.ARTISTS_URI, new String[] { DBHelper.COLUMN_ARTISTS_NAME }, DBHelper.COLUMN_ARTISTS_NAME + " = ?", new String[] { artist.name }, null);
			// If the lookup returns a null cursor, the artist is skipped without being inserted.
			if (cursor != null) {
				try {
					if (cursor.getCount() <= 0) {
						values.put(DBHelper.COLUMN_ARTISTS_NAME, artist.name);
						values.put(DBHelper.COLUMN_ARTISTS_LINK, artist.link);
						values.put(DBHelper.COLUMN_ARTISTS_BIOGRAPHY, artist.biography);
						values.put(DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO, artist.profilePhoto);
						values.put(DBHelper.COLUMN_ARTISTS_PHOTOS, artist.getPhotosAsString());
					
						resolver.insert(DataBaseProvider.ARTISTS_URI, values);
					
						for (ArtistVideo video : artist.videos) {
							values = new ContentValues();
						
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_ARTIST, artist.name);
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_ID, video.id);
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_VIDEO, video.video);
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_THUMB, video.thumb);
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_LINK, video.link);
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_AUTHOR, video.author);
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_TITLE, video.title);
							// Duration is stored as the Date's millisecond value, and getArtist
							// rebuilds the Date from it. A null duration throws here and stops the
							// rest of the batch.
							values.put(DBHelper.COLUMN_ARTIST_VIDEOS_DURATION, video.duration.getTime());
							resolver.insert(DataBaseProvider.ARTIST_VIDEO_URI, values);
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Always returns an Artist: when no row matches, its fields stay at their defaults and videos
	 * is an empty list. The video query uses the requested name, not a stored one.
	 */
	public static Artist getArtist(Activity activity, String name) {
		Artist result = new Artist();
		Cursor cursor = activity.getContentResolver().query(DataBaseProvider.ARTISTS_URI, ARTIST_COLUMNS, DBHelper.COLUMN_ARTISTS_NAME + "= ?", new String[] { name }, null);
		// moveToNext from the initial position lands on the first row. Only that row is read, and
		// name being the primary key allows no other.
		if (cursor != null && cursor.moveToNext()) {
			result.name = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_NAME));
			result.link = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_LINK));
			result.biography = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_BIOGRAPHY));
			result.profilePhoto = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO));
			result.setPhotos(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTISTS_PHOTOS)));
		}
		if (cursor != null) {
			cursor.close();
		}
		
		result.videos = new ArrayList<ArtistVideo>();
		cursor = activity.getContentResolver().query(DataBaseProvider.ARTIST_VIDEO_URI, ARTIST_VIDEOS_COLUMNS, DBHelper.COLUMN_ARTIST_VIDEOS_ARTIST + "= ?", new String[] { name }, null);
		while (cursor != null && cursor.moveToNext()) {
			ArtistVideo video = new ArtistVideo();
			video.video = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTIST_VIDEOS_VIDEO));
			video.thumb = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTIST_VIDEOS_THUMB));
			video.link = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTIST_VIDEOS_LINK));
			video.author = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTIST_VIDEOS_AUTHOR));
			video.title = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_ARTIST_VIDEOS_TITLE));
			video.duration = new Date(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_ARTIST_VIDEOS_DURATION)));
			result.videos.add(video);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	public static boolean isFirstTime() {
		return firstTime;
	}

	public static void setFirstTime(boolean firstTime) {
		ArtistsController.firstTime = firstTime;
	}
}
