/*
 * Facebook sharing settings: app id, feed dialog action, requested permissions, and the fallback
 * share link.
 */
package ao.unitel.android.musica.config.constants;

public class FacebookConstants {
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_FEED = "feed";
	public static final String[] FACEBOOK_PERMISSIONS = new String[] { "publish_stream" };
	public static final String FACEBOOK_SHARE_DEFAULT_LINK = "http://sapo.ao";
}
