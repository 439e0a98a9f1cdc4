// Stand-in for the kit's UI helpers: tells a tablet from its screen layout size.
package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;
import android.content.res.Configuration;

public class UiUtils {

	public static boolean isTabletDevice(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
