/*
 * Minimum and maximum highlight times and a minimum splash time.
 */
package ao.unitel.android.musica.config.constants;

public final class UIConstants {
	public static final int HIGHLIGHT_MIN_TIME = 10000;
	public static final int HIGHLIGHT_MAX_TIME = 20000;	
	public static final int SPLASH_MIN_TIME = 1000;
	
}
