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
		// Values 2 to 7 match the android.util.Log priorities VERBOSE to ASSERT. Matching is
		// case-sensitive. An unknown string only logs an error and leaves the level unchanged.
		if(levelStr.equals("verbose")) 				setLevel(2);
		else if(levelStr.equals("debug"))			setLevel(3);
		else if(levelStr.equals("info"))			setLevel(4);
		else if(levelStr.equals("warn"))			setLevel(5);
		else if(levelStr.equals("error"))			setLevel(6);
		else if(levelStr.equals("assert"))		    setLevel(7);
		else if(levelStr.equals("suppress"))		setLevel(SUPPRESS);
		else										e(TAG,"Incorrect level: "+ levelStr);
	}    
}
