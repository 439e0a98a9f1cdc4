/*
 * Exercises ImageManager's memory cache, disk cache and background fetch queue against a local
 * HTTP server, and tests DiskLruCache eviction directly. setUp downloads one PNG from AppHarness's
 * feed server and serves it at every path except /missing.png, which gets a 404, while counting
 * requests per path. /slow.png blocks on a latch, so a test can hold one fetch open while it
 * queues more. Finished background fetches show up as ACTION_IMAGE_FETCHED broadcasts, which
 * fetched() counts per URL. tearDown opens the latch before stopping the server.
 */
package ao.unitel.android.musica.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import ao.unitel.android.musica.AppHarness;
import ao.unitel.android.musica.components.DiskLruCache;
import ao.unitel.android.musica.config.constants.AppConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	private Application context;
	/** Serves a placeholder picture of the feed stand-in, counting requests by path. */
	private HttpServer server;
	private String base;
	/**
	 * A concurrent map, because the server's handler threads write it while the test thread reads
	 * it through hits().
	 */
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	/** Holds back the answer for /slow.png until opened. */
	private final CountDownLatch gate = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The served bytes are the feed's 32x24 picture, so the widths and heights asserted below
		// come from it.
		InputStream in = new URL(AppHarness.serveFeeds() + "/images/clip1.png").openStream();
		final byte[] png = in.readAllBytes();
		in.close();
		// Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Counts every request, including those that end in 404 or 500, so tests can tell
			// whether a fetch was attempted at all.
			hits.merge(path, 1, Integer::sum);
			try {
				if (path.equals("/slow.png")) {
					// Waits for at most ten seconds; the result is ignored, so after a timeout the
					// picture is served anyway.
					gate.await(10, TimeUnit.SECONDS);
				}
				if (path.equals("/missing.png")) {
					// A length of -1 sends the 404 with no body.
					exchange.sendResponseHeaders(404, -1);
				} else {
					// not image/png: on the JVM, URL.getContent() turns that into an ImageProducer, not a stream
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
					// Sends the exact byte count, so the client reads the whole picture and then
					// reaches the end of the stream.
					exchange.sendResponseHeaders(200, png.length);
					exchange.getResponseBody().write(png);
				}
			} catch (InterruptedException e) {
				// An interrupted wait is answered with a 500 and no body, so the fetch fails.
				exchange.sendResponseHeaders(500, -1);
			}
			// Closing here ends the exchange on every branch, including the error branches.
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Opens the gate first, so that a handler still waiting on /slow.png returns right away
		// instead of holding its thread for up to ten seconds.
		gate.countDown();
		server.stop(0);
	}

	/**
	 * Counts the broadcasts recorded by the shadow application whose image extra equals the full
	 * URL exactly, so fetches of other paths don't count.
	 */
	private int fetched(String url) {
		int count = 0;
		for (Intent intent : shadowOf(context).getBroadcastIntents()) {
			if (AppConstants.ACTION_IMAGE_FETCHED.equals(intent.getAction()) && url.equals(intent.getStringExtra(AppConstants.EXTRA_IMAGE))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A path that was never requested gives 0 instead of null.
	 */
	private int hits(String path) {
		Integer count = hits.get(path);
		return count == null ? 0 : count;
	}

	@Test
	public void fetchesOnceKeepsInBothCachesAndBroadcasts() throws Exception {
		ImageManager manager = new ImageManager(context);
		final String url = base + "/slow.png";
		final String after = base + "/after.png";
		// A miss returns null at once and queues a fetch that is blocked on the gate.
		assertNull(manager.getImageAsync(url, context));
		assertNull(manager.getImageAsync(url, context));
		assertNull(manager.getImageAsync(after, context));
		gate.countDown();
		// fetches run one after another, so a second fetch of url would be over before this one
		assertTrue(AppHarness.waitFor(null, () -> fetched(after) > 0));
		// Stops the server, so every read after this point can only be answered from the caches.
		server.stop(0);

		assertEquals(1, hits("/slow.png"));
		// Two requests and one download give exactly one broadcast.
		assertEquals(1, fetched(url));
		Bitmap bitmap = manager.getImageCached(url);
		// decoded at a quarter of the 32x24 picture
		assertEquals(8, bitmap.getWidth());
		assertEquals(6, bitmap.getHeight());
		// The memory cache hands back the very same Bitmap object.
		assertSame(bitmap, manager.getImageAsync(url, context));
		// without the memory cache, the disk answers
		assertEquals(8, manager.getImageSync(url, false).getWidth());
		// A new manager starts with an empty memory cache, so the read below has to come from
		// disk.
		ImageManager restarted = new ImageManager(context);
		assertEquals(6, restarted.getImageCached(url).getHeight());
		// A cache hit on a new manager returns the bitmap without another broadcast; the count
		// stays 1.
		assertNotNull(new ImageManager(context).getImageAsync(url, context));
		assertEquals(1, fetched(url));
	}

	@Test
	public void failedFetchIsNotLeftQueued() throws Exception {
		ImageManager manager = new ImageManager(context);
		final String missing = base + "/missing.png";
		final String good = base + "/good.png";
		assertNull(manager.getImageAsync(missing, context));
		assertNull(manager.getImageAsync(good, context));
		// fetches run one after another, so the missing one is over when the good one is
		assertTrue(AppHarness.waitFor(null, () -> fetched(good) > 0));
		// A 404 produces no broadcast and stores nothing in either cache.
		assertEquals(0, fetched(missing));
		assertNull(manager.getImageCached(missing));
		// Asking again returns null and queues a new fetch; the second request to the server shows
		// the failed URL was not left marked as in progress.
		assertNull(manager.getImageAsync(missing, context));
		assertTrue(AppHarness.waitFor(null, () -> hits("/missing.png") == 2));
	}

	@Test
	public void getImageSyncReadsNetworkThenMemory() throws Exception {
		ImageManager manager = new ImageManager(context);
		String url = base + "/sync.png";
		// The synchronous path keeps the full width of 32, while the async path decodes at a
		// quarter of it.
		Bitmap bitmap = manager.getImageSync(url, true);
		assertEquals(32, bitmap.getWidth());
		// The second call is served from memory, so the server count stays at 1.
		assertSame(bitmap, manager.getImageSync(url, true));
		assertEquals(1, hits("/sync.png"));
		// the network result stays in memory only: without the cache it is fetched again
		assertNotNull(manager.getImageSync(url, false));
		assertEquals(2, hits("/sync.png"));
		// A new manager finds nothing, so the synchronous fetch did not write to disk.
		assertNull(new ImageManager(context).getImageCached(url));
		// A 404 gives null instead of throwing.
		assertNull(manager.getImageSync(base + "/missing.png", true));
	}

	@Test
	public void diskCacheDropsLeastRecentlyUsed() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// A cache with an unlimited size, used only to learn how many bytes one stored bitmap
		// takes on disk.
		File measure = new File(context.getCacheDir(), "measure");
		DiskLruCache.openCache(context, measure, Long.MAX_VALUE).put("a", bitmap);
		long size = measure.listFiles()[0].length();
		assertTrue(size > 0);

		// A limit of 4*size-1 holds three entries but not four: with size 1000, three entries use
		// 3000 of the 3999 bytes and a fourth would need 4000.
		DiskLruCache cache = DiskLruCache.openCache(context, new File(context.getCacheDir(), "lru"), 4 * size - 1);
		cache.put("a", bitmap);
		cache.put("b", bitmap);
		cache.put("c", bitmap);
		// Reading "a" makes it the most recently used entry, so "b" becomes the oldest.
		assertEquals(24, cache.get("a").getHeight());
		// This fourth put goes over the limit and evicts the least recently used entry, "b".
		cache.put("d", bitmap);
		assertFalse(cache.containsKey("b"));
		assertNull(cache.get("b"));
		assertTrue(cache.containsKey("a") && cache.containsKey("c") && cache.containsKey("d"));
		assertNotNull(cache.get("c"));
		assertNull(cache.get("absent"));
		// The evicted entry's file is deleted, leaving one file for each of the three remaining
		// keys and no other files.
		assertEquals(3, new File(context.getCacheDir(), "lru").listFiles().length);
	}
}
