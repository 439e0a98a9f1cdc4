package pt.sapo.android.sapokit.analytics;

import android.content.Context;

import pt.sapo.mobile.android.sapokit.analytics.R;

public class Log extends pt.sapo.mobile.android.sapokit.common.Log {

    private static final String TAG = Log.class.getCanonicalName();
    
    /**
     * Sits one above the highest android.util.Log priority, ASSERT (7).
     */
    private static final int SUPPRESS = 8;
    
    public static void configFromContext(Context context) {			
		String levelStr = context.getResources().getString(R.string.sapokit_analytics_log_level);
		w(TAG, "configFromContext() - Loaded Analytics log level from resources: "+ levelStr);
		// The levels are the android.util.Log priorities VERBOSE to ASSERT. Matching is
		// case-sensitive. An unknown string only logs an error and leaves the level unchanged.
		if(levelStr.equals("verbose")) 				setLevel(android.util.Log.VERBOSE);
		else if(levelStr.equals("debug"))			setLevel(android.util.Log.DEBUG);
		else if(levelStr.equals("info"))			setLevel(android.util.Log.INFO);
		else if(levelStr.equals("warn"))			setLevel(android.util.Log.WARN);
		else if(levelStr.equals("error"))			setLevel(android.util.Log.ERROR);
		else if(levelStr.equals("assert"))		    setLevel(android.util.Log.ASSERT);
		else if(levelStr.equals("suppress"))		setLevel(SUPPRESS);
		else										e(TAG,"Incorrect level: "+ levelStr);
	}    
}
