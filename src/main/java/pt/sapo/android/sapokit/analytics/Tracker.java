package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pt.sapo.android.sapokit.analytics.saobject.Event;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

/**
 * SAPO Analytics Tracker.
 * 
 */
public class Tracker {

	private final static String TAG = "SapoAnalytics_Tracker";

	private final static String ANALYTICS_BUS_IP_MACRO = "%%REPLACE_WITH_IP%%";
	private final static int TRACKER_THREADS = 2;
	private final static int MAXIMUM_EVENTS_PER_REQUEST = 50;
	private static final String ANALYTICS_PLATFORM = "Android";

	// Time
	private String weekDay;
	private int hour;
	private boolean useWeekDayAndHour;

	// Client_id
	private String sapoUniqueId;

	// Session data
	private boolean setNewSession;

	// Device information
	private boolean isTablet;
	private float density;
	private float widthInPixels;
	private float heightInPixels;

	// Tracker status
	private boolean trackingStarted;

	// Tracker configuration
	private String trackingId;
	private String appId;
	private Integer appVersion;
	private String appName;
	private boolean dispatchImmediately;
	private boolean enableManualDispatch;

	// Operation status
	private boolean closed;
	/**
	 * Pending events keyed by event tag. The map is shared with every store and dispatch task.
	 */
	private ConcurrentHashMap<Integer, Event> eventList;

	// Session tracking
	private String sessionId;

	// Services variables
	private Context context;
	/**
	 * Created on the thread that constructs the Tracker. That thread needs a Looper, and
	 * dispatches posted by StoreWorkerThread run there.
	 */
	private Handler handler = new Handler();
	private ExecutorService executor;

	private static String[] weekdays;
	private static Locale enLocale;

	private long analyticsStartTimestamp;
	private long analyticsEndTimestamp;

	/**
	 * Tracker interface constructor.
	 * 
	 * @param context
	 *            the context of the application.
	 * @param appName
	 *            the friendlyname of the application.
	 * @param trackingId
	 *            the Runtime identifier.
	 * @param sapoUniqueId
	 *            the client_id unique identifier.
	 * @param isTablet
	 *            true if it is a tablet. false if it is a smartphone.
	 * @param density
	 *            density of the screen.
	 * @param widthInPixels
	 *            width of the screen in pixel.
	 * @param heightInPixels
	 *            heigth of the screen in pixel.
	 * @param dispatchImmediately
	 *            set if events will be dispatched immediately when registered.
	 * @param enableManualDispatch
	 *            set if manual dispatch is allowed through
	 *            {@link Tracker#dispatch()}.
	 */
	public Tracker(Context context, String appName, String trackingId, String sapoUniqueId,
			boolean isTablet, float density, float widthInPixels, float heightInPixels,
			boolean dispatchImmediately, boolean enableManualDispatch) {
		// Assume that the business application uses an application context.
		this.context = context.getApplicationContext();
		this.appName = appName;
		this.trackingId = trackingId;
		this.sapoUniqueId = sapoUniqueId;

		this.trackingStarted = false;
		this.useWeekDayAndHour = true;

		this.isTablet = isTablet;
		this.density = density;
		this.widthInPixels = widthInPixels;
		this.heightInPixels = heightInPixels;

		this.closed = false;
		this.dispatchImmediately = dispatchImmediately;
		this.eventList = new ConcurrentHashMap<Integer, Event>();
		this.enableManualDispatch = enableManualDispatch;

		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			this.appVersion = pinfo.versionCode;
			this.appId = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Tracker() - "
					+ "Unable to get PackageInfo. Using dummy appName and appVersion", e);

		}
		// Two threads let a store task and a dispatch task run at the same time.
		this.executor = Executors.newFixedThreadPool(TRACKER_THREADS);
	}

	/**
	 * Get the identifier of the runtime.
	 * 
	 * @return the identifier of the business runtime.
	 */
	public String getTrackingId() {
		return trackingId;
	}

	/**
	 * Checks if it is always being sent week day and hour attributes on an
	 * event. Default is true.
	 * 
	 * @return true if it is used. false if it is not used.
	 */
	public boolean isUseWeekDayAndHour() {
		return useWeekDayAndHour;
	}

	/**
	 * Sets if week day and hour shall be sent on an event.
	 * 
	 * @param useWeekDayAndHour
	 *            set it to true if you want them to be used.
	 */
	public void setUseWeekDayAndHour(boolean useWeekDayAndHour) {
		this.useWeekDayAndHour = useWeekDayAndHour;
	}

	/**
	 * The weekday table is static and built once for all trackers; enLocale doubles as the
	 * initialization guard. Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so it indexes
	 * getWeekdays() directly and index 0 is never read. Each name is cut to three upper-case
	 * letters, e.g. "Monday" becomes "MON".
	 */
	private void updateWeekDayAndHour() {
		if (enLocale == null) {
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.ENGLISH);
			weekdays = dfs.getWeekdays();
			for (int i = 0; i < weekdays.length; i++) {
				try {
					weekdays[i] = weekdays[i].substring(0, 3).toUpperCase(Locale.ENGLISH);
				} catch (Exception e) {
					// entries shorter than three characters are left as they are
					continue;
				}
			}
			// set once the table is filled, so no other thread reads it half built
			enLocale = Locale.ENGLISH;
		}
		Calendar c = Calendar.getInstance(enLocale);
		this.weekDay = weekdays[c.get(Calendar.DAY_OF_WEEK)];
		// The hour is 0 to 23 in the device's default time zone.
		this.hour = c.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Starts a new session. Should be used every time a new user interaction is
	 * initiated with the application. This can be achieved usually on "onResume
	 * of a main Activity".
	 */
	public void setStartSession() {
		setNewSession = true;
	}

	private int internalSetStartSession() {
		Log.d(TAG, "setStartSession() - " + "Start");

		final long lastSessionDuration = SessionTracker.setNewTrackerSessionAndGetLastSessionDuration(context, trackingId);
		sessionId = String.valueOf(System.currentTimeMillis());
		SessionTracker.storeSessionId(context, trackingId, sessionId);
		// Converts the previous session length from milliseconds to whole seconds, e.g. 125000 ms
		// gives 125.
		return (lastSessionDuration == 0) ? 0 : (int) (lastSessionDuration / 1000);
	}

	/**
	 * Sets the id of the application being used or extracts it from the
	 * manifest file. Can only be applied before any event is registered.
	 * 
	 * @param appId
	 *            id of the application.
	 */
	public void setAppId(String appId) {
		if (!trackingStarted) {
			this.appId = appId;
		}
	}

	/**
	 * Sets the version of the application being used or extracts it from the
	 * manifest file. Can only be applied before any event is registered.
	 * 
	 * @param appVersion
	 *            version of the application.
	 */
	public void setAppVersion(Integer appVersion) {
		if (!trackingStarted) {
			this.appVersion = appVersion;
		}
	}

	/**
	 * Hook that shall be used during the onStart() method of the Android
	 * Lifecycle.
	 */
	public void hookOnStart() {
		this.analyticsStartTimestamp = System.currentTimeMillis();
	}

	/**
	 * Hook that shall be used during the onStop() method of the Android
	 * Lifecycle.
	 */
	public long hookOnStop() {
		// Returns milliseconds since hookOnStart and resets both timestamps. If hookOnStart was
		// not called since the last stop, the start is 0 and the result is the current epoch time
		// in milliseconds.
		this.analyticsEndTimestamp = System.currentTimeMillis();
		long duration = this.analyticsEndTimestamp - this.analyticsStartTimestamp;
		this.analyticsEndTimestamp = 0;
		this.analyticsStartTimestamp = 0;
		return duration;

	}

	/**
	 * Closes the Tracker. It will stop accepting new events.
	 * 
	 * @param waitForTermination
	 *            wait for termination of pending threads.
	 */
	public void close(boolean waitForTermination) {
		Log.d(TAG, "close() - " + "Start with waitForTermination=" + waitForTermination);
		// From here on, registerEvent, dispatch and getBaseEvent refuse work. Events still in
		// eventList are not sent by closing.
		closed = true;
		if (waitForTermination) {
			shutdownAndAwaitTermination(executor);
		} else {
			executor.shutdown();
		}
	}

	/**
	 * Blocks for at most about 400 ms: 150 ms for queued work, then 250 ms after interrupting
	 * running tasks. Work still running after that is abandoned.
	 */
	private void shutdownAndAwaitTermination(ExecutorService pool) {
		pool.shutdown(); // Disable new tasks from being submitted
		try {
			// Wait a while for existing tasks to terminate
			if (!pool.awaitTermination(150, TimeUnit.MILLISECONDS)) {
				pool.shutdownNow(); // Cancel currently executing tasks
				// Wait a while for tasks to respond to being cancelled
				if (!pool.awaitTermination(250, TimeUnit.MILLISECONDS))
					Log.e(TAG, "shutdownAndAwaitTermination() - " + "Pool did not terminate");
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			pool.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
	}

	private void registerEvent(Event event, boolean dispatchImmediately) {
		Log.v(TAG, "registerEvent() - " + "Start");
		if (closed || event == null) {
			Log.w(TAG, "registerEvent() - " + "Tracker is closed or Event is null. Returning.");
			return;
		}

		// Usage time is recorded on the caller's thread before the store task is queued.
		SessionTracker.updateLastUsage(context);

		// Storing runs on the executor, so the map can be written by a store task while a dispatch
		// task drains it. That is why eventList is a ConcurrentHashMap.
		executor.execute(new StoreWorkerThread(eventList, event, this));
	}

	/**
	 * Dispatches pending events to the SAPO Analytics Server.
	 */
	public void dispatch() {
		// When manual dispatch is disabled, events still leave through StoreWorkerThread's
		// automatic dispatches.
		if (enableManualDispatch) {
			dispatch(false);
		} else {
			Log.w(TAG, "dispatch() - " + "Manual dispatch is not allowed.");
		}
	}

	protected void dispatch(boolean dispatchToFile) {
		Log.d(TAG, "dispatch() - " + "Started with dispatchToFile=" + dispatchToFile);
		if (closed) {
			Log.w(TAG, "dispatch() - " + "Tracker is closed. Returning.");
			return;
		}

		DispatcherWorkerThread dispatcher = new DispatcherWorkerThread(context, eventList,
				trackingId, dispatchToFile);
		executor.execute(dispatcher);
	}

	private Event getBaseEvent() {
		Log.d(TAG, "getBaseEvent() - " + "Start");
		if (closed) {
			Log.w(TAG, "getBaseEvent() - " + "Tracker is closed. returning null.");
			return null;
		}

		long timestamp = System.currentTimeMillis();
		// The stored session id is loaded before the check below, so a tracker with no stored id
		// always starts a new session on its first event.
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = SessionTracker.retrieveSessionId(context, trackingId);
		}
		Event event = new Event();

		// If needed, start a new session for this tracker
		if (setNewSession || TextUtils.isEmpty(sessionId)
				|| SessionTracker.isNewSession(context, timestamp)) {
			// The flag is cleared before the new session is stored, so only this event carries the
			// session start.
			setNewSession = false;
			final int lastSessionDuration = internalSetStartSession();
			Log.d(TAG, "getBaseEvent() - " + "New session needed. Last session duration in seconds="
					+ lastSessionDuration);
			event.setStartSession(true);
			event.setLastSessionDuration(lastSessionDuration);

		}
		Log.d(TAG, "SESSION_TESTING - " + "Session=" + this.sessionId);

		event.setType("metric");
		event.setTimestamp(timestamp);

		// Domain
		event.setDomain(this.trackingId);

		// Platform specific
		event.setVersion(appVersion);
		event.addStringAttribute("connectivity",
				NetworkUtilities.checkIfOnWifi(context) ? "wifi" : "wwan");

		// String attributes
		event.addStringAttribute("app_id", appId);
		event.addStringAttribute("app_name", appName);
		event.addStringAttribute("platform", ANALYTICS_PLATFORM);
		event.addStringAttribute("model", Build.MODEL);
		event.addStringAttribute("device_type", this.isTablet ? "Tablet" : "Phone");
		event.addStringAttribute("device_density", String.valueOf(this.density));
		event.addStringAttribute("device_width", String.valueOf(this.widthInPixels));
		event.addStringAttribute("device_height", String.valueOf(this.heightInPixels));
		// If the package lookup failed and setAppVersion was not called, this becomes the string
		// "null".
		event.addStringAttribute("app_version", String.valueOf(appVersion));
		event.addStringAttribute("os_version", Build.VERSION.RELEASE);
		// Sent as the literal macro token. This class never substitutes it.
		event.addStringAttribute("ip", ANALYTICS_BUS_IP_MACRO);

		// Optional event attributes
		if (useWeekDayAndHour) {
			updateWeekDayAndHour();

			event.addStringAttribute("hour", String.valueOf(this.hour));
			event.addStringAttribute("week_day", this.weekDay);
		}

		// Distinct attributes
		event.addDistinctAttribute("client_id", this.sapoUniqueId);
		event.addDistinctAttribute("session_id", this.sessionId);

		event.setSessionId(this.sessionId);

		return event;
	}

	public static class Builder {

		// The tag last set by register on an event without one; each such event gets its own tag
		private static int lastGeneratedTag = (int) System.currentTimeMillis() - 1;

		private Event event;

		// Tracker variables
		private boolean closed;
		private String trackerId;

		public Builder(Tracker tracker) {
			// Creating a Builder freezes setAppId and setAppVersion, because both check
			// trackingStarted.
			tracker.trackingStarted = true;
			this.event = tracker.getBaseEvent();
			this.trackerId = tracker.getTrackingId();
			this.closed = tracker.closed;

			// Turns the session flag from getBaseEvent into metrics on this event: session_start =
			// 1, plus session_duration in seconds when the previous session lasted at least one
			// second.
			if (event != null && event.isStartSession()) {
				event.setStartSession(false);
				addMetricAbsolute("session_start", 1D);
				if (event.getLastSessionDuration() > 0)
					addMetricGauge("session_duration", Double.valueOf(event.getLastSessionDuration()));
			}
		}

		/**
		 * Sets the tag to identify a user event in case of multiple updates,
		 * e.g. slow response time or page hit cumulative times.
		 * 
		 * @param _event
		 *            the identifier of the event.
		 * @return the builder it self.
		 */
		public Builder setEventTag(String _event) {
			if (event != null && !closed) {
				// The tag depends on tracker id, session id and the caller's name. The same name
				// in the same session always yields the same tag, which lets storeEvent merge
				// cumulative updates. A new session yields a different tag.
				event.setEventTag((trackerId + event.getSessionId() + _event).hashCode());
				Log.d(TAG, "setEventTag() - " + "eventTag for original tag " + _event + " is "
						+ event.getEventTag());
			} else {
				Log.w(TAG, "setEventTag() - " + "Tracker and/or Event is closed.");
			}
			return this;
		}

		/**
		 * Sets the cumulative range to allow metrics to be updated to
		 * previously registered user events. By default it is 0.
		 * 
		 * @param cumulative
		 *            the time in millisseconds.
		 * @return the builder it self.
		 */
		public Builder setCumulative(long cumulative) {
			if (event != null && !closed) {
				Log.d(TAG, "setCumulative() - cumulative=" + cumulative + " ms");
				// The window in milliseconds that storeEvent compares against the gap between
				// timestamps of events sharing a tag. register() resets it to 0 when no tag was
				// set.
				event.setCumulative(cumulative);
			} else {
				Log.w(TAG, "setCumulative() - " + "Tracker and/or Event is closed.");
			}
			return this;
		}

		/**
		 * Adds a string attribute to the event being registered.
		 * 
		 * @param name
		 *            the name of the string attribute.
		 * @param value
		 *            the value of the string attribute.
		 * @return the builder it self.
		 */
		public Builder addStringAttribute(String name, String value) {
			if (event != null && !closed) {
				// Empty names or values are silently skipped, with no warning logged.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
					Log.d(TAG, "addStringAttribute() - " + "Adding attribute name="
							+ name + ", value=" + value);
					event.addStringAttribute(name, value);
				}
			} else {
				Log.w(TAG, "addStringAttribute() - " + "Tracker and/or Event is closed.");
			}
			return this;
		}

		/**
		 * Adds a distinct attribute to the event being registered.
		 * 
		 * @param name
		 *            the name of the distinct attribute.
		 * @param value
		 *            the value of the distinct attribute.
		 * @return the builder it self.
		 */
		public Builder addDistinctAttribute(String name, String value) {
			if (event != null && !closed) {
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
					Log.d(TAG, "addDistinctAttribute() - " + "Adding attribute name="
							+ name + ", value=" + value);
					event.addDistinctAttribute(name, value);
				}
			} else {
				Log.w(TAG, "addDistinctAttribute() - " + "Tracker and/or Event is closed.");
			}
			return this;
		}

		/**
		 * Adds a list attribute to the event being registered.
		 * 
		 * @param name
		 *            the name of the list attribute.
		 * @param value
		 *            the value of the list attribute.
		 * @return the builder it self.
		 */
		public Builder addListAttribute(String name, String... value) {
			if (event != null && !closed) {
				// A null or empty value array is silently skipped.
				if (!TextUtils.isEmpty(name) && value != null && value.length > 0) {
					Log.d(TAG, "addListAttribute() - " + "Adding attribute name=" + name
							+ ", value=" + value);
					event.addListAttribute(name, value);
				}
			} else {
				Log.w(TAG, "addListAttribute() - " + "Tracker and/or Event is closed.");
			}
			return this;
		}

		/**
		 * Adds an absolute metric to the event being registered.
		 * 
		 * @param name
		 *            the name of the metric.
		 * @param value
		 *            the value of the metric.
		 * @return the builder it self.
		 */
		public Builder addMetricAbsolute(String name, Double value) {
			// A null value or empty name is silently skipped; only a closed tracker or builder is
			// logged.
			if (event == null || closed) {
				Log.w(TAG, "addMetricAbsolute() - " + "Tracker and/or Event is closed.");
			} else if (!TextUtils.isEmpty(name) && value != null) {
				Log.d(TAG, "addMetricAbsolute() - " + "Adding metric name=" + name
						+ ", value=" + value);
				event.addMetricAbsolute(name, value);
			}
			return this;
		}

		/**
		 * Adds a counter metric to the event being registered.
		 * 
		 * @param name
		 *            the name of the metric.
		 * @param value
		 *            the value of the metric.
		 * @return the builder it self.
		 */
		public Builder addMetricCounter(String name, Double value) {
			if (event == null || closed) {
				Log.w(TAG, "addMetricCounter() - " + "Tracker and/or Event is closed.");
			} else if (!TextUtils.isEmpty(name) && value != null) {
				Log.d(TAG, "addMetricCounter() - " + "Adding metric name=" + name
						+ ", value=" + value);
				event.addMetricCounter(name, value);
			}
			return this;
		}

		/**
		 * Adds a gauge metric to the event being registered.
		 * 
		 * @param name
		 *            the name of the metric.
		 * @param value
		 *            the value of the metric.
		 * @return the builder it self.
		 */
		public Builder addMetricGauge(String name, Double value) {
			if (event == null || closed) {
				Log.w(TAG, "addMetricGauge() - " + "Tracker and/or Event is closed.");
			} else if (!TextUtils.isEmpty(name) && value != null) {
				Log.d(TAG, "addMetricGauge() - " + "Adding metric name=" + name + ", value=" + value);
				event.addMetricGauge(name, value);
			}
			return this;
		}

		/**
		 * Registers the event up to this point for dispatch. It should be used
		 * when the event is ready and there won't be any cumulative registered
		 * to it anymore.
		 * 
		 * @param tracker
		 *            the Tracker.
		 */
		public void register(Tracker tracker) {
			// Marks the builder as used, so any later add or set call is ignored with a warning.
			closed = true;
			if (tracker.closed) {
				Log.w(TAG, "register() - " + "Tracker is closed");
				return;
			}
			Log.v(TAG, "register() - " + "Start for event with tag " + event.getEventTag());
			// A tag of 0 means none was set. Without a tag there is nothing to merge into, so the
			// cumulative window is dropped. The tag then becomes the low 32 bits of the current
			// time in milliseconds, or the last such tag plus one when that time was already used.
			if (event.getEventTag() == 0) {
				if (event.getCumulative() > 0) {
					Log.w(TAG, "register() - "
							+ "Event tag is not set. Setting a random one. However, it has a cumulative value of "
							+ event.getCumulative() + ". Setting cumulative to 0.");
					event.setCumulative(0);
				} else {
					Log.d(TAG, "register() - " + "Event tag is not set. Setting a random one.");
				}
				synchronized (Builder.class) {
					int tag = (int) System.currentTimeMillis();
					lastGeneratedTag = tag - lastGeneratedTag > 0 ? tag : lastGeneratedTag + 1;
					event.setEventTag(lastGeneratedTag);
				}
			}

			tracker.registerEvent(event, tracker.dispatchImmediately);

		}
	}

	public static class DispatcherWorkerThread implements Runnable {

		private Context context;
		private ConcurrentHashMap<Integer, Event> eventList = null;
		private String domain;
		private boolean dispatchToFile;

		public DispatcherWorkerThread(Context context,
				ConcurrentHashMap<Integer, Event> eventList, String domain, boolean dispatchToFile) {
			Log.d(TAG, "DispatcherWorkerThread() - " + "Start");
			this.context = context;
			this.eventList = eventList;
			this.domain = domain;
			this.dispatchToFile = dispatchToFile;
		}

		@Override
		public void run() {
			SAServiceManager.getInstance(context).dispatch(context, getEventList(), domain,
					this.dispatchToFile);

		}

		/**
		 * Drains the shared map: every entry is removed after it is read, including one whose JSON
		 * conversion failed. The map is locked meanwhile, as store tasks lock it, so no event is
		 * stored or merged into between its read and its removal.
		 */
		public ArrayList<String> getEventList() {
			Log.d(TAG, "getEventList() - " + "Start");
			ArrayList<String> jEventList = new ArrayList<String>();
			Event event;
			Iterator<Map.Entry<Integer, Event>> iterator = eventList.entrySet().iterator();
			String json;

			synchronized (eventList) {
				while (iterator.hasNext()) {
					Map.Entry<Integer, Event> mapEntry = iterator.next();
					event = mapEntry.getValue();
					try {
						json = event.toJson(4);
						jEventList.add(json);
						Log.d(TAG, "getEventList() - " + "Added event to JSON list with tag "
								+ event.getEventTag());
					} catch (SapoKitException e) {
						Log.e(TAG, "getEventList() - " + "Unable to get the JSON of the Event.", e);
					}
					iterator.remove(); // the event leaves the pending list once read
				}
			}
			return jEventList;
		}
	}

	public static class StoreWorkerThread implements Runnable {

		private ConcurrentHashMap<Integer, Event> eventList;

		private Event newEvent;

		// whether events are dispatched right after being stored
		private boolean dispatchImmediately;
		Tracker tracker;

		public StoreWorkerThread(ConcurrentHashMap<Integer, Event> eventList, Event newEvent,
				Tracker tracker) {
			Log.v(TAG, "StoreWorkerThread() - " + "Start for event tag " + newEvent.getEventTag());
			this.eventList = eventList;
			this.newEvent = newEvent;
			this.tracker = tracker;
			this.dispatchImmediately = tracker.dispatchImmediately;

		}

		@Override
		public void run() {
			synchronized (eventList) {
				storeEvent();
			}

			// With dispatchImmediately, every stored event triggers a send to the server instead
			// of waiting for the file threshold.
			if (dispatchImmediately) {
				dispatchEvent();
			} else {
				// MAXIMUM_EVENTS_PER_REQUEST - 5 is 45. Once 45 events are pending, or
				// SessionTracker says it is time, the list is flushed through dispatch(true).
				if (eventList.size() >= MAXIMUM_EVENTS_PER_REQUEST - 5 || SessionTracker.isTimeToStoreEvent(tracker.context))
					dispatchEventToFile();
			}
		}

		/**
		 * Posts to the Handler created with the Tracker, so dispatch() runs on that thread.
		 * dispatch() then hands the real work back to the executor.
		 */
		private void dispatchEvent() {
			tracker.handler.post(new Runnable() {
				@Override
				public void run() {
					tracker.dispatch(false);
				}
			});
		}

		private void dispatchEventToFile() {
			tracker.handler.post(new Runnable() {
				@Override
				public void run() {
					tracker.dispatch(true);
				}
			});
		}

		/**
		 * Keeps one pending entry per event tag. If the tag is already stored and the new event
		 * has a cumulative window, its metric values are added into the stored event when the two
		 * timestamps are at most that many milliseconds apart. For example, with a cumulative of
		 * 5000, a stored event at 1000 and a new one at 4000 (3000 apart) are merged. A new one at
		 * 7000 (6000 apart) moves to tag + 1 and is tried again, repeating until a free or
		 * mergeable tag is found. With a cumulative of 0, put replaces any stored event with the
		 * same tag.
		 */
		private void storeEvent() {
			Log.v(TAG, "storeEvent() - " + "Start for event tag " + newEvent.getEventTag());
			// Check if an event with this tag was already registered
			Event alreadyRegisteredEvent = eventList.get(newEvent.getEventTag());

			if (alreadyRegisteredEvent != null && newEvent.getCumulative() > 0) {
				if (newEvent.getTimestamp() - alreadyRegisteredEvent.getTimestamp() <= newEvent
						.getCumulative()) {

					for (Event.Metric existingMetric : alreadyRegisteredEvent.getMetrics()) {
						for (Event.Metric newMetric : newEvent.getMetrics()) {
							// TODO check if metrics are of the same type
							if (existingMetric.getName().equals(newMetric.getName())) {
								Log.d(TAG, "storeEvent() - "
										+ "Joining metric of new event to already existing event tag "
										+ newEvent.getEventTag());
								existingMetric.setValue(existingMetric.getValue()
										+ newMetric.getValue());
							}
						}
					}
				} else {
					newEvent.setEventTag(newEvent.getEventTag() + 1);
					Log.d(TAG, "storeEvent() - " + "Setting new event tag " + newEvent.getEventTag());
					storeEvent();
				}
			} else {
				Log.d(TAG, "storeEvent() - " + "Storing new event with tag "
						+ newEvent.getEventTag());
				eventList.put(newEvent.getEventTag(), newEvent);
			}

		}
	}

}
