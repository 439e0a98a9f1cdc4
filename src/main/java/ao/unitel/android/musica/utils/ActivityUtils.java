package ao.unitel.android.musica.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * ActivityUtils is a helper class for usual Activity stuff
 */
public class ActivityUtils
{
    /**
     * Starts the specified {@code Activity} if the specified {@code Intent} implies at least one 
     * {@code Activity}. This is the same as {@link Activity#startActivity(Intent)} but a
     * {@link Toast} is shown instead of the {@link ActivityNotFoundException} in case no
     * registered {@code Activity} implements the specified {@code Intent}.
     * @param activity The {@code Activity} to use to start the new {@code Activity}
     * @param intent the {@code Intent} to use to start the new {@code Activity}
     * @param actNotFoundMsg the message for the {@code Toast}
     */
    public static void startActivityOrWarn(Activity activity, Intent intent, String actNotFoundMsg)
    {
        // Only ActivityNotFoundException is caught. Any other exception from startActivity still
        // reaches the caller.
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, actNotFoundMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
