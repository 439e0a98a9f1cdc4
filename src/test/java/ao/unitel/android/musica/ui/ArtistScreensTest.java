/*
 * Drives the artist screens from end to end through AppHarness: launch the app, open the artist
 * grid from the side menu, open artist pages in a ViewPager, switch their tabs, and open the photo
 * gallery and the share dialog. Most steps finish asynchronously, so each check goes through
 * await, which polls AppHarness.waitFor against the current activity. The helpers walk the
 * fragment tree: container() gives the fragment in fragment_container, pages() the pager inside
 * ArtistsPagerFragment, tab() the child fragment in artists_content, and biography() returns a
 * view only while its page is current and shows the biography tab. Test order does not matter,
 * because restoreFeeds runs serveFeeds after each test.
 */
package ao.unitel.android.musica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ao.unitel.android.musica.AppHarness;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.database.DBHelper;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.ui.adapters.ArtistsPagerAdapter;
import ao.unitel.android.musica.ui.fragments.ArtistTabBiographyFragment;
import ao.unitel.android.musica.ui.fragments.ArtistTabPhotosFragment;
import ao.unitel.android.musica.ui.fragments.ArtistsListFragment;
import ao.unitel.android.musica.ui.fragments.ArtistsPagerFragment;
import ao.unitel.android.musica.utils.NetworkUtils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The artist grid, the artist pages with their tabs and the photo gallery, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ArtistScreensTest {

	/**
	 * Set by each test after launch; await passes it to waitFor.
	 */
	private Activity activity;

	@After
	public void restoreFeeds() throws Exception {
		// Calls serveFeeds after each test so the app reads the working feeds again, undoing a
		// test that pointed the server property at a dead port.
		AppHarness.serveFeeds();
	}

	@Test
	public void gridShowsArtistsByNameWithPhotosAndOpensTheClickedOne() throws Exception {
		// The base URL also gives the inserted artist a profile photo that can really load.
		String base = AppHarness.serveFeeds();
		activity = AppHarness.launch().get();
		// stored after the feed's artists, so only the loader's sort puts it first
		ContentValues bonga = new ContentValues();
		bonga.put(DBHelper.COLUMN_ARTISTS_NAME, "Bonga");
		bonga.put(DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO, base + "/images/artist1_photo1.png");
		bonga.put(DBHelper.COLUMN_ARTISTS_BIOGRAPHY, "Semba.");
		bonga.put(DBHelper.COLUMN_ARTISTS_PHOTOS, "");
		// Waits until the first screen has filled from the feed before inserting, so the new row
		// is stored after the feed's artists.
		await(() -> ((TextView) activity.findViewById(R.id.tv_artists_author)).length() > 0);
		// Inserts through the content provider, so the grid's loader sees the change.
		activity.getContentResolver().insert(DataBaseProvider.ARTISTS_URI, bonga);
		final GridView grid = openArtistList();
		// Four children: the three feed artists plus the inserted one, each with its photo drawn.
		await(() -> grid.getChildCount() == 4 && allPhotosShown(grid));
		StringBuilder names = new StringBuilder();
		AppHarness.appendTexts(grid, names, true);
		// The inserted artist comes first although it was stored last, which shows the names are
		// sorted.
		assertEquals("Bonga\nKiluanji Mateus\nNzinga Baptista\nOs Kambas do Huambo\n", names.toString());

		// Position 2 is the third name in sorted order, and the pager must open on that same
		// artist.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		await(() -> biography(2) != null);
		assertEquals("Nzinga Baptista", text(biography(2), R.id.tv_name));

		// an artist stored without photos has the photos tab disabled
		pages().setCurrentItem(0);
		await(() -> biography(0) != null);
		assertEquals("Bonga", text(biography(0), R.id.tv_name));
		// The inserted artist's photos column is an empty string, which leaves the photos tab
		// disabled.
		assertFalse(pageView(0).findViewById(R.id.iv_artists_photos).isEnabled());
	}

	@Test
	public void emptyGridAfterFailedFetchRetriesAndPullRefreshes() throws Exception {
		// Port 1 on loopback refuses connections, so the first fetch fails.
		System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		activity = AppHarness.launch().get();
		final GridView grid = openArtistList();
		final View retry = activity.findViewById(R.id.bt_retry);
		// After the failure the retry button shows and the pull-to-refresh grid is hidden.
		await(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.pr_artists_list).getVisibility());

		// Points the app back at the working feeds before retrying.
		AppHarness.serveFeeds();
		retry.performClick();
		// Three children, because only the feed artists exist in this test.
		await(() -> grid.isShown() && grid.getChildCount() == 3);

		// a refresh fetches again; its failure is told and the spinner closes on the cached list
		System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		final PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.pr_artists_list);
		// Records the toast count now, so only a toast raised by the refresh satisfies the wait.
		final int toasts = ShadowToast.shownToastCount();
		pullDown(pull);
		await(() -> ShadowToast.shownToastCount() > toasts && !pull.isRefreshing());
		assertEquals(activity.getString(R.string.artists_list_fetch_failed), ShadowToast.getTextOfLatestToast());
		// The failed refresh leaves the cached three artists on screen.
		assertEquals(3, grid.getChildCount());
	}

	@Test
	public void artistPageShowsBiographyVideosPhotosShareAndCloses() throws Exception {
		AppHarness.serveFeeds();
		activity = AppHarness.launch().get();
		// Drains the events sent so far, so sent() below only sees events from opening the page.
		AppHarness.takeEvents();
		openArtistPage(0);
		// the first artist is opened without a page change, and still counted
		assertTrue(sent("open_news", "Kiluanji Mateus"));
		final View page = pageView(0);
		final View bio = biography(0);
		await(() -> ((ImageView) bio.findViewById(R.id.iv_profile_photo)).getDrawable() != null);
		assertEquals("Kiluanji Mateus", text(bio, R.id.tv_name));
		assertEquals("Cantor de semba nascido no Cazenga, em Luanda.", text(bio, R.id.tv_biography).trim());

		// videos: play in the Artistas section, share by e-mail
		page.findViewById(R.id.iv_artists_videos).performClick();
		await(() -> activity.findViewById(R.id.lv_artist_videos_list) != null
				&& ((ListView) activity.findViewById(R.id.lv_artist_videos_list)).getChildCount() > 0);
		ListView videos = (ListView) activity.findViewById(R.id.lv_artist_videos_list);
		// The first artist has two videos in the feed.
		assertEquals(2, videos.getAdapter().getCount());
		View row = videos.getChildAt(0);
		row.findViewById(R.id.rl_video_preview).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the section as the ordinal of Artistas, with -1 meaning the extra is
		// missing.
		assertEquals(MusicAnalyticsFacade.Section.Artistas.ordinal(), play.getIntExtra("section", -1));
		row.findViewById(R.id.rl_share_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The e-mail subject follows the artist video format, "author - title".
		assertEquals("Kiluanji Mateus - Noites de Luanda", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// photos: a tap opens the gallery at that photo, which pages through all of them
		page.findViewById(R.id.iv_artists_photos).performClick();
		await(() -> activity.findViewById(R.id.pr_artist_photos_list) != null);
		GridView photos = (GridView) activity.findViewById(R.id.pr_artist_photos_list);
		// Taps the second photo, so the gallery must open at index 1.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GaleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("artist_photo_index", -1));
		// Drains events again, so the gallery's own event is the one checked.
		AppHarness.takeEvents();
		// Builds the gallery from the captured intent, because Robolectric records started
		// activities instead of launching them.
		Activity galery = Robolectric.buildActivity(GaleryActivity.class, gallery).setup().get();
		assertTrue(sent("open_photogallery", "Kiluanji Mateus"));
		ViewPager photoPager = (ViewPager) galery.findViewById(R.id.vp_artist_photos);
		assertEquals(1, photoPager.getCurrentItem());
		// The pager holds both photos while starting on the second one.
		assertEquals(2, photoPager.getAdapter().getCount());

		// share: Facebook and e-mail, with Twitter in between once a client is installed
		page.findViewById(R.id.iv_artists_share).performClick();
		// With no Twitter client installed, the dialog offers only two options.
		assertEquals("[Facebook, E-mail]", shareOptions());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		// The same ACTION_SEND text/plain registration that ShareController looks for; the next
		// dialog adds Twitter.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		page.findViewById(R.id.iv_artists_share).performClick();
		assertEquals("[Facebook, Twitter, E-mail]", shareOptions());

		// the top bar's close action goes back to the grid
		activity.findViewById(R.id.iv_top_menu_action).performClick();
		await(() -> container() instanceof ArtistsListFragment);
	}

	@Test
	public void swipingMovesBetweenArtistsAndResetsTheLeftPage() throws Exception {
		AppHarness.serveFeeds();
		activity = AppHarness.launch().get();
		// Opens the first artist and switches its content to the photos tab before swiping away.
		openArtistPage(0);
		pageView(0).findViewById(R.id.iv_artists_photos).performClick();
		await(() -> tab(0) instanceof ArtistTabPhotosFragment);

		// the page left returns to its biography, the first artist's too
		pages().setCurrentItem(1);
		await(() -> biography(1) != null && tab(0) instanceof ArtistTabBiographyFragment);
		assertEquals("Nzinga Baptista", text(biography(1), R.id.tv_name));
		// Page 0's tab buttons show the biography tab selected again after the swipe.
		assertTrue(pageView(0).findViewById(R.id.iv_artists_biography).isSelected());
		assertFalse(pageView(0).findViewById(R.id.iv_artists_photos).isSelected());

		// an artist with no videos has the videos tab disabled
		pages().setCurrentItem(2);
		await(() -> biography(2) != null);
		assertFalse(pageView(2).findViewById(R.id.iv_artists_videos).isEnabled());
		// The photos tab stays enabled on that page, so only the videos tab depends on its missing
		// content.
		assertTrue(pageView(2).findViewById(R.id.iv_artists_photos).isEnabled());
	}

	@Test
	public void galleryWithoutPhotosCloses() {
		// An intent with no photo extras makes the gallery finish in onCreate.
		Intent noPhotos = new Intent(RuntimeEnvironment.getApplication(), GaleryActivity.class);
		assertTrue(Robolectric.buildActivity(GaleryActivity.class, noPhotos).create().get().isFinishing());
	}

	/** Whether an analytics event with that metric and artist was sent since the last look. */
	private static boolean sent(String metric, String artist) throws Exception {
		// takeEvents drains the queue, so every call consumes events, and asking twice about one
		// event gives false the second time.
		for (String event : AppHarness.takeEvents()) {
			// Matches the metric as a quoted string inside the event text, plus the artist name
			// anywhere in that text.
			if (event.contains("\"" + metric + "\"") && event.contains(artist)) {
				return true;
			}
		}
		return false;
	}

	private void await(Callable<Boolean> condition) throws Exception {
		assertTrue(AppHarness.waitFor(activity, condition));
	}

	/** Opens the artists through the side menu's third entry; returns the grid. */
	private GridView openArtistList() throws Exception {
		ListView menu = (ListView) activity.findViewById(R.id.lv_menu_options);
		// getView(2, null, menu) builds a fresh row for the third entry, since performItemClick
		// only needs some view for that position.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		await(() -> container() instanceof ArtistsListFragment);
		// Returns the GridView inside the pull-to-refresh wrapper, which is the view that holds
		// the artist cells.
		return ((PullToRefreshGridView) activity.findViewById(R.id.pr_artists_list)).getRefreshableView();
	}

	private void openArtistPage(final int position) throws Exception {
		final GridView grid = openArtistList();
		// Waits for the three feed artists before clicking, so the position points at a real cell.
		await(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(position), position, position);
		await(() -> biography(position) != null);
	}

	private static boolean allPhotosShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Any cell whose photo has no drawable yet makes the wait keep polling.
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.iv_photo)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	private Fragment container() {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private ViewPager pages() {
		Fragment pager = container();
		// Gives null while another fragment is shown or the pager's view isn't created yet, so
		// biography() can be polled without throwing.
		return pager instanceof ArtistsPagerFragment && pager.getView() != null ? (ViewPager) pager.getView().findViewById(R.id.vp_artists) : null;
	}

	private View pageView(int position) {
		return ((ArtistsPagerAdapter) pages().getAdapter()).getItem(position).getView();
	}

	/** The content fragment shown under the page's tabs. */
	private Fragment tab(int position) {
		Fragment page = ((ArtistsPagerAdapter) pages().getAdapter()).getItem(position);
		// Gives null until the page's view exists, because the child fragment manager has nothing
		// to find before then.
		return page.getView() == null ? null : page.getChildFragmentManager().findFragmentById(R.id.artists_content);
	}

	/** The biography view of the page at that position, once it is the current page. */
	private View biography(int position) {
		// Calls pages() again for the current item; any page other than the current one gives
		// null.
		Fragment tab = pages() != null && pages().getCurrentItem() == position ? tab(position) : null;
		return tab instanceof ArtistTabBiographyFragment ? tab.getView() : null;
	}

	/** A finger drawn down the grid from its top, and lifted. */
	private static void pullDown(View view) {
		// Five events 20 ms apart at x=100: a press at y=10, three moves down to y=400, and a
		// release there.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 40, 80, 400, 400 };
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(start, start + 20 * i, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String shareOptions() {
		// Reads the items of the most recently shown alert dialog, formatted like "[a, b]".
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}
}
