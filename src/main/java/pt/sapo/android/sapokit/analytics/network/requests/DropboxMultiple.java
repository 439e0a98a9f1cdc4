package pt.sapo.android.sapokit.analytics.network.requests;

/**
 * One request to the analytics collection service: the XML body of events and how to send it.
 */
public class DropboxMultiple {

	public String xmlBody;
	public String esbToken;
	public int numberOfRetries;
	public long timestamp;
	public String domain;
}
