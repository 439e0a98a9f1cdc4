/*
 * Turns each content URI into one of DBHelper's three tables and runs the query, insert, update or
 * delete against that table. Query cursors are registered for change notices on the request URI.
 * Writes that change rows send a notice on that same URI, so cursors opened through it are told to
 * reload. Every method resolves its table through getTable, so a URI outside the three throws
 * IllegalArgumentException.
 */
package ao.unitel.android.musica.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.database.DBHelper;

/**
 * Gives access to the three tables of DBHelper. Projection, selection, selection arguments and
 * sort order pass to SQLite as the callers give them, so a sort order may carry RANDOM() or a
 * LIMIT clause.
 */
public class DataBaseProvider extends ContentProvider {

	private static final String BASE_URI = "content://" + AppConstants.PROVIDER_AUTHORITY + "/";

	public static final Uri VIDEOS_URI = Uri.parse(BASE_URI + DBHelper.TABLE_VIDEOS);
	public static final Uri ARTISTS_URI = Uri.parse(BASE_URI + DBHelper.TABLE_ARTISTS);
	public static final Uri ARTIST_VIDEO_URI = Uri.parse(BASE_URI + DBHelper.TABLE_ARTIST_VIDEOS);

	/**
	 * NO_MATCH as the root code makes any URI that no table path matches return NO_MATCH.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] TABLES = { DBHelper.TABLE_VIDEOS, DBHelper.TABLE_ARTISTS, DBHelper.TABLE_ARTIST_VIDEOS };

	static {
		for (int i = 0; i < TABLES.length; i++) {
			// Each table's match code is its index in TABLES, so getTable can turn a match
			// straight back into a table name.
			MATCHER.addURI(AppConstants.PROVIDER_AUTHORITY, TABLES[i], i);
		}
	}

	/**
	 * Set in onCreate; every other method reads and writes through it.
	 */
	private DBHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DBHelper(getContext());
		return true;
	}

	private static String getTable(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No GROUP BY or HAVING is added, and sortOrder reaches SQLite as given, so a caller can
		// pass "video_published DESC LIMIT 2" and get two rows.
		Cursor cursor = mHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Registered on the URI the caller asked for, which is the same URI the write methods
		// notify.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every table gets a directory type, since no URI here addresses a single row.
		return "vnd.android.cursor.dir/vnd." + AppConstants.PROVIDER_AUTHORITY + "." + getTable(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(getTable(uri), null, values);
		// SQLiteDatabase.insert returns -1 when the row is refused, for example by a constraint
		// conflict; the caller then gets null and no notice is sent.
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row's URI is the table URI with the row id appended as a last path segment, for
		// example .../<table>/7.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return notifyChange(uri, mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return notifyChange(uri, mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs));
	}

	/**
	 * Only a write that changed rows wakes the loaders watching the URI.
	 */
	private int notifyChange(Uri uri, int count) {
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
