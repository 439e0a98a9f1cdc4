// Stand-in for the kit's HTTP client settings holder.
package pt.sapo.mobile.android.sapokit.http;

public class HttpClientConfiguration implements IHttpClientConfiguration {

	private String userAgent;
	private int connectionTimeout;
	private int socketTimeout;

	@Override
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public void setConnectionTimeout(int millis) {
		connectionTimeout = millis;
	}

	@Override
	public void setSocketTimeout(int millis) {
		socketTimeout = millis;
	}
}
