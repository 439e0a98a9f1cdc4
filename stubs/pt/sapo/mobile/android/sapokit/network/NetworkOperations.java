// Stand-in for the kit's web-service caller: the analytics collection service is not rebuilt,
// so each request handed in is only written to the log.
package pt.sapo.mobile.android.sapokit.network;

import android.content.Context;
import android.util.Log;

public class NetworkOperations {

	private static final String TAG = "NetworkOperations";

	public static void invokeWebServiceFromRequestObjectUnthreaded(Object caller, Context context, Object handler, Object request, Object listener) {
		Log.i(TAG, "request domain=" + field(request, "domain") + " token=" + field(request, "esbToken") + " body=" + field(request, "xmlBody"));
	}

	/**
	 * Reads a public field by name, so the kit does not depend on the request's package.
	 */
	private static Object field(Object request, String name) {
		if (request == null) {
			return null;
		}
		try {
			return request.getClass().getField(name).get(request);
		} catch (Exception e) {
			return null;
		}
	}
}
