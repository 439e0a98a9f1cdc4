/*
 * Singleton that packs JSON event strings into one XML body, with each event wrapped in CDATA
 * inside an events element, and hands that body to a web-service request object. When dispatching
 * to file with no network connection, dispatch stores the body through AnalyticsFileStorage.
 * Otherwise it sends the current body first, then sends each stored request one after another. The
 * token is read once, when the instance is created, and shared by every request.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.network.requests.DropboxMultiple;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsBundleFile;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsFileStorage;
import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.FileUtils;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.network.NetworkOperations;

public class SAServiceManager {

	private static final String TAG = "SapoAnalytics_SAServiceManager";
	
	/**
	 * With events "a" and "b", the body is BEGIN_XML, then BEGIN_ITEM + "a" + END_ITEM, then the
	 * same for "b", then END_XML.
	 */
	private static final String BEGIN_XML = "<events>\n";
	private static final String END_XML = "</events>\n";
	private static final String BEGIN_ITEM = "    <event>\n        <![CDATA[\n";
	private static final String END_ITEM = "\n        ]]>\n    </event>\n";
	
	private String esbToken;
	private static SAServiceManager instance;
	
	/**
	 * Only the first caller's context is used to read the token; later getInstance calls never
	 * reread it.
	 */
	private SAServiceManager(Context context) {
		esbToken = context.getString(R.string.sapokit_analytics_token);
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized SAServiceManager getInstance(Context context) {
		if(instance == null) {
			instance = new SAServiceManager(context);
	    }
		return instance;
	}

    /**
     * Synchronized on the singleton, so two dispatches never build or send at the same time; a
     * null or empty list returns before any timestamp is touched.
     */
    public synchronized void dispatch(Context context, ArrayList<String> jsonEventList, String domain, boolean dispatchToFile) {
        Log.d(TAG, "dispatch() - Start with dispatchToFile="+ dispatchToFile);
        if(jsonEventList == null || jsonEventList.isEmpty()) {
			Log.w(TAG, "dispatch() - Nothing to dispatch. The provided jsonEventList is empty.");
			return;
		}
        Log.d(TAG, "dispatch() - Received "+ jsonEventList.size() +" events to dispatch in a single request.");
        
        //build the body of the request
        StringBuilder sb = new StringBuilder();
        sb.append(BEGIN_XML);
        for(String jsonEvent : jsonEventList) {
            // Null or empty entries are skipped; if every entry is empty, the body holds only the
            // events element and is still stored or sent.
            if(!TextUtils.isEmpty(jsonEvent)) {
                sb.append(BEGIN_ITEM + jsonEvent + END_ITEM);
            } else {
                Log.w(TAG, "dispatch() - Empty JSON event! Not adding nothing to the POST request.");
            }
        }
        sb.append(END_XML);
        
        // The storage timestamp is updated for every file dispatch, whether or not the body is
        // then stored or sent.
        if(dispatchToFile) SessionTracker.updateLastEventStorageTimestamp(context);
        
        //if dispatching to file and there is no network connection, then store the request to a file
        //otherwise, call the web-service
        if(dispatchToFile && !NetworkUtilities.checkNetworkConnection(context)) {
            // Stored with 3 retries and the current time, and not sent now.
            AnalyticsFileStorage.storeRequest(context, sb.toString(), 3, System.currentTimeMillis(), domain);
        } else {
            
            //retrieve any requests previously stored in file
            ArrayList<AnalyticsBundleFile> analyticsBundleFileList = AnalyticsFileStorage.retrieveRequests(context, true);
            SessionTracker.updateLastDispatch(context);
            
            //send the current request to be processed by the web-service
            invokeDropboxService(context, sb.toString(), 3, System.currentTimeMillis(), false, domain);

            //this step is made sequentially
            if(analyticsBundleFileList != null && !analyticsBundleFileList.isEmpty()) {
                for(AnalyticsBundleFile analyticsBundleFile : analyticsBundleFileList) {
                    // Each stored request keeps its own retry count, timestamp and domain.
                    invokeDropboxService(context, analyticsBundleFile.getRequestBody(), analyticsBundleFile.getNumberOfRetries(), analyticsBundleFile.getTimestamp(), false, analyticsBundleFile.getDomain());
                }
            }
        }
    }

	private void invokeDropboxService(Context context, String xmlBody, int numberOfRetries, long timestamp, boolean saveFile, String domain) {
	    Log.d(TAG, "invokeDropboxService() - Start");
		DropboxMultiple dropBoxRequestObject = new DropboxMultiple();
		dropBoxRequestObject.xmlBody = xmlBody;
		dropBoxRequestObject.esbToken = esbToken;
		dropBoxRequestObject.numberOfRetries = numberOfRetries;
		dropBoxRequestObject.timestamp = timestamp;
		dropBoxRequestObject.domain = domain;
		
		//For testing. Writes the analytics XML body to a file so that it can be validated.
		if(Log.isDebug() && saveFile) {
			try {
			    Log.v(TAG, "invokeDropboxService() - Write file to string.");
			    FileUtils.writeStringToAndroidFile(context, "saved_xml_analytics.txt", dropBoxRequestObject.xmlBody);
			} catch (SapoKitException e) {
			    Log.v(TAG, "invokeDropboxService() - Unable to write file.", e);
			}
		}
		 
		NetworkOperations.invokeWebServiceFromRequestObjectUnthreaded(null, context, null, dropBoxRequestObject, null);
	}
}
