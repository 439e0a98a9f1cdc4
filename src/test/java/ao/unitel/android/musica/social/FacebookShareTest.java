package ao.unitel.android.musica.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.social.facebook.FacebookManager;

import com.facebook.android.Facebook;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Field instance = FacebookManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void share(FacebookManager manager) {
		manager.share(activity, "Song", "Song de Artist", "http://example.com/clip", "http://example.com/clip.jpg");
	}

	/** Asserts the toasts shown since the last reset, the last one last, and resets them. */
	private void assertToasts(int... ids) {
		assertEquals(ids.length, ShadowToast.shownToastCount());
		for (int id : ids) {
			assertTrue(activity.getString(id), ShadowToast.showedToast(activity.getString(id)));
		}
		assertEquals(activity.getString(ids[ids.length - 1]), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void shareLogsInFirstThenPostsAndNextManagerRestoresSession() {
		share(FacebookManager.getInstance(activity));
		assertToasts(R.string.facebook_login_success, R.string.facebook_share_success);

		share(new FacebookManager(activity));
		assertToasts(R.string.facebook_share_success);
	}

	@Test
	public void shareErrorClearsStoredSessionAndWarns() throws Exception {
		FacebookManager manager = new FacebookManager(activity);
		// A session that expires while the share dialog is open: the stand-in then reports an error.
		Field facebook = FacebookManager.class.getDeclaredField("mFacebook");
		facebook.setAccessible(true);
		facebook.set(manager, new Facebook("app") {
			@Override
			public void dialog(Context context, String action, Bundle params, DialogListener listener) {
				setAccessExpires(1);
				super.dialog(context, action, params, listener);
			}
		});

		share(manager);
		assertToasts(R.string.facebook_login_success, R.string.facebook_share_failed);

		share(new FacebookManager(activity));
		assertToasts(R.string.facebook_login_success, R.string.facebook_share_success);
	}
}
