/*
 * Tests the videos list screen reached from the side menu, with entry 1 giving clips and entry 3
 * interviews. The @Before step serves the sample feeds and keeps their base URL for building
 * expected links. The @After step serves them again, because one test points the server at an
 * unreachable address. The tests cover row order and fields, pull-to-refresh refetching,
 * rebuilding from arguments, a failed fetch with retry and settings dialog, and the play and share
 * actions. Helpers unwrap the list's header adapter and find the first real video row.
 */
package ao.unitel.android.musica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ao.unitel.android.musica.AppHarness;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade.Section;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.components.ReplaceableFragment.FragmentType;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.social.facebook.FacebookManager;
import ao.unitel.android.musica.ui.adapters.VideosListAdapter;
import ao.unitel.android.musica.utils.NetworkUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosListTest {

	/**
	 * URL prefix returned by serveFeeds; expected video, page and share links are built from it.
	 */
	private String base;

	@Before
	public void serve() throws Exception {
		base = AppHarness.serveFeeds();
	}

	@After
	public void restore() throws Exception {
		AppHarness.serveFeeds();
	}

	@Test
	public void clipsListShowsNewestFirstAndPullRefetches() throws Exception {
		// Waits for the home tiles before opening the list, so the list opens after the home
		// screen's own loads.
		final Activity activity = openList(1, true);
		final PullToRefreshListView ptr = activity.findViewById(R.id.pr_videos_list);
		// Waits for a video row and its preview image, since the image arrives from the feed
		// server after the text.
		assertTrue(AppHarness.waitFor(activity, () -> row(ptr) != null
				&& ((ImageView) row(ptr).findViewById(R.id.iv_video_preview)).getDrawable() != null));
		VideosListAdapter adapter = adapter(ptr);
		// Three clips, with adapter position 0 holding the newest.
		assertEquals(3, adapter.getCount());
		assertEquals("Kiluanji Mateus", adapter.getItem(0).author);
		assertEquals("Nzinga Baptista", adapter.getItem(1).author);
		assertEquals("Os Kambas do Huambo", adapter.getItem(2).author);
		assertEquals("Kiluanji Mateus", text(row(ptr), R.id.tv_author));
		assertEquals("Noites de Luanda", text(row(ptr), R.id.tv_title));
		assertEquals("03:45", text(row(ptr), R.id.tv_duration));

		// a stored title differs from the feed until a pull fetches the feed again
		ContentValues old = new ContentValues();
		old.put("video_title", "Antigo");
		activity.getContentResolver().update(DataBaseProvider.VIDEOS_URI, old, "video_title = ?", new String[] { "Noites de Luanda" });
		assertTrue(AppHarness.waitFor(activity, () -> "Antigo".equals(text(row(ptr), R.id.tv_title))));
		pull(ptr);
		// The list is refreshing right after the gesture and stops once the fetch ends.
		assertTrue(ptr.isRefreshing());
		assertTrue(AppHarness.waitFor(activity, () -> "Noites de Luanda".equals(text(row(ptr), R.id.tv_title)) && !ptr.isRefreshing()));

		// rebuilt from its class and arguments alone, as after a rotation, it still holds clips
		Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Rebuilt with the same arguments and created with no saved state, the fragment can take
		// its type only from its arguments.
		Fragment rebuilt = Fragment.instantiate(activity, shown.getClass().getName(), shown.getArguments());
		rebuilt.onCreate(null);
		assertEquals(FragmentType.VIDEOCLIPS_FRAGMENT, ((ReplaceableFragment) rebuilt).getType());
	}

	@Test
	public void failedFetchWarnsOffersSettingsAndRetries() throws Exception {
		System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		// The home tiles never fill with a dead server, so waiting for them here would time out.
		final Activity activity = openList(1, false);
		final PullToRefreshListView ptr = activity.findViewById(R.id.pr_videos_list);
		final View retry = activity.findViewById(R.id.bt_retry);
		final String failed = activity.getString(R.string.videoclips_list_fetch_failed);
		// String.valueOf turns a missing toast into "null" instead of failing on a null text.
		assertTrue(AppHarness.waitFor(activity, () -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
				&& retry.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, ptr.getVisibility());
		// While a network exists, a failed fetch shows the toast and the retry button but no
		// dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// without a network the failure asks for the network settings instead
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the next failure offer the network settings.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		retry.performClick();
		assertTrue(AppHarness.waitFor(activity, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && retry.getVisibility() == View.VISIBLE));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted, before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// With the feeds served again, retry succeeds: the list shows and the retry button hides.
		AppHarness.serveFeeds();
		retry.performClick();
		assertTrue(AppHarness.waitFor(activity, () -> row(ptr) != null && ptr.getVisibility() == View.VISIBLE
				&& retry.getVisibility() == View.GONE));
		assertEquals(3, adapter(ptr).getCount());
	}

	@Test
	public void interviewsListShowsTitleAsAuthorAndSharesAsInterview() throws Exception {
		// Entry 3 opens the interviews list.
		final Activity activity = openList(3, true);
		final PullToRefreshListView ptr = activity.findViewById(R.id.pr_videos_list);
		assertTrue(AppHarness.waitFor(activity, () -> row(ptr) != null));
		assertEquals(2, adapter(ptr).getCount());
		View row = row(ptr);
		// In an interview row, the author view holds the interview title and the title view holds
		// its synopsis.
		assertEquals("Kiluanji Mateus", text(row, R.id.tv_author));
		assertEquals("O cantor fala do novo disco gravado entre Luanda e Benguela.", text(row, R.id.tv_title));
		assertEquals("08:20", text(row, R.id.tv_duration));
		// no Twitter client is installed
		assertEquals(View.GONE, row.findViewById(R.id.rl_share_twitter).getVisibility());

		row.findViewById(R.id.rl_video_preview).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(base + "/videos/interview1/mov/1", player.getStringExtra("video_uri"));
		// Interviews report the Entrevistas section, sent as its ordinal.
		assertEquals(Section.Entrevistas.ordinal(), player.getIntExtra("section", -1));

		row.findViewById(R.id.rl_share_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("Kiluanji Mateus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text is the share string filled with the synopsis and the interview's page
		// link.
		assertEquals(activity.getString(R.string.interviews_share_description,
				"O cantor fala do novo disco gravado entre Luanda e Benguela.", base + "/interviews/interview1"),
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clipRowPlaysAndShares() throws Exception {
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.Composer";
		Context context = RuntimeEnvironment.getApplication();
		// Registers an activity from that package for ACTION_SEND with text/plain, so the row
		// shows its share button and the click can target it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		Field instance = FacebookManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clears FacebookManager's static instance, so the test starts without a manager left from
		// an earlier test.
		instance.set(null, null);

		final Activity activity = openList(1, true);
		final PullToRefreshListView ptr = activity.findViewById(R.id.pr_videos_list);
		assertTrue(AppHarness.waitFor(activity, () -> row(ptr) != null));
		View row = row(ptr);

		row.findViewById(R.id.rl_video_preview).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(base + "/videos/clip1/mov/1", player.getStringExtra("video_uri"));
		// Clips report the Videoclipes section.
		assertEquals(Section.Videoclipes.ordinal(), player.getIntExtra("section", -1));

		row.findViewById(R.id.rl_share_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail share uses message/rfc822 as its type.
		assertEquals("message/rfc822", mail.getType());
		assertEquals(activity.getString(R.string.videoclips_share_description, "Noites de Luanda", "Kiluanji Mateus"),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text is the clip's page link under the feed base.
		assertEquals(base + "/clips/clip1", mail.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_share_twitter).getVisibility());
		row.findViewById(R.id.rl_share_twitter).performClick();
		assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());

		row.findViewById(R.id.rl_share_facebook).performClick();
		// The login toast must have shown at some point, and the share success toast must be the
		// last one.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.facebook_login_success)));
		assertEquals(activity.getString(R.string.facebook_share_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	/** Launches the app and opens a side menu entry, after the home tiles loaded if asked. */
	private static Activity openList(int entry, boolean afterHome) throws Exception {
		final Activity activity = AppHarness.launch().get();
		final ListView menu = activity.findViewById(R.id.lv_menu_options);
		// getChildCount() > entry means the row at that position is laid out, so getChildAt(entry)
		// below is not null.
		assertTrue(AppHarness.waitFor(activity, () -> menu.getChildCount() > entry && (!afterHome
				|| ((TextView) activity.findViewById(R.id.tv_videoclips_song)).length() > 0
				&& ((TextView) activity.findViewById(R.id.tv_interviews_title)).length() > 0)));
		menu.performItemClick(menu.getChildAt(entry), entry, entry);
		// The list view exists only once the chosen list fragment has its view.
		assertTrue(AppHarness.waitFor(activity, () -> activity.findViewById(R.id.pr_videos_list) != null));
		return activity;
	}

	/** Drags the list down past its header and lets go, as a finger does. */
	private static void pull(View view) {
		// Every event shares the same down and event time t.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag starts at y 10 in the horizontal middle, moves in small steps to 42 and then to
		// 900, and is released at 900.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (float y : new float[] { 40, 42, 900 }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 900, 0));
	}

	private static VideosListAdapter adapter(PullToRefreshListView ptr) {
		// The refreshable list adds header views, so its adapter is a HeaderViewListAdapter around
		// the VideosListAdapter.
		return (VideosListAdapter) ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The first video row on screen, or null. */
	private static View row(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Header and loading rows lack tv_author, so the first child with it is the first video
		// row; null means none is laid out yet, which the waits depend on.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_author) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
