package ao.unitel.android.musica.config.constants;

public class TwitterConstants {

	// Twitter application consumer key and consumer secret
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	// Callback URL Twitter redirects to once the user authorizes the app
	public static final String OAUTH_CALLBACK_URL = "oauth://ao.unitel.android.musica";

	// Preference constants
	public static final String PREF_KEY_TOKEN = "oauth_token";
	/**
	 * PREF_KEY_TOKEN and IEXTRA_OAUTH_TOKEN share the value "oauth_token", but one names a
	 * preference and the other an intent extra.
	 */
	public static final String PREF_KEY_SECRET = "oauth_token_secret";
	public static final String PREF_NAME = "twitter_oauth";
	public static final String TWITTER_STORAGE = "twitter_shared_preference";

	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";

	// OAuth scheme constants
	public static final String OAUTH_CALLBACK_SCHEME = "oauth";
	public static final String OAUTH_CALLBACK_HOST = "ao.unitel.android.musica";

    // Twitter oauth urls
    public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

}
