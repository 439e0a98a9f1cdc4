/*
 * Runs the feed controllers against the sample feed server on loopback and checks through
 * DataBaseProvider what ends up in the videos, artists and artist-video tables. The tests cover a
 * first fetch, a second fetch over stored rows, trimming past forty rows per video type, failing
 * fetches, and the provider's own sort orders and change notices. setUp points NetworkUtils at the
 * sample server, and tearDown points it back there because one test switches the system property
 * to other servers. The helpers read one column per row as strings through the content resolver,
 * so every check goes through the provider.
 */
package ao.unitel.android.musica.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import ao.unitel.android.musica.AppHarness;
import ao.unitel.android.musica.database.controllers.ArtistsController;
import ao.unitel.android.musica.database.controllers.VideosController;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.utils.NetworkUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The counts below assume every test starts with empty tables.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	private Context context;
	private ContentResolver resolver;
	/**
	 * The sample server's base URL; stored links are built from it, so expected URLs are written
	 * as base plus a path.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		base = AppHarness.serveFeeds();
	}

	@After
	public void tearDown() throws Exception {
		// Undoes the switch to the unreachable and broken servers made in
		// unreachableOrBadFeedFailsAndKeepsWhatWasStored.
		AppHarness.serveFeeds();
	}

	private boolean fetchAll() {
		boolean clips = VideosController.updateVideoclips(context);
		boolean interviews = VideosController.updateInterviews(context);
		// Each controller has already run before the results are combined, so a failing feed
		// doesn't keep the others from being stored; the result is true only when all three
		// succeeded.
		return ArtistsController.updateArtists(context) & clips & interviews;
	}

	private String value(Uri uri, String column, String selection, String arg) {
		// Reads the first matching row; with no match, get(0) throws IndexOutOfBoundsException.
		return values(uri, column, selection + " = ?", null, arg).get(0);
	}

	private int count(Uri uri, String selection, String... args) {
		// Projecting the constant 1 counts rows without reading a column; a null selection counts
		// the whole table.
		return values(uri, "1", selection, null, args).size();
	}

	private List<String> values(Uri uri, String column, String selection, String sortOrder, String... args) {
		Cursor cursor = resolver.query(uri, new String[] { column }, selection, args, sortOrder);
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	/**
	 * The published value decides which rows count as oldest when the controllers trim; type 1 is
	 * a clip and 2 an interview, as the counts below show.
	 */
	private void insertVideo(String guid, int type, long published) {
		ContentValues values = new ContentValues();
		values.put("video_guid", guid);
		values.put("video_title", guid);
		values.put("video_interview", type);
		values.put("video_published", published);
		values.put("video_duration", 0L);
		resolver.insert(DataBaseProvider.VIDEOS_URI, values);
	}

	@Test
	public void fetchStoresFeedsAndGetArtistReadsThemBack() throws Exception {
		assertTrue(fetchAll());
		// The sample feeds hold three clips and two interviews.
		assertEquals(3, count(DataBaseProvider.VIDEOS_URI, "video_interview = ?", "1"));
		assertEquals(2, count(DataBaseProvider.VIDEOS_URI, "video_interview = ?", "2"));
		String clip1 = base + "/videos/clip1";
		assertEquals("Kiluanji Mateus", value(DataBaseProvider.VIDEOS_URI, "video_author", "video_guid", clip1));
		assertEquals("Noites de Luanda", value(DataBaseProvider.VIDEOS_URI, "video_title", "video_guid", clip1));
		assertEquals(base + "/videos/clip1/mov/1", value(DataBaseProvider.VIDEOS_URI, "video_video", "video_guid", clip1));
		assertEquals(base + "/images/clip1.png", value(DataBaseProvider.VIDEOS_URI, "video_thumb", "video_guid", clip1));
		assertEquals(3, count(DataBaseProvider.ARTISTS_URI, null));
		assertEquals(3, count(DataBaseProvider.ARTIST_VIDEO_URI, null));

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Artist artist = ArtistsController.getArtist(activity, "Nzinga Baptista");
		assertEquals(base + "/artists/nzinga-baptista", artist.link);
		assertTrue(artist.biography.contains("kizomba"));
		assertEquals(base + "/images/artist2.png", artist.profilePhoto);
		assertEquals(3, artist.photos.size());
		assertEquals(base + "/images/artist2_photo3.png", artist.photos.get(2));
		assertEquals(1, artist.videos.size());
		assertEquals("Nzinga Baptista", artist.videos.get(0).author);
		assertEquals("Semba da Ilha", artist.videos.get(0).title);
		assertEquals(base + "/videos/a2v1", artist.videos.get(0).video);
		// An artist with no videos gets an empty list, not null.
		assertEquals(0, ArtistsController.getArtist(activity, "Os Kambas do Huambo").videos.size());
		Artist unknown = ArtistsController.getArtist(activity, "Nobody");
		assertNull(unknown.name);
		// An unknown name still returns an Artist, with a null name and no videos.
		assertTrue(unknown.videos.isEmpty());
	}

	@Test
	public void secondFetchUpdatesKnownVideosAndLeavesKnownArtists() throws Exception {
		assertTrue(fetchAll());
		String clip1 = base + "/videos/clip1";
		ContentValues title = new ContentValues();
		title.put("video_title", "Changed");
		assertEquals(1, resolver.update(DataBaseProvider.VIDEOS_URI, title, "video_guid = ?", new String[] { clip1 }));
		ContentValues biography = new ContentValues();
		biography.put(DBHelper.COLUMN_ARTISTS_BIOGRAPHY, "Changed");
		String[] kiluanji = { "Kiluanji Mateus" };
		assertEquals(1, resolver.update(DataBaseProvider.ARTISTS_URI, biography, DBHelper.COLUMN_ARTISTS_NAME + " = ?", kiluanji));

		assertTrue(fetchAll());
		assertEquals(5, count(DataBaseProvider.VIDEOS_URI, null));
		// A video already stored is overwritten from the feed, so the changed title is back to the
		// feed's.
		assertEquals("Noites de Luanda", value(DataBaseProvider.VIDEOS_URI, "video_title", "video_guid", clip1));
		assertEquals(3, count(DataBaseProvider.ARTISTS_URI, null));
		assertEquals(3, count(DataBaseProvider.ARTIST_VIDEO_URI, null));
		// An artist already stored is left as it was, so the changed biography survives the second
		// fetch.
		assertEquals("Changed", value(DataBaseProvider.ARTISTS_URI, DBHelper.COLUMN_ARTISTS_BIOGRAPHY, DBHelper.COLUMN_ARTISTS_NAME, kiluanji[0]));
	}

	@Test
	public void oldestClipsAndInterviewsPastFortyAreRemoved() throws Exception {
		// 45 old rows of each type, with published times 1000 to 1044.
		for (int i = 0; i < 45; i++) {
			insertVideo("old clip " + i, 1, 1000 + i);
			insertVideo("old interview " + i, 2, 1000 + i);
		}
		assertTrue(VideosController.updateVideoclips(context));
		// The 40 newest stay: the 41st and older rows go.
		List<String> clips = values(DataBaseProvider.VIDEOS_URI, "video_published", "video_interview = ?", "video_published", "1");
		assertEquals(40, clips.size());
		// Rows are sorted oldest first. The 45 old clips plus the three from the feed make 48, so
		// eight go (1000 to 1007) and 1008 is the oldest left. Interviews are still 45, because
		// trimming here touched only clips.
		assertEquals("1008", clips.get(0));
		assertEquals(45, count(DataBaseProvider.VIDEOS_URI, "video_interview = ?", "2"));

		assertTrue(VideosController.updateInterviews(context));
		List<String> interviews = values(DataBaseProvider.VIDEOS_URI, "video_published", "video_interview = ?", "video_published", "2");
		assertEquals(40, interviews.size());
		// The 45 old interviews plus two from the feed make 47, so seven go (1000 to 1006) and
		// 1007 is the oldest left.
		assertEquals("1007", interviews.get(0));
		assertEquals(40, count(DataBaseProvider.VIDEOS_URI, "video_interview = ?", "1"));
	}

	@Test
	public void unreachableOrBadFeedFailsAndKeepsWhatWasStored() throws Exception {
		assertTrue(fetchAll());
		// No server is expected on loopback port 1, so each request fails to connect.
		System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		assertFalse(VideosController.updateVideoclips(context));
		assertFalse(VideosController.updateInterviews(context));
		assertFalse(ArtistsController.updateArtists(context));

		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", exchange -> {
			// A 200 answer whose body is cut short, so the feed can't be parsed.
			byte[] body = "{\"rss\": [".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		bad.start();
		try {
			System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:" + bad.getAddress().getPort());
			assertFalse(VideosController.updateVideoclips(context));
			assertFalse(VideosController.updateInterviews(context));
			assertFalse(ArtistsController.updateArtists(context));
		} finally {
			bad.stop(0);
		}
		// The counts after the first fetch are unchanged: a failed fetch removes nothing.
		assertEquals(5, count(DataBaseProvider.VIDEOS_URI, null));
		assertEquals(3, count(DataBaseProvider.ARTISTS_URI, null));
		assertEquals(3, count(DataBaseProvider.ARTIST_VIDEO_URI, null));
	}

	@Test
	public void providerPassesSortOrdersAndNotifiesOnlyRealWrites() throws Exception {
		final List<Uri> changes = new ArrayList<Uri>();
		// A null handler, so onChange is called directly on the notifying thread; the false
		// argument means only notices for this exact URI are recorded.
		resolver.registerContentObserver(DataBaseProvider.VIDEOS_URI, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		for (int i = 1; i <= 5; i++) {
			insertVideo("v" + i, 1, i);
		}
		// With no activity, waitFor only runs the main looper and checks, for up to ten seconds.
		AppHarness.waitFor(null, () -> changes.size() >= 5);
		assertEquals(5, changes.size());
		// The notice names the table URI, not the new row's URI.
		assertEquals(DataBaseProvider.VIDEOS_URI, changes.get(0));

		// The LIMIT rides in the sort order: of published 1 to 5, descending, the first two are 5
		// and 4.
		assertEquals("[5, 4]", values(DataBaseProvider.VIDEOS_URI, "video_published", null, "video_published DESC LIMIT 2").toString());
		assertEquals(5, values(DataBaseProvider.VIDEOS_URI, "video_guid", null, DBHelper.RANDOM).size());
		assertEquals(1, values(DataBaseProvider.VIDEOS_URI, "video_guid", null, DBHelper.RANDOM + " LIMIT 1").size());

		// a duplicate guid, an update or delete that matches nothing: no change, no notice
		insertVideo("v1", 1, 9);
		ContentValues values = new ContentValues();
		values.put("video_title", "x");
		assertEquals(0, resolver.update(DataBaseProvider.VIDEOS_URI, values, "video_guid = ?", new String[] { "none" }));
		assertEquals(0, resolver.delete(DataBaseProvider.VIDEOS_URI, "video_guid = ?", new String[] { "none" }));
		assertEquals(1, resolver.delete(DataBaseProvider.VIDEOS_URI, "video_guid = ?", new String[] { "v1" }));
		AppHarness.waitFor(null, () -> changes.size() >= 6);
		// Five inserts plus the one real delete make six notices.
		assertEquals(6, changes.size());
		// Five rows were inserted, the duplicate v1 was refused and v1 was then deleted, which
		// leaves four.
		assertEquals(4, count(DataBaseProvider.VIDEOS_URI, null));
	}
}
