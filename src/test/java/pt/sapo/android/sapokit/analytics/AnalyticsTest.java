/*
 * Tests the analytics library through the app's MusicAnalyticsFacade. Events become pending events
 * on the default tracker, merge by tag within a time window, and the first event of a session is
 * marked. The tests also cover XML dispatch, storing requests while offline, refused dispatches,
 * dispatch on a network change and the log level. setUp clears the static singletons and
 * SessionTracker's cached values by reflection, so no test inherits another's session. Each send
 * or dispatch is followed by settle before state is read, and sent requests are read from the log
 * under the NetworkOperations tag.
 */
package pt.sapo.android.sapokit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ao.unitel.android.musica.AppHarness.field;
import static ao.unitel.android.musica.AppHarness.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade.Section;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pt.sapo.android.sapokit.analytics.offline.AnalyticsBundleFile;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsFileStorage;
import pt.sapo.android.sapokit.analytics.saobject.Event;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * The tracker's domain; it suffixes the stored preference keys and appears in the request
	 * line.
	 */
	private static final String DOMAIN = "musica.unitel.ao";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		set(SapoAnalytics.class, "instance", null);
		SapoAnalytics.dispatchType = null;
		set(SAServiceManager.class, "instance", null);
		set(SessionTracker.class, "startTimestamp", new HashMap<String, Long>());
		set(SessionTracker.class, "lastUsageTimestamp", 0L);
		for (String name : new String[] { "lastEventStorageTimestampMem", "lastDispatchTimestampMem", "intervalTime", "dispatchType", "analyticsSessionTimeInMillis" }) {
			set(SessionTracker.class, name, null);
		}
	}

	@Test
	public void screenEventsReachThePendingEventsWithTheirAttributes() throws Exception {
		Tracker tracker = SapoAnalytics.getInstance(app).getDefaultTracker();
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		MusicAnalyticsFacade.sendClickVideo(tracker, Section.Artistas, "C4 Pedro");
		MusicAnalyticsFacade.sendViewDuration(tracker, Section.Destaques, 4000);
		settle(tracker);

		// Three different events, so three pending entries.
		assertEquals(3, pending(tracker).size());
		JSONObject share = event(tracker, "share");
		// Metric values are doubles; a delta of 0 demands an exact match.
		assertEquals(1, metric(share, "share"), 0);
		assertEquals("Videoclipes", attr(share, "Secção"));
		assertEquals("Yola Semedo", attr(share, "Artista"));
		assertEquals("C4 Pedro", attr(event(tracker, "click_video"), "Artista"));
		JSONObject duration = event(tracker, "page_view_duration");
		assertEquals(4000, metric(duration, "page_view_duration"), 0);
		assertEquals("Destaques", attr(duration, "Secção"));

		// events without a tag each get their own, even within one millisecond
		pending(tracker).clear();
		for (int i = 1; i <= 10; i++) {
			MusicAnalyticsFacade.sendViewDuration(tracker, Section.Destaques, i);
		}
		settle(tracker);
		// Ten durations sent back to back still give ten entries, because each gets its own tag.
		assertEquals(10, pending(tracker).size());
	}

	@Test
	public void sameEventsMergeWithinTheWindowAndZeroDurationsAreDropped() throws Exception {
		Tracker tracker = SapoAnalytics.getInstance(app).getDefaultTracker();
		// the first event of a session also carries session_start
		MusicAnalyticsFacade.sendClickVideo(tracker, Section.Artistas, "Yola Semedo");
		settle(tracker);
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		settle(tracker);
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		settle(tracker);
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "C4 Pedro");
		MusicAnalyticsFacade.sendViewDuration(tracker, Section.Videoclipes, 0);
		settle(tracker);

		List<Double> shares = new ArrayList<Double>();
		for (Event event : pending(tracker).values()) {
			shares.add(metric(new JSONObject(event.toJson(4)), "share"));
		}
		Collections.sort(shares);
		// Sorted share values: -1 is the click_video event, which has no share metric; 1 is the
		// share for the second artist; 2 is the two identical shares merged. The zero duration was
		// dropped, or a second -1 would appear.
		assertEquals(Arrays.asList(-1d, 1d, 2d), shares);

		// past the ten-minute window an event with the same tag moves to the next tag
		ConcurrentHashMap<Integer, Event> events = new ConcurrentHashMap<Integer, Event>();
		long start = System.currentTimeMillis();
		// Same tag 42 and a window of 600000 ms, ten minutes: the event at start+600000 still
		// merges, and the one at start+600001 moves on to tag 43.
		for (long at : new long[] { start, start + 600000, start + 600001 }) {
			Event event = new Event();
			event.setTimestamp(at);
			event.setEventTag(42);
			event.setCumulative(600000);
			event.addMetricAbsolute("share", 1D);
			event.addMetricAbsolute("open_news", 5D);
			new Tracker.StoreWorkerThread(events, event, tracker).run();
		}
		assertEquals(2, events.size());
		// each metric adds to the one of its name
		assertEquals(2, events.get(42).getMetrics().get(0).getValue(), 0);
		assertEquals(10, events.get(42).getMetrics().get(1).getValue(), 0);
		assertEquals(1, events.get(43).getMetrics().get(0).getValue(), 0);
	}

	@Test
	public void aNewSessionIsMarkedOnItsFirstEventWithThePreviousSessionLength() throws Exception {
		long now = System.currentTimeMillis();
		// The stored session started 2 h ago and was last used 1 h ago, under the id "old"; the
		// first event then opens a new session.
		app.getSharedPreferences("AnalyticsValues", Context.MODE_PRIVATE).edit()
				.putLong("StartTimestamp" + DOMAIN, now - 7200000).putLong("LastTimestamp", now - 3600000)
				.putString("SessionId" + DOMAIN, "old").commit();
		Tracker tracker = SapoAnalytics.getInstance(app).getDefaultTracker();
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		settle(tracker);
		MusicAnalyticsFacade.sendClickVideo(tracker, Section.Videoclipes, "Yola Semedo");
		settle(tracker);

		JSONObject first = event(tracker, "share");
		assertEquals(1, metric(first, "session_start"), 0);
		// session_duration is last use minus start in seconds: 7200000 - 3600000 ms = 3600 s.
		assertEquals(3600, metric(first, "session_duration"), 0);
		assertFalse("old".equals(first.getString("session_id")));
		JSONObject second = event(tracker, "click_video");
		// The second event has no session_start metric and keeps the new session id.
		assertEquals(-1, metric(second, "session_start"), 0);
		assertEquals(first.getString("session_id"), second.getString("session_id"));

		// hits less than 30 s apart still store the last usage once 30 s passed since it was stored
		now = System.currentTimeMillis();
		// The stored last usage is 40 s old and the in-memory one 20 s old; the stored value must
		// still be moved to now.
		app.getSharedPreferences("AnalyticsValues", Context.MODE_PRIVATE).edit().putLong("LastTimestamp", now - 40000).commit();
		set(SessionTracker.class, "lastUsageTimestamp", now - 20000);
		SessionTracker.updateLastUsage(app);
		assertTrue(app.getSharedPreferences("AnalyticsValues", Context.MODE_PRIVATE).getLong("LastTimestamp", 0) >= now);
	}

	@Test
	public void aDispatchSendsThePendingEventsAsOneXmlBody() throws Exception {
		Tracker tracker = SapoAnalytics.getInstance(app).getDefaultTracker();
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		MusicAnalyticsFacade.sendClickVideo(tracker, Section.Artistas, "C4 Pedro");
		settle(tracker);
		tracker.dispatch();
		settle(tracker);

		List<String> arrivals = arrivals();
		assertEquals(1, arrivals.size());
		String request = arrivals.get(0);
		assertTrue(request.startsWith("request domain=" + DOMAIN + " token=YOUR_SAPO_ANALYTICS_TOKEN body=<events>"));
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of event openings: 2.
		assertEquals(2, request.split("<event>\\s*<!\\[CDATA\\[", -1).length - 1);
		assertTrue(request.contains("\"click_video\"") && request.endsWith("</events>\n"));
		// A dispatch that was sent leaves no pending events.
		assertTrue(pending(tracker).isEmpty());
	}

	@Test
	public void withoutNetworkAFileDispatchIsStoredAndSentWithTheNextDispatch() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored halfway through.
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		// With no network, the dispatch is written to file storage and nothing is sent.
		SAServiceManager.getInstance(app).dispatch(app, list("{\"offline\": 1}"), DOMAIN, true);
		List<AnalyticsBundleFile> stored = AnalyticsFileStorage.retrieveRequests(app, false);
		assertTrue(stored.size() == 1 && stored.get(0).getRequestBody().contains("{\"offline\": 1}"));
		assertTrue(arrivals().isEmpty());

		shadowOf(manager).setActiveNetworkInfo(network);
		SAServiceManager.getInstance(app).dispatch(app, list("{\"online\": 1}"), DOMAIN, true);
		List<String> arrivals = arrivals();
		assertEquals(2, arrivals.size());
		// Once online, the new request goes first and the stored one after it, which empties the
		// storage.
		assertTrue(arrivals.get(0).contains("{\"online\": 1}"));
		assertTrue(arrivals.get(1).contains("{\"offline\": 1}"));
		assertTrue(AnalyticsFileStorage.retrieveRequests(app, false).isEmpty());
	}

	@Test
	public void manualAndNetworkDispatchesAreRefusedUnlessAllowed() throws Exception {
		Tracker locked = new Tracker(app, "Musica", DOMAIN, "id", false, 1f, 480f, 800f, false, false);
		MusicAnalyticsFacade.sendShare(locked, Section.Videoclipes, "Yola Semedo");
		settle(locked);
		locked.dispatch();
		settle(locked);
		// This tracker does not allow manual dispatch, so its event stays pending.
		assertEquals(1, pending(locked).size());
		// a closed tracker takes no more events
		locked.close(false);
		MusicAnalyticsFacade.sendShare(locked, Section.Videoclipes, "C4 Pedro");
		assertEquals(1, pending(locked).size());

		SapoAnalytics analytics = SapoAnalytics.getInstance(app);
		Tracker tracker = analytics.getDefaultTracker();
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		settle(tracker);
		// With dispatchType cleared by setUp, a dispatch request sends nothing;
		// on_network_activity lets the same call go through.
		analytics.dispatch(true);
		settle(tracker);
		assertEquals(1, pending(tracker).size());
		assertTrue(arrivals().isEmpty());

		SapoAnalytics.dispatchType = SapoAnalytics.DispatchType.on_network_activity;
		analytics.dispatch(true);
		settle(tracker);
		assertEquals(1, arrivals().size());
		assertTrue(pending(tracker).isEmpty());
	}

	@Test
	public void aNetworkChangeDispatchesOnceTheIntervalHasPassed() throws Exception {
		// The last dispatch was 2 minutes ago, so a connectivity broadcast dispatches the pending
		// share.
		app.getSharedPreferences("AnalyticsValues", Context.MODE_PRIVATE).edit()
				.putLong("LastDispatchTimestamp", System.currentTimeMillis() - 120000).commit();
		Tracker tracker = SapoAnalytics.getInstance(app).getDefaultTracker();
		MusicAnalyticsFacade.sendShare(tracker, Section.Videoclipes, "Yola Semedo");
		settle(tracker);
		new SessionTracker().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(tracker);
		assertEquals(1, arrivals().size());

		// the dispatch just made restarts the interval
		MusicAnalyticsFacade.sendClickVideo(tracker, Section.Videoclipes, "C4 Pedro");
		settle(tracker);
		new SessionTracker().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(tracker);
		assertEquals(1, arrivals().size());
		assertEquals(1, pending(tracker).size());
	}

	@Test
	public void theLogLevelIsReadFromTheResourcesAtStart() throws Exception {
		boolean loaded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.class.getCanonicalName())) {
			// The startup log line must report the level read from the resources.
			loaded |= item.msg.endsWith("resources: debug");
		}
		assertTrue(loaded);
		set(pt.sapo.mobile.android.sapokit.common.Log.class, "level", 6);
		assertFalse(Log.isDebug());
		Log.configFromContext(app);
		assertTrue(Log.isDebug());
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		// Sets a static field, hence the null target.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Event> pending(Tracker tracker) throws Exception {
		// Pending events keyed by tag.
		return (Map<Integer, Event>) field(tracker, "eventList");
	}

	/** The pending event holding the named metric, as its JSON. */
	private static JSONObject event(Tracker tracker, String metric) throws Exception {
		// Returns the first pending event whose named metric is present, since metric gives -1 for
		// an absent one; fails when none has it.
		for (Event event : pending(tracker).values()) {
			JSONObject json = new JSONObject(event.toJson(4));
			if (metric(json, metric) >= 0) {
				return json;
			}
		}
		throw new AssertionError("no pending " + metric);
	}

	private static double metric(JSONObject event, String name) throws Exception {
		JSONArray metrics = event.getJSONArray("metrics");
		for (int i = 0; i < metrics.length(); i++) {
			if (metrics.getJSONObject(i).getString("name").equals(name)) {
				return metrics.getJSONObject(i).getDouble("value");
			}
		}
		// -1 marks an absent metric, so a metric whose value is -1 or lower reads as absent too.
		return -1;
	}

	private static String attr(JSONObject event, String name) throws Exception {
		// String attributes sit under attributes.string in the event JSON.
		return event.getJSONObject("attributes").getJSONObject("string").getString(name);
	}

	private static ArrayList<String> list(String json) {
		return new ArrayList<String>(Arrays.asList(json));
	}

	private static List<String> arrivals() {
		List<String> messages = new ArrayList<String>();
		// Every message logged under NetworkOperations, in the order logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetworkOperations")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
