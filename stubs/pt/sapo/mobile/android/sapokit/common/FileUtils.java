// Stand-in for the kit's file helpers: writes text to an app-private file.
package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

import pt.sapo.mobile.android.sapokit.exception.SapoKitException;

public class FileUtils {

	public static void writeStringToAndroidFile(Context context, String name, String text) throws SapoKitException {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new SapoKitException("Unable to write " + name, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
