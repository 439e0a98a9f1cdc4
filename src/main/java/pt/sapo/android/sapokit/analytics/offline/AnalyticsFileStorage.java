package pt.sapo.android.sapokit.analytics.offline;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.android.sapokit.analytics.Log;

/**
 * Keeps the requests that could not be sent, one JSON file each, in the app's private storage.
 */
public class AnalyticsFileStorage {

	private static final String TAG = "SapoAnalytics_AnalyticsFileStorage";
	private static final String FOLDER = "sapokit_analytics";

	private static int sequence;

	public static synchronized void storeRequest(Context context, String requestBody, int numberOfRetries, long timestamp, String domain) {
		try {
			JSONObject request = new JSONObject();
			request.put("body", requestBody);
			request.put("retries", numberOfRetries);
			request.put("timestamp", timestamp);
			request.put("domain", domain);

			// The name sorts in storing order, so requests are read back as they were stored.
			File file = new File(context.getDir(FOLDER, Context.MODE_PRIVATE), String.format("%020d-%06d", timestamp, sequence++));
			OutputStream out = new FileOutputStream(file);
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			Log.d(TAG, "storeRequest() - Stored request in " + file.getName());
		} catch (JSONException e) {
			Log.e(TAG, "storeRequest() - Unable to store request.", e);
		} catch (IOException e) {
			Log.e(TAG, "storeRequest() - Unable to store request.", e);
		}
	}

	/**
	 * Returns every stored request; with remove, their files are deleted once read. An unreadable
	 * file is skipped and left in place.
	 */
	public static synchronized ArrayList<AnalyticsBundleFile> retrieveRequests(Context context, boolean remove) {
		ArrayList<AnalyticsBundleFile> requests = new ArrayList<AnalyticsBundleFile>();
		File[] files = context.getDir(FOLDER, Context.MODE_PRIVATE).listFiles();
		if (files == null) {
			return requests;
		}
		Arrays.sort(files);
		for (File file : files) {
			try {
				byte[] content = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(content);
				in.close();
				JSONObject request = new JSONObject(new String(content, "UTF-8"));
				requests.add(new AnalyticsBundleFile(request.getString("body"), request.getInt("retries"), request.getLong("timestamp"), request.optString("domain", null)));
				if (remove) {
					file.delete();
				}
			} catch (JSONException e) {
				Log.e(TAG, "retrieveRequests() - Unable to read " + file.getName(), e);
			} catch (IOException e) {
				Log.e(TAG, "retrieveRequests() - Unable to read " + file.getName(), e);
			}
		}
		return requests;
	}
}
