/*
 * Defines the SQLite schema for three cached tables (videos, artists and per-artist videos) and
 * creates them through the Android SQLiteOpenHelper lifecycle. The public table and column
 * constants are the names the controllers use to build their queries and inserts, so renaming one
 * changes both the schema and every query built from it. Schema changes only reach existing
 * installs through onUpgrade, which discards all cached rows.
 */
package ao.unitel.android.musica.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pt.sapo.mobile.android.sapokit.common.Log;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLite's built-in RANDOM() function, usable as an ORDER BY value to return rows in shuffled
	 * order.
	 */
	public static final String RANDOM = "RANDOM()";

	public static final String COLUMN_VIDEOS_ID = "video_guid";
	public static final String COLUMN_VIDEOS_VIDEO = "video_video";
	public static final String COLUMN_VIDEOS_LINK = "video_link";
	public static final String COLUMN_VIDEOS_THUMB = "video_thumb";
	public static final String COLUMN_VIDEOS_AUTHOR = "video_author";
	public static final String COLUMN_VIDEOS_TITLE = "video_title";
	public static final String COLUMN_VIDEOS_TYPE = "video_interview";
	public static final String COLUMN_VIDEOS_PUBLISHED = "video_published";
	public static final String COLUMN_VIDEOS_DURATION = "video_duration";

	public static final String COLUMN_ARTISTS_NAME = "artists_name";
	public static final String COLUMN_ARTISTS_LINK = "artists_link";
	public static final String COLUMN_ARTISTS_BIOGRAPHY = "artists_biography";
	public static final String COLUMN_ARTISTS_PROFILE_PHOTO = "artists_profile_photo";
	public static final String COLUMN_ARTISTS_PHOTOS = "artists_photos";

	public static final String COLUMN_ARTIST_VIDEOS_ID = "artist_videos_id";
	public static final String COLUMN_ARTIST_VIDEOS_ARTIST = "artist_videos_artist";
	public static final String COLUMN_ARTIST_VIDEOS_VIDEO = "artist_videos_video";
	public static final String COLUMN_ARTIST_VIDEOS_THUMB = "artist_videos_thumb";
	public static final String COLUMN_ARTIST_VIDEOS_LINK = "artist_videos_link";
	public static final String COLUMN_ARTIST_VIDEOS_AUTHOR = "artist_videos_author";
	public static final String COLUMN_ARTIST_VIDEOS_TITLE = "artist_videos_title";
	public static final String COLUMN_ARTIST_VIDEOS_DURATION = "artist_videos_duration";

	public static final String TABLE_VIDEOS = "videos";
	/**
	 * The guid is the primary key, so SQLite rejects a second row with the same guid. Type names
	 * are free-form in SQLite: int gets INTEGER affinity and long gets NUMERIC affinity, which
	 * still stores whole millisecond counts as integers.
	 */
	private static final String VIDEOCLIP_CREATE_TABLE = "create table " + TABLE_VIDEOS + " ("
		+ COLUMN_VIDEOS_ID + " text primary key, " 
		+ COLUMN_VIDEOS_VIDEO + " text, "
		+ COLUMN_VIDEOS_LINK + " text, "
		+ COLUMN_VIDEOS_THUMB + " text, "
		+ COLUMN_VIDEOS_AUTHOR + " text, "
		+ COLUMN_VIDEOS_TITLE + " text, "
		+ COLUMN_VIDEOS_TYPE + " int, "
		+ COLUMN_VIDEOS_PUBLISHED + " long, "
		+ COLUMN_VIDEOS_DURATION + " long);";

	public static final String TABLE_ARTISTS = "artists";
	/**
	 * Artists are keyed by name, and all photos share one text column, so the photo list is kept
	 * as a single string rather than in a child table.
	 */
	private static final String ARTISTS_CREATE_TABLE = "create table " + TABLE_ARTISTS + " (" 
		+ COLUMN_ARTISTS_NAME + " text primary key, " 
		+ COLUMN_ARTISTS_LINK + " text, " 
		+ COLUMN_ARTISTS_BIOGRAPHY + " text, " 
		+ COLUMN_ARTISTS_PROFILE_PHOTO + " text, " 
		+ COLUMN_ARTISTS_PHOTOS + " text);";

	public static final String TABLE_ARTIST_VIDEOS = "artist_videos";
	/**
	 * Per-artist videos are a separate table from videos and point to their artist only through
	 * the artist_videos_artist text column, with no foreign key.
	 */
	private static final String ARTIST_VIDEOS_CREATE_TABLE = "create table " + TABLE_ARTIST_VIDEOS + " (" 
		+ COLUMN_ARTIST_VIDEOS_ID + " text primary key, "
		+ COLUMN_ARTIST_VIDEOS_ARTIST + " text, "
		+ COLUMN_ARTIST_VIDEOS_VIDEO + " text, "
		+ COLUMN_ARTIST_VIDEOS_THUMB + " text, " 
		+ COLUMN_ARTIST_VIDEOS_LINK + " text, "
		+ COLUMN_ARTIST_VIDEOS_AUTHOR + " text, "
		+ COLUMN_ARTIST_VIDEOS_TITLE + " text, "
		+ COLUMN_ARTIST_VIDEOS_DURATION + " long);";
	
	private static final String DATABASE_NAME = "economy_db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
	 * every table.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		// SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(this, "onCreate");
		// Runs only when the database file does not exist yet, so all three tables are created
		// together in one pass.
		db.execSQL(VIDEOCLIP_CREATE_TABLE);
		db.execSQL(ARTISTS_CREATE_TABLE);
		db.execSQL(ARTIST_VIDEOS_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(this, "onUpdate");
		// Nothing is migrated: an upgrade drops all three tables with their data and onCreate
		// rebuilds them empty. "if exists" keeps this from failing when a table is already
		// missing.
		db.execSQL("drop table if exists " + TABLE_VIDEOS);
		db.execSQL("drop table if exists " + TABLE_ARTISTS);
		db.execSQL("drop table if exists " + TABLE_ARTIST_VIDEOS);
		onCreate(db);
	}
}
