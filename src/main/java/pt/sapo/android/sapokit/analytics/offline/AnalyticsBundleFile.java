/*
 * Holds one analytics request that AnalyticsFileStorage read back from its JSON file: body, retry
 * count, timestamp and domain. Values are set only in the constructor, and domain is null when the
 * stored file had none.
 */
package pt.sapo.android.sapokit.analytics.offline;

/**
 * A request kept by AnalyticsFileStorage until a network is there to send it.
 */
public class AnalyticsBundleFile {

	private String requestBody;
	private int numberOfRetries;
	private long timestamp;
	private String domain;

	public AnalyticsBundleFile(String requestBody, int numberOfRetries, long timestamp, String domain) {
		this.requestBody = requestBody;
		this.numberOfRetries = numberOfRetries;
		this.timestamp = timestamp;
		this.domain = domain;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public int getNumberOfRetries() {
		return numberOfRetries;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getDomain() {
		return domain;
	}
}
