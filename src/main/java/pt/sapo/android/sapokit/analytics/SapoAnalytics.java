package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.UiUtils;
import pt.sapo.mobile.android.sapokit.notification.Utils;

public class SapoAnalytics {

	private static final String TAG = "SapoAnalytics_SapoAnalytics";
	
	private static SapoAnalytics instance;

	private Context context;

	private String sapoUniqueId;

	private String appName;

	private float density;

	private float widthInPixels;

	private float heightInPixels;

	private boolean isTablet;
	
	private Map<String, Tracker> trackerList = new HashMap<String, Tracker>();
	
	/**
	 * This field is static. A construction with an empty or invalid resource keeps the type set by
	 * an earlier one. strictly_manual is used only when none was ever set.
	 */
	protected static DispatchType dispatchType;
    private boolean enableManualDispatch;
	
	/**
	 * Resource values must match these constant names exactly, since valueOf is case-sensitive.
	 */
	public enum DispatchType { strictly_manual, on_every_hit, on_network_activity, periodically }
	
	public SapoAnalytics(Context context) {
		this.sapoUniqueId = Utils.getAndroidId(context);
		this.isTablet = UiUtils.isTabletDevice(context);
		this.appName = context.getString(R.string.sapokit_analytics_app_name);

		//DisplayMatrics object with screen resolution
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		//screen density, width and height
		this.density = metrics.density;
		this.widthInPixels = metrics.widthPixels;
		this.heightInPixels = metrics.heightPixels;
		this.context = context;
		
		String dispatchTypeString = context.getString(R.string.sapokit_analytics_dispatch_type);
		if(!TextUtils.isEmpty(dispatchTypeString)) {
		    try {
		        dispatchType = DispatchType.valueOf(dispatchTypeString);
		    } catch(Exception e) {
                Log.e(TAG, "SapoAnalytics() - Invalid DispatchType configured: "+ dispatchTypeString, e);
		    }
		}
		
		if(dispatchType == null) {
		    Log.w(TAG, "SapoAnalytics() - No DispatchType found. Using 'strictly_manual' as default.");
		    dispatchType = DispatchType.strictly_manual;
		}
		
		enableManualDispatch = context.getResources().getBoolean(R.bool.sapokit_analytics_enable_manual_dispatch);
		
	}
	
	/**
	 * Single Sapo Analytics instance per process. Please cache a reference to it.
	 */
	public static synchronized SapoAnalytics getInstance(Context context) {
		 if (instance == null) {
			 // The application context is kept so that the singleton never holds an Activity.
			 instance = new SapoAnalytics(context.getApplicationContext());
	     } else {
	    	 // Only the context is replaced. The id, screen metrics, app name and dispatch type
	    	 // stay as read by the first construction.
	    	 instance.context = context.getApplicationContext();
	     }
		 return instance;
	}
	
	/**
	 * Creates a new Tracker (if it doesn't exist) or returns one already created.
	 * Trackers are cached and reused by the same instance of SapoAnalytics. 
	 * Prefer using {@link SapoAnalytics#getDefaultTracker}.
	 * 
	 * @param trackingId tracking ID. This parameter controls the app being tracked.
	 */
	public Tracker getTracker(String trackingId) {
		Tracker tracker = trackerList.get(trackingId);
		if (tracker == null) {
		    Log.d(TAG, "getTracker() - Creating new tracker with trackingId="+ trackingId);
			// Screen values were captured at construction, so a later rotation is not reflected.
			// Only on_every_hit turns on the tracker's per-hit flag.
			tracker = new Tracker(context, appName, trackingId, sapoUniqueId, isTablet, density, widthInPixels, heightInPixels, dispatchType == DispatchType.on_every_hit, enableManualDispatch);
			trackerList.put(trackingId, tracker);
		} else {
            Log.d(TAG, "getTracker() - Getting already created tracker with trackingId="+ trackingId);
		}
		return tracker;
	}
	
	/**
	 * Returns the Tracker for the domain configured in the resources, creating it if it doesn't exist yet.
	 */
	public Tracker getDefaultTracker() {
		// The domain resource doubles as the tracking id, so getTracker with that same string
		// returns this same tracker.
		String defaultTrackerTrackingId = context.getString(R.string.sapokit_analytics_domain);
		Tracker defaultTracker = trackerList.get(defaultTrackerTrackingId);
		if(defaultTracker == null)
			defaultTracker = getTracker(defaultTrackerTrackingId);
		 return defaultTracker;
	}
	
	/**
	 * Start a new session for all existing trackers.
	 */
	public void setNewSession() {
		Log.d(TAG, "setNewSession() - Start");
		if(trackerList == null || trackerList.isEmpty()) return;
		for(Map.Entry<String, Tracker> tracker : trackerList.entrySet()) {
			tracker.getValue().setStartSession();
		}
		
	}
	
	/**
	 * Closes a specific tracker.
	 */
	public void closeTracker(Tracker tracker) {
	    // The tracker must not be null. It also stays in trackerList, so getTracker with its id
	    // returns this closed instance.
	    Log.d(TAG, "closeTracker() - Closing Tracker with trackingId=="+ tracker.getTrackingId());
		tracker.close(false);
	}

    /**
     * Dispatch all existing Tracker instances, unless invoked from a network source
     * while the DispatchType is not 'on_network_activity'.
     * 
     * @param networkSource true if called by network activity, otherwise false
     */
    public void dispatch(boolean networkSource) {
        // Network-triggered calls pass through only under on_network_activity. Non-network calls
        // always pass through.
        if(networkSource && dispatchType != DispatchType.on_network_activity) {
            Log.d(TAG, "dispatch() - Dispatch invoked from a Network source, but DispatchType is not 'on_network_activity'");
        } else {
            dispatch();
        }
    }
	
	/**
	 * Dispatch all existing sessions for each Tracker instance.
	 */
	public void dispatch() {
        
        // This flag gates every path, including the network-triggered one, so with it false
        // nothing is ever dispatched from here.
        if(enableManualDispatch) {
            Log.d(TAG, "dispatch() - Dispatching all trackers");
            if(trackerList == null || trackerList.isEmpty()) return;
            for(Map.Entry<String, Tracker> tracker : trackerList.entrySet()) {
                tracker.getValue().dispatch(false);
            }
        } else {
            Log.w(TAG, "dispatch() - Manual dispatch is not allowed.");
        }
	}

}
