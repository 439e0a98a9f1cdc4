/*
 * Downloads two video feeds, clips and interviews, and parses each into Video objects. Each video
 * is inserted or updated in the videos content provider, keyed on its guid, and then each kind is
 * trimmed so only its newest rows remain. The two update methods share the private insert step and
 * both synchronize on the class, so they never run at the same time. getVideos turns a provider
 * cursor back into Video objects, and static first-time flags, one per kind, are read and set by
 * callers through isFirstTime and setFirstTime.
 */
package ao.unitel.android.musica.database.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.database.DBHelper;
import ao.unitel.android.musica.model.Video;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.utils.JSONVideosParser;
import ao.unitel.android.musica.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.sapo.mobile.android.sapokit.common.Log;

public class VideosController {

	private static final String TAG = "VideoController";
	
	private static final String ESB_TOKEN = "YOUR_ESB_TOKEN";
	private static final String VIDEOCLIPS_URL = "https://services.sapo.pt/Videos/JSON2/Channel/afro_music/10?jsonText=false&ESBToken=" + ESB_TOKEN + "&thumbsize=320x240";
	private static final String INTERVIEWS_URL = " https://services.sapo.pt/Videos/JSON2/Channel/afro_music/9?jsonText=false&ESBToken=" + ESB_TOKEN + "&thumbsize=320x240";
	
	/**
	 * Both flags start true and change only through setFirstTime; being static, they are shared by
	 * every caller in the process.
	 */
	private static boolean firstTimeVideoclips = true;
	private static boolean firstTimeInterviews = true;
	
	// type 1 = videoclips, type 2 = interviews
	public static boolean isFirstTime(int type){
		// Any type other than the clip and interview constants falls through to this false.
		boolean value = false;
		switch (type) {
		case Video.VIDEO_CLIP:
			return firstTimeVideoclips;
		case Video.VIDEO_INTERVIEW:
			return firstTimeInterviews;
		default:
			return value;
		}
	}

	/**
	 * Unknown types are ignored, leaving both flags unchanged.
	 */
	public static void setFirstTime(int type, boolean value) {
		switch (type) {
		case Video.VIDEO_CLIP:
			firstTimeVideoclips = value;
			break;
		case Video.VIDEO_INTERVIEW:
			firstTimeInterviews = value;
			break;
		}
	}
	
	/**
	 * Returns true only when fetch, parse, store and trim all finish; any exception is logged and
	 * gives false, but videos stored before the failure stay in the database.
	 */
	public static synchronized boolean updateVideoclips(Context context) {
		boolean sucess = false;
		try {
			// Get JSON videoclips 
			Log.d(TAG, "Getting videos feed...");
			String content = NetworkUtils.makeGetRequest(VIDEOCLIPS_URL);
			// Parse JSON videoclips
			Log.d(TAG, "Parsing videos feed... content="+content);
			List<Video> videos = JSONVideosParser.parseVideosFeed(content.toString());
			Log.d(TAG, "Parsed videos feed... count="+videos.size());
			// Insert videos into database
			VideosController.insertVideos(context, videos);
			Log.d(TAG, "Stored videos");
			
			// if there are more than 40 videoclips in the database, the oldest ones are removed
			Cursor keepVideos = context.getContentResolver().query(DataBaseProvider.VIDEOS_URI, new String[] {DBHelper.COLUMN_VIDEOS_PUBLISHED}, "video_interview = 1", null, "video_published DESC LIMIT 41");
			// The query returns at most the 41 newest clips, newest first, so the count exceeds
			// the limit only when there is surplus. The last row is then the oldest in that
			// window, and every clip published at or before it is deleted. For example, with 45
			// clips stored the cursor holds 41 rows and its last is the 41st newest; deleting it
			// and the 4 older ones leaves 40, or fewer if several share that timestamp.
			if(keepVideos.getCount() > AppConstants.MAX_VIDEOS){
				Log.d(TAG, "removing surplus videoclips");
				keepVideos.moveToLast();
				context.getContentResolver().delete(DataBaseProvider.VIDEOS_URI, "video_published <= ? and video_interview = 1", new String[] {String.valueOf(keepVideos.getLong(keepVideos.getColumnIndex(DBHelper.COLUMN_VIDEOS_PUBLISHED)))});
			}
			keepVideos.close();
			
			sucess = true;
		} catch (Exception e){
			Log.e(TAG, "Error fetching videos", e);
		}
		return sucess;
	}
	
	public static synchronized boolean updateInterviews(Context context) {
		boolean sucess = false;
		try {
			// Get JSON Interviews 
			Log.d(TAG, "Getting interviews feed...");
			String content = NetworkUtils.makeGetRequest(INTERVIEWS_URL);
			// Parse JSON interviews
			Log.d(TAG, "Parsing interviews feed... content="+content);
			List<Video> videos = JSONVideosParser.parseInterviewsFeed(content.toString());
			Log.d(TAG, "Parsed interviews feed... count="+videos.size());
			// Insert videos into database
			VideosController.insertVideos(context, videos);
			Log.d(TAG, "Stored videos");
			
			// if there are more than 40 interviews in the database, the oldest ones are removed
			Cursor keepInterviews = context.getContentResolver().query(DataBaseProvider.VIDEOS_URI, new String[] {DBHelper.COLUMN_VIDEOS_PUBLISHED}, "video_interview = 2", null, "video_published DESC LIMIT 41");
			// Same trim as for clips, applied to rows whose video_interview value is 2, checked
			// against the interview limit.
			if(keepInterviews.getCount() > AppConstants.MAX_INTERVIEWS){
				Log.d(TAG, "removing surplus interviews");
				keepInterviews.moveToLast();
				context.getContentResolver().delete(DataBaseProvider.VIDEOS_URI, "video_published <= ? and video_interview = 2", new String[] {String.valueOf(keepInterviews.getLong(keepInterviews.getColumnIndex(DBHelper.COLUMN_VIDEOS_PUBLISHED)))});
			}
			keepInterviews.close();
			sucess = true;
		} catch (Exception e) {
			// Unlike the clip path, only the message is logged here, not the stack trace.
			Log.w(TAG, "Error fetching interviews" + e.getMessage());
		}
		return sucess;
	}
	
	/**
	 * Returns an empty list for a null or empty cursor. The cursor is read from its first row to
	 * its end and is not closed here, so the caller keeps ownership. Published and duration are
	 * read as millisecond longs and wrapped in Dates.
	 */
	public static List<Video> getVideos(Cursor cursor) {
		List<Video> videos = new ArrayList<Video>();
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Video video = new Video();
				video.id = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_ID));
				video.video = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_VIDEO));
				video.link = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_LINK));
				video.thumbnail = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_THUMB));
				video.author = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_AUTHOR));
				video.title = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_TITLE));
				video.type = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_TYPE));
				video.published = new Date(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_PUBLISHED)));
				video.duration = new Date(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_VIDEOS_DURATION)));
				videos.add(video);
			} while (cursor.moveToNext());
		}
		return videos;
	}

	/**
	 * Inserts or updates each video by guid: a lookup query decides between update and insert, and
	 * a null cursor from that lookup skips the video. A null published or duration date throws
	 * here, and the calling update method catches it.
	 */
	private static void insertVideos(Context context, List<Video> videos) {
		ContentResolver resolver = context.getContentResolver();
		
		for (Video video : videos) {
			Cursor cursor = resolver.query(DataBaseProvider.VIDEOS_URI, new String[] { DBHelper.COLUMN_VIDEOS_ID }, "video_guid = ?", new String[] { video.id }, null);
			
			if (cursor != null) {
				try {
					ContentValues values = new ContentValues();
					values.put(DBHelper.COLUMN_VIDEOS_ID, video.id);
					values.put(DBHelper.COLUMN_VIDEOS_VIDEO, video.video);
					values.put(DBHelper.COLUMN_VIDEOS_LINK, video.link);
					values.put(DBHelper.COLUMN_VIDEOS_THUMB, video.thumbnail);
					values.put(DBHelper.COLUMN_VIDEOS_AUTHOR, video.author);
					values.put(DBHelper.COLUMN_VIDEOS_TITLE, video.title);
					values.put(DBHelper.COLUMN_VIDEOS_TYPE, video.type);
					values.put(DBHelper.COLUMN_VIDEOS_PUBLISHED, video.published.getTime());
					values.put(DBHelper.COLUMN_VIDEOS_DURATION, video.duration.getTime());

					if (cursor.getCount() > 0)
						resolver.update(DataBaseProvider.VIDEOS_URI, values, "video_guid = ?", new String[] { video.id });
					else
						resolver.insert(DataBaseProvider.VIDEOS_URI, values);
				} finally {
					// Closing in finally releases the lookup cursor even when building the values
					// or writing throws.
					cursor.close();
				}
			}
		}
	}
}
