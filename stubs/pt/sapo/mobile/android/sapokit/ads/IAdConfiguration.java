// Stand-in for the kit's ad zone settings, as the app's ad configuration implements them.
package pt.sapo.mobile.android.sapokit.ads;

import java.io.Serializable;

import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;

public interface IAdConfiguration extends Serializable {

	int uniqueId();

	String getURL();

	String getNotificationURI();

	IHttpClientConfiguration getHttpClientConfiguration();

	int getBannerWidth();

	int getBannerHeight();

	boolean enableTrafficStatsIfPossible();
}
