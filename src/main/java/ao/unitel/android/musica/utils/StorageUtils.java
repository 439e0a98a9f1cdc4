package ao.unitel.android.musica.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

public class StorageUtils {

    /**
     * Below API level 9 this reports true without asking the platform.
     */
    @SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
    	// backwards compatible
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Environment.isExternalStorageRemovable() : true;
    }
    
}
