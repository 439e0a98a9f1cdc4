// Stand-in for the kit's notification helpers: reads the device's Android id.
package pt.sapo.mobile.android.sapokit.notification;

import android.content.Context;
import android.provider.Settings;

public class Utils {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
