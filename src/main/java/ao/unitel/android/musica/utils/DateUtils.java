package ao.unitel.android.musica.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * DateUtils is a helper class that handles the parse of date 
 */
public class DateUtils
{
	private static final String TAG = "DateUtils";

    // format for publish date
	private static final SimpleDateFormat publishedFormatter = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); 
    // format for duration input
    private static final SimpleDateFormat durationFormatterIn = new SimpleDateFormat("HH:mm:ss");
    // format for duration output
	private static final SimpleDateFormat durationFormatterOut = new SimpleDateFormat("mm:ss"); 

    /**
     * Parse an input {@code String} with format 'EEE, dd MMM yyyy HH:mm:ss zzz'
     * to a {@code Date} object
     * @param date
     *             the input string
     * @return
     *         the parsed {@code Date}
     */
	public static Date parsePublishedDate(String date)
	{ 
		// Callers never get null or an exception. An unparseable date becomes the current time.
		try
		{
			return publishedFormatter.parse(date); 
		}
		catch (ParseException e)
		{
			Log.w(TAG, "error parsing published date", e); 
		}

		return new Date();
	}

    /**
     * Parse an input {@code String} with format 'HH:mm:ss' to a {@code Date}
     * object
     * @param duration
     *             the input string
     * @return the parsed {@code Date}
     */
	public static Date parseDuration(String duration)
	{
		// Input is read as a time of day, e.g. "00:03:45" gives 3 minutes 45 seconds past
		// midnight. On failure the current time is returned.
		try
		{
			return durationFormatterIn.parse(duration); 
		}
		catch (ParseException e)
		{
			Log.w(TAG, "error parsing duration date", e); 
		}

		return new Date();
	}
	
    /**
     * Formatter a duration {@code Date} to a string with format mm:ss
     * @param duration
     *             the input duration
     * @return the formatted string
     */
	public static String formatVideoclipDuration(Date duration)
	{
		// Only minutes and seconds are printed, so hours are dropped. For example, "01:02:03"
		// parsed above formats as "02:03".
		return durationFormatterOut.format(duration);
	}
}
