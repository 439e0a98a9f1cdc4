package ao.unitel.android.musica;

/**
 * Shows the user agent string used for API requests to sapo.pt services.
 * 
 */
public class ApplicationVersion {

	/**
	 * USER_AGENT is built once at class load from these fields, so reassigning them later does not
	 * change it.
	 */
	public static String VERSION_NAME = "1.1.0";
	public static int VERSION_CODE = 2;
	public static boolean PRODUCTION_MODE = true;

	/**
	 * User-Agent sent to sapo.pt services. This UA string follows the format <br>
	 * <b>PACKAGE_NAME(-dev)_VERSION_NAME_VERSION_CODE/ANDROID_VERSION/ANDROID_FINGERPRINT</b>
	 */
	public static String USER_AGENT = ApplicationVersion.class.getPackage().getName() + (PRODUCTION_MODE ? "" : "-dev") + "_" + VERSION_NAME + "_" + VERSION_CODE + "/"
			+ android.os.Build.VERSION.RELEASE + "/" + android.os.Build.FINGERPRINT;

}
