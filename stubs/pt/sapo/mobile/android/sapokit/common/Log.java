// Stand-in for the kit's static logger: writes through android.util.Log above a settable level.
package pt.sapo.mobile.android.sapokit.common;

public class Log {

	private static int level = android.util.Log.DEBUG;

	/**
	 * Sets the lowest priority written, as android.util.Log priorities 2 to 7; 8 writes nothing.
	 */
	protected static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static boolean isDebug() {
		return level <= android.util.Log.DEBUG;
	}

	public static void v(Object tag, String msg) { write(android.util.Log.VERBOSE, tag, msg, null); }
	public static void v(Object tag, String msg, Throwable tr) { write(android.util.Log.VERBOSE, tag, msg, tr); }
	public static void d(Object tag, String msg) { write(android.util.Log.DEBUG, tag, msg, null); }
	public static void d(Object tag, String msg, Throwable tr) { write(android.util.Log.DEBUG, tag, msg, tr); }
	public static void i(Object tag, String msg) { write(android.util.Log.INFO, tag, msg, null); }
	public static void w(Object tag, String msg) { write(android.util.Log.WARN, tag, msg, null); }
	public static void w(Object tag, String msg, Throwable tr) { write(android.util.Log.WARN, tag, msg, tr); }
	public static void e(Object tag, String msg) { write(android.util.Log.ERROR, tag, msg, null); }
	public static void e(Object tag, String msg, Throwable tr) { write(android.util.Log.ERROR, tag, msg, tr); }

	private static void write(int priority, Object tag, String msg, Throwable tr) {
		if (priority < level) {
			return;
		}
		String name = tagOf(tag);
		switch (priority) {
		case android.util.Log.VERBOSE:
			android.util.Log.v(name, msg, tr);
			break;
		case android.util.Log.DEBUG:
			android.util.Log.d(name, msg, tr);
			break;
		case android.util.Log.INFO:
			android.util.Log.i(name, msg, tr);
			break;
		case android.util.Log.WARN:
			android.util.Log.w(name, msg, tr);
			break;
		default:
			android.util.Log.e(name, msg, tr);
		}
	}

	private static String tagOf(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag == null) {
			return "null";
		}
		// anonymous classes have an empty simple name
		String name = tag.getClass().getSimpleName();
		return name.length() > 0 ? name : tag.getClass().getName();
	}
}
