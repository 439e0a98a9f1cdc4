// Stand-in for the kit's HTTP client settings, as the ad configuration fills them.
package pt.sapo.mobile.android.sapokit.http;

public interface IHttpClientConfiguration {

	void setUserAgent(String userAgent);

	void setConnectionTimeout(int millis);

	void setSocketTimeout(int millis);
}
