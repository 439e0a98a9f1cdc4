/*
 * Supplies the ad library with one banner zone: its request URL and identifier, a content URI for
 * change notifications, HTTP client settings, and a banner size. The width is the screen width in
 * pixels and the height is fixed at 200. A single shared instance is kept after the first lookup.
 */
package ao.unitel.android.musica;

import android.content.Context;

import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.config.constants.ServerConstants;
import pt.sapo.mobile.android.sapokit.ads.IAdConfiguration;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;

public class AdConfiguration implements IAdConfiguration {

	private static final long serialVersionUID = -70434048367335351L;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static AdConfiguration configuration;

	private static final int SCREEN_HEIGHT = 200;

	public static final int ZONE_ID = 2714;

	private static final String notificationUri = "content://" + AppConstants.PROVIDER_AUTHORITY;

	private int screenWidth;

	/**
	 * Only the first call's context is used. Later calls return the cached object, so its banner
	 * width is frozen at the first caller's display width.
	 */
	public static AdConfiguration getInstance(Context context) {
		if (configuration == null) {
			configuration = new AdConfiguration(context);
		}

		return configuration;
	}

	/**
	 * The width is read once at construction, so later changes such as rotation are not reflected
	 * in getBannerWidth.
	 */
	public AdConfiguration(Context context) {
		// save the screen width
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int uniqueId() {
		// return the zone identifier
		return ZONE_ID;
	}

	/**
	 * The query asks for the minijson format for zone 2714. Because it appends ZONE_ID, changing
	 * that constant changes both uniqueId and the request.
	 */
	@Override
	public String getURL() {
		// return the ad request URL
		return new StringBuilder("http://pub.sapo.pt/mobile.php?").append("format=minijson").append("&zoneid=").append(ZONE_ID).toString();
	}

	@Override
	public String getNotificationURI() {
		return notificationUri;
	}

	@Override
	public IHttpClientConfiguration getHttpClientConfiguration() {
		// A new configuration object is made on every call, with both timeouts at SERVER_TIMEOUT.
		final IHttpClientConfiguration client = new HttpClientConfiguration();

		client.setUserAgent(ApplicationVersion.USER_AGENT);
		client.setConnectionTimeout(ServerConstants.SERVER_TIMEOUT);
		client.setSocketTimeout(ServerConstants.SERVER_TIMEOUT);

		return client;
	}

	@Override
	public int getBannerWidth() {
		return screenWidth;
	}

	@Override
	public int getBannerHeight() {
		return SCREEN_HEIGHT;
	}

	@Override
	public boolean enableTrafficStatsIfPossible() {
		// Traffic stats stay off regardless of what the device supports.
		return false;
	}

}
