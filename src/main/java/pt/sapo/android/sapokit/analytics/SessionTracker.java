/*
 * Tracks analytics sessions and dispatch timing by keeping timestamps in static fields and in a
 * shared-preferences store named "AnalyticsValues". Each received broadcast refreshes the
 * last-usage time when the session has not expired. Then, if the network is up and the configured
 * dispatch type is periodic, it asks the default tracker to dispatch once the configured interval
 * since the last dispatch has passed. The static fields are loaded lazily from preferences on
 * first read. Session start times and session ids are kept per tracking id, while last usage, last
 * event storage and last dispatch times are shared by all trackers.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

public class SessionTracker extends BroadcastReceiver {

	private static final String TAG = "SapoAnalytics_SessionTracker";
	private static final String SHARED_PREFERENCES_ANALYTICS = "AnalyticsValues";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID = "SessionId";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP = "StartTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP = "LastTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP = "LastEventStorageTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP = "LastDispatchTimestamp";
	/**
	 * Per tracking id cache of session start times, filled from preferences on read and
	 * overwritten on each store.
	 */
	private static HashMap<String, Long> startTimestamp = new HashMap<String,Long>();

	/**
	 * Zero means not loaded yet, so readers reload it from preferences. It is advanced on every
	 * update even when the stored copy is not rewritten, so it can run up to 30 seconds ahead of
	 * the stored value.
	 */
	private static long lastUsageTimestamp;
	/**
	 * Null until first read from preferences or first store.
	 */
	private static Long lastEventStorageTimestampMem;
	private static Long lastDispatchTimestampMem;
	/**
	 * Stays null if the resource lookup throws, so the lookup is retried on the next hit.
	 */
	private static Integer intervalTime;
	/**
	 * Stays null when the string resource is empty or not a valid constant name, so parsing is
	 * retried on the next hit.
	 */
	private static SapoAnalytics.DispatchType dispatchType;

	private static Integer analyticsSessionTimeInMillis;
	/**
	 * Minimum gap between writes of the last usage time, which limits preference writes.
	 */
	private static final long STORE_TIMESTAMP_GRANULARITY = 30000;
	private static final long STORE_EVENT_GRANULARITY = 30000;
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "onReceive() - New Analytics hit received.");
		// On an expired session the last usage time is left unchanged, so the gap that marks the
		// expiry is not erased here.
		if (!isNewSession(context, System.currentTimeMillis()))
		{
			updateLastUsage(context);
		}
		checkDispatchInterval(context);
	}

	public static synchronized void updateLastEventStorageTimestamp(Context context)
	{
		storeLastEventStorageTimestamp(context, System.currentTimeMillis());
	}

	/**
	 * Measures from the later of the last event storage and the last dispatch. Example: storage
	 * 100000, dispatch 120000, now 145000 gives 25000, which is not above 30000, so false.
	 */
	public static boolean isTimeToStoreEvent(Context context)
	{
		// Here and for the dispatch time the current time is passed as the default when nothing is
		// stored, so a missing value reads as very recent and the result is false.
		long lastEventStorageTimestamp = retrieveLastEventStorageTimestampInternal(context);
		long lastDispatchTimestamp = retrieveLastDispatchTimestamp(context);

		long biggestTimestamp = lastEventStorageTimestamp;
		if (lastEventStorageTimestamp < lastDispatchTimestamp)
		{
			biggestTimestamp = lastDispatchTimestamp;
		}

		return System.currentTimeMillis() - biggestTimestamp > STORE_EVENT_GRANULARITY;
	}

	/**
	 * Synchronized on the class, so it cannot run at the same time as the other synchronized
	 * static methods.
	 */
	private synchronized static void checkDispatchInterval(final Context context) {
		if (NetworkUtilities.checkNetworkConnection(context)) 
		{
			if (dispatchType == null)
			{
				String dispatchTypeString = context.getString(R.string.sapokit_analytics_dispatch_type);
				if (!TextUtils.isEmpty(dispatchTypeString))
				{
					try {
						dispatchType = SapoAnalytics.DispatchType.valueOf(dispatchTypeString);
					} catch (Exception e){
						Log.e(TAG, "checkDispatchInterval() - Invalid DispatchType configured: " + dispatchTypeString, e);
					}
				}
			}

			
			// With any other type, or no valid type, nothing is dispatched here.
			if (dispatchType == SapoAnalytics.DispatchType.periodically)
			{
				if (intervalTime == null) {

					try {
						intervalTime = context.getResources().getInteger(R.integer.sapokit_analytics_dispatch_interval_in_millis);
					}
					catch (Exception e){}
				}

				// A zero or negative interval turns periodic dispatch off.
				if (intervalTime != null && intervalTime.intValue() > 0) {
					long lastStorageTimestamp = retrieveLastDispatchTimestamp(context);
					// Example: interval 60000, last dispatch 1000000, now 1061000 gives 61000,
					// which is above 60000, so stored events are dispatched.
					if (System.currentTimeMillis() - lastStorageTimestamp > intervalTime) {
						Log.d(TAG, "checkDispatchInterval() - Time to dispatch. Sending stored events.");
						SapoAnalytics.getInstance(context).getDefaultTracker().dispatch(false);
					}
				}
			}
		}
		else
		{
			Log.d(TAG, "checkDispatchInterval() - No network connection available.");
		}
	}
		
	public static boolean isNewSession(Context context, long comparisonTimestamp) 
	{	
		boolean newSession = false;

		// Unlike the interval lookup, this resource read is not guarded by a catch.
		if (analyticsSessionTimeInMillis == null) {
			analyticsSessionTimeInMillis = context.getResources().getInteger(R.integer.sapokit_analytics_session_time_in_millis);
			Log.d(TAG, "isNewSession() - Session time set to "+analyticsSessionTimeInMillis+" milliseconds.");
		}

		// A session time of 0 means the result is always false.
		if (analyticsSessionTimeInMillis.intValue() == 0) {
			Log.d(TAG, "isNewSession() - Ignore session tracking");
		}
		else {
			// If nothing is stored, this stays 0 and any real timestamp counts as a new session.
			if (lastUsageTimestamp == 0)
			{
				lastUsageTimestamp = retrieveLastTimestampStored(context);
			}

			// Example: session time 1800000, last usage 10000000, comparison 11800000 gives a gap
			// of exactly 1800000, which counts as a new session.
			if (comparisonTimestamp - lastUsageTimestamp >= analyticsSessionTimeInMillis.intValue())
			{
				newSession = true;
			}
		}
		
		return newSession;
	}
	
	
	public synchronized static void updateLastUsage(Context context)
	{
		updateLastTimestamp(context, System.currentTimeMillis());
	}

	public synchronized static void updateLastDispatch(Context context)
	{
		storeLastDispatchTimestamp(context, System.currentTimeMillis());
	}
	
	/**
	 * Starts a new session for this tracker and returns the length, in milliseconds, of the last session.
	 * @param context
	 * @param trackingId Identifier of the tracker.
	 * @return The length, in milliseconds, of the last session.
	 * <p>Returns 0 if there is no stored start or last usage timestamp, e.g. on the first session.</p>
	 */
	public synchronized static long setNewTrackerSessionAndGetLastSessionDuration(Context context, String trackingId) {
		Log.d(TAG, "setNewTrackerSessionAndGetLastSessionDuration() - Start");
		long startSession = 0;
		long endSession = 0;
		long sessionDuration = 0;
		// Zero when no start is cached or stored for this tracker, which yields a duration of 0.
		startSession = retrieveStartTimestamp(context, trackingId);

		if (startSession != 0)
		{
			if (lastUsageTimestamp == 0)
			{
				lastUsageTimestamp = retrieveLastTimestampStored(context);
			}

			// The previous session ends at the in-memory last usage time, which may be newer than
			// the stored one. Example: start 5000, last usage 65000 gives 60000.
			endSession = lastUsageTimestamp;
			if (endSession != 0)
			{
				sessionDuration = endSession - startSession;
			}
		}

		Log.d(TAG, "setNewTrackerSessionAndGetLastSessionDuration() - startSession=" + startSession +  ", endSession=" + endSession + ", sessionDuration=" + sessionDuration);

		long currentTimestamp = System.currentTimeMillis();
		// Start and last usage get the same current time, so the next session is measured from
		// now.
		updateStartTimestamp(context, trackingId, currentTimestamp);
		updateLastTimestamp(context, currentTimestamp);

		return sessionDuration;
	}

	private static void storeLastEventStorageTimestamp(Context context, long lastEventStorageTimestamp)
	{
		lastEventStorageTimestampMem = lastEventStorageTimestamp;
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP, lastEventStorageTimestamp, false);
	}

	private static long retrieveLastEventStorageTimestampInternal(Context context)
	{
		if (lastEventStorageTimestampMem == null)
		{
			lastEventStorageTimestampMem = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP, System.currentTimeMillis());
		}

		return lastEventStorageTimestampMem;
	}

	private static void storeLastDispatchTimestamp(Context context, long lastDispatchTimestamp)
	{
		lastDispatchTimestampMem = lastDispatchTimestamp;
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP, lastDispatchTimestamp, false);
	}

	public static long retrieveLastDispatchTimestamp(Context context)
	{
		if (lastDispatchTimestampMem == null)
		{
			lastDispatchTimestampMem = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP, System.currentTimeMillis());
		}

		return lastDispatchTimestampMem;
	}
	
	public static void storeSessionId(Context context, String trackingId, String sessionId)
	{
		// The tracking id is appended to the key, giving one entry per tracker; start timestamps
		// use the same scheme.
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID+trackingId, sessionId, false);
	}
	
	public static String retrieveSessionId(Context context, String trackingId)
	{
		return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveStringValue(SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID+trackingId, null);
	}
	
	private static void storeStartTimestamp(Context context, String trackingId, long startTimestampToStore)
	{
		startTimestamp.put(trackingId, startTimestampToStore);
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP+trackingId, startTimestampToStore, false);
	}
	
	private static long retrieveStartTimestamp(Context context, String trackingId)
	{
		Long startTimestampValue = startTimestamp.get(trackingId);
		// A cached 0 is treated as missing, so the store is read again.
		if (startTimestampValue == null || startTimestampValue == 0)
		{
			startTimestampValue = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP+trackingId, 0L);
			// The value read is cached even when it is 0.
			startTimestamp.put(trackingId, startTimestampValue);
		}
		return startTimestampValue;
	}
	
	private static void storeLastTimestamp(Context context, long lastTimestampToStore)
	{
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP, lastTimestampToStore, false);
	}
	
	private static long retrieveLastTimestampStored(Context context)
	{
		return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP, 0L);
	}
	
	private static void updateStartTimestamp(Context context, String trackingId, long timestampToUpdate)
	{
		storeStartTimestamp(context, trackingId, timestampToUpdate);
	}
	
	private static void updateLastTimestamp(Context context, long timestampToUpdate)
	{
		if (lastUsageTimestamp == 0)
		{
			// Loads the stored value first so the memory copy is not left at 0 when a value is
			// stored.
			lastUsageTimestamp = retrieveLastTimestampStored(context);
		}

		// Persist only when nothing is stored yet or enough time has passed since the last stored usage
		if (lastUsageTimestamp == 0 || timestampToUpdate - retrieveLastTimestampStored(context) >= STORE_TIMESTAMP_GRANULARITY) {
			storeLastTimestamp(context, timestampToUpdate);
		}
		// The memory copy always advances. Example: stored 100000, new 120000 gives 20000, below
		// 30000, so nothing is written but memory becomes 120000.
		lastUsageTimestamp = timestampToUpdate;
	}
	
}
