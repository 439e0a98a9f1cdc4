package ao.unitel.android.musica;

import android.app.Application;
import android.content.Context;

import ao.unitel.android.musica.manager.ImageManager;

/**
 * The application. It holds the one ImageManager of the process and reads the analytics log
 * level from the resources when the process starts.
 */
public class MusicApplication extends Application {

	private ImageManager mImageManager;

	@Override
	public void onCreate() {
		super.onCreate();
		pt.sapo.android.sapokit.analytics.Log.configFromContext(this);
	}

	/**
	 * Created on first use, so every caller of the process shares one memory and disk cache.
	 */
	public static synchronized ImageManager getImageManager(Context context) {
		MusicApplication application = (MusicApplication) context.getApplicationContext();
		if (application.mImageManager == null) {
			application.mImageManager = new ImageManager(application);
		}
		return application.mImageManager;
	}
}
