/*
 * Drives FacebookManager.share through login and posting under Robolectric and checks each outcome
 * by the toasts it shows. setUp clears the private static singleton by reflection, so no manager
 * from an earlier test is reused. useFacebook swaps the manager's private mFacebook field for a
 * Facebook subclass that records or changes dialog calls. The tests check that a second manager
 * reuses the stored session, that the share dialog opens on the activity passed to share, and that
 * a share error clears the session so the next share logs in again.
 */
package ao.unitel.android.musica.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
		// Nulls the singleton field, so getInstance builds a new manager bound to this test's
		// activity.
		Field instance = FacebookManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void share(FacebookManager manager) {
		// Every share uses the same title, description, link and picture URL.
		manager.share(activity, "Song", "Song de Artist", "http://example.com/clip", "http://example.com/clip.jpg");
	}

	private static void useFacebook(FacebookManager manager, Facebook facebook) throws Exception {
		Field field = FacebookManager.class.getDeclaredField("mFacebook");
		field.setAccessible(true);
		field.set(manager, facebook);
	}

	/** Asserts the toasts shown since the last reset, the last one last, and resets them. */
	private void assertToasts(int... ids) {
		// The count must match exactly, so an extra toast fails even when the expected ones were
		// shown.
		assertEquals(ids.length, ShadowToast.shownToastCount());
		for (int id : ids) {
			// The message is the toast text, so a failure names the toast that is missing.
			assertTrue(activity.getString(id), ShadowToast.showedToast(activity.getString(id)));
		}
		// Only the last toast's position is checked, and ids must not be empty, or ids[ids.length
		// - 1] throws.
		assertEquals(activity.getString(ids[ids.length - 1]), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void shareLogsInFirstThenPostsAndNextManagerRestoresSession() throws Exception {
		// The first share has no session, so it shows the login toast before the share toast.
		share(FacebookManager.getInstance(activity));
		assertToasts(R.string.facebook_login_success, R.string.facebook_share_success);

		// A separately built manager shows only the share toast, so the session outlived the
		// manager that created it.
		share(new FacebookManager(activity));
		assertToasts(R.string.facebook_share_success);

		// a later screen shares through the same manager, and the dialog opens on that screen
		Activity later = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array, because the anonymous subclass can only write to a final local.
		final Context[] shownOn = new Context[1];
		// getInstance(later) returns the singleton created at 370, so this replaces the Facebook
		// object inside that existing manager.
		useFacebook(FacebookManager.getInstance(later), new Facebook("app") {
			@Override
			public void dialog(Context context, String action, Bundle params, DialogListener listener) {
				shownOn[0] = context;
				super.dialog(context, action, params, listener);
			}
		});
		// Null link and picture still reach the dialog.
		FacebookManager.getInstance(later).share(later, "Song", "Song de Artist", null, null);
		// The dialog must open on the activity passed to share, not on the one the singleton was
		// built with.
		assertSame(later, shownOn[0]);
	}

	@Test
	public void shareErrorClearsStoredSessionAndWarns() throws Exception {
		FacebookManager manager = new FacebookManager(activity);
		// A session that expires while the share dialog is open: the stand-in then reports an error.
		useFacebook(manager, new Facebook("app") {
			@Override
			public void dialog(Context context, String action, Bundle params, DialogListener listener) {
				setAccessExpires(1);
				super.dialog(context, action, params, listener);
			}
		});

		share(manager);
		// Login succeeds, then the expired session makes the post fail.
		assertToasts(R.string.facebook_login_success, R.string.facebook_share_failed);

		// The new manager has to log in again, which shows that the error cleared the stored
		// session.
		share(new FacebookManager(activity));
		assertToasts(R.string.facebook_login_success, R.string.facebook_share_success);
	}
}
