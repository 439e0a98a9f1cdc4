// Stand-in for the kit's shared preferences helper: one named, private preferences file.
package pt.sapo.mobile.android.sapokit.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesOperations {

	private final SharedPreferences preferences;

	private SharedPreferencesOperations(Context context, String file) {
		preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesOperations getInstance(Context context, String file) {
		return new SharedPreferencesOperations(context, file);
	}

	public void storeValue(String key, long value, boolean commit) {
		save(preferences.edit().putLong(key, value), commit);
	}

	public void storeValue(String key, String value, boolean commit) {
		save(preferences.edit().putString(key, value), commit);
	}

	public long retrieveLongValue(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String retrieveStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	private static void save(SharedPreferences.Editor editor, boolean commit) {
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
