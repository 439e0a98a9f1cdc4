/*
 * Runs the app under Robolectric through AppHarness and checks the home screen: the top bar title,
 * the side menu with its selected entry, the three tiles filled from the served sample feeds, and
 * their timed reload. It also checks that filled tiles start the video player or the artist pager,
 * that empty tiles open their lists, that the sliding pane opens and closes, and that menu entries
 * switch screens or start About. Each test sets activity by launching the app, and every helper
 * reads views from it, so helpers run only after that. The @After step serves the feeds again, so
 * the unreachable server address set by one test does not reach the next.
 */
package ao.unitel.android.musica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ao.unitel.android.musica.AppHarness;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.components.ReplaceableFragment.FragmentType;
import ao.unitel.android.musica.config.constants.SideMenuConstants;
import ao.unitel.android.musica.ui.adapters.ArtistsPagerAdapter;
import ao.unitel.android.musica.ui.fragments.ArtistsListFragment;
import ao.unitel.android.musica.ui.fragments.ArtistsPagerFragment;
import ao.unitel.android.musica.ui.fragments.MenuFragment;
import ao.unitel.android.musica.utils.NetworkUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.about.AboutActivity;

/** The home screen's tiles, the side menu and the top bar, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/** The sample feeds in feed order: clips as the parser splits "Author - Title", interviewees, artists. */
	private static final List<String> CLIP_AUTHORS = Arrays.asList("Kiluanji Mateus", "Nzinga Baptista", "Os Kambas do Huambo");
	/**
	 * Index-aligned with CLIP_AUTHORS: the song at position i belongs to the author at i, which
	 * assertSampleRows and the clip click check both rely on.
	 */
	private static final List<String> CLIP_SONGS = Arrays.asList("Noites de Luanda", "Semba da Ilha", "Kizomba Lenta");
	private static final List<String> INTERVIEWS = Arrays.asList("Kiluanji Mateus", "Nzinga Baptista");
	private static final List<String> ARTISTS = Arrays.asList("Kiluanji Mateus", "Nzinga Baptista", "Os Kambas do Huambo");

	/**
	 * Set by each test when it launches the app; every helper below dereferences it.
	 */
	private FragmentActivity activity;

	@After
	public void serveAgain() throws Exception {
		// Serving again after each test replaces the dead server address that
		// emptyTilesOpenTheLists puts in SERVER_PROPERTY, a JVM-wide system property that would
		// otherwise outlive the test.
		AppHarness.serveFeeds();
	}

	@Test
	public void homeShowsTopBarMenuAndTilesAndReloadsThem() throws Exception {
		// Serve before launching, so the first loads the home screen starts already reach the
		// sample feeds.
		AppHarness.serveFeeds();
		startFilled();
		assertEquals(activity.getString(R.string.menu_home_title), text(R.id.tv_top_menu_title));
		// Five entries: 0 home, 1 clips, 2 artists, 3 interviews and 4 About, as the side menu
		// test walks them.
		assertEquals(5, menu().getCount());
		assertSelected(0);
		assertSampleRows();
		// With data, each tile shows its content block; with an empty database the same blocks are
		// GONE.
		for (int id : new int[] { R.id.rl_videoclips_content, R.id.rl_interviews_content, R.id.rl_artists_content }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// the clip thumbnail and the artist photo arrive from the feed server
		assertTrue(AppHarness.waitFor(activity, () -> image(R.id.iv_videoclips_thumbnail) && image(R.id.iv_artists_thumbnail)));

		// each tile reloads a random row 10 to 20 s after its last load
		MenuFragment home = (MenuFragment) shown();
		// Keeps the loader registered under id 6, so a different instance after the wait proves
		// the loader was restarted and not reused.
		Object clipLoader = home.getLoaderManager().getLoader(6);
		// Clearing the three texts makes filled() false, so the wait below passes only once a
		// reload writes them again.
		for (int id : new int[] { R.id.tv_videoclips_song, R.id.tv_interviews_title, R.id.tv_artists_author }) {
			((TextView) activity.findViewById(id)).setText("");
		}
		// Advancing the main looper by 20 s covers the longest reload delay.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(AppHarness.waitFor(activity, this::filled));
		assertTrue(home.getLoaderManager().getLoader(6) != clipLoader);
		assertSampleRows();
	}

	@Test
	public void filledTilesOpenTheirVideoAndArtist() throws Exception {
		String base = AppHarness.serveFeeds();
		startFilled();
		String author = text(R.id.tv_videoclips_author);
		// Clip numbers are 1-based positions in feed order: a tile showing the second author gives
		// clip 2, so the player must get base/videos/clip2/mov/1, base/images/clip2.png and song
		// CLIP_SONGS.get(1).
		int clip = CLIP_AUTHORS.indexOf(author) + 1;
		activity.findViewById(R.id.rl_videoclips).performClick();
		assertPlayer(base + "/videos/clip" + clip + "/mov/1", base + "/images/clip" + clip + ".png", author, CLIP_SONGS.get(clip - 1));

		String interviewee = text(R.id.tv_interviews_title);
		// Interviews use the same 1-based numbering, taken from the interviewee shown on the tile.
		int interview = INTERVIEWS.indexOf(interviewee) + 1;
		activity.findViewById(R.id.rl_interviews).performClick();
		// an interview's name is its synopsis
		assertPlayer(base + "/videos/interview" + interview + "/mov/1", base + "/images/interview" + interview + ".png", interviewee, null);

		String artist = text(R.id.tv_artists_author);
		activity.findViewById(R.id.rl_artists).performClick();
		// Runs the queued fragment transaction now, so the fragment container already holds the
		// artists list when it is checked.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shown() instanceof ArtistsListFragment);
		// The artist tile first shows the list and then moves on to the pager; the wait ends once
		// the pager fragment has a view, so vp_artists can be found.
		assertTrue(AppHarness.waitFor(activity, () -> shown() instanceof ArtistsPagerFragment && shown().getView() != null));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_artists);
		// The pager must open on the page of the artist the tile showed.
		assertEquals(artist, ((ArtistsPagerAdapter) pager.getAdapter()).getArtistName(pager.getCurrentItem()));
	}

	@Test
	public void emptyTilesOpenTheLists() throws Exception {
		// Nothing listens on port 1 of the local host, so every fetch fails and the database stays
		// empty.
		System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		activity = (FragmentActivity) AppHarness.launch().get();
		final MenuFragment home = (MenuFragment) shown();
		// the failed fetches still restart the three loaders over the empty database
		assertTrue(AppHarness.waitFor(activity, () -> home.getLoaderManager().getLoader(6) != null
				&& home.getLoaderManager().getLoader(7) != null && home.getLoaderManager().getLoader(8) != null));
		// Parallel arrays: tile i must hide content block i and open list type i.
		int[] tiles = { R.id.rl_videoclips, R.id.rl_interviews, R.id.rl_artists };
		int[] contents = { R.id.rl_videoclips_content, R.id.rl_interviews_content, R.id.rl_artists_content };
		FragmentType[] lists = { FragmentType.VIDEOCLIPS_FRAGMENT, FragmentType.INTERVIEWS_FRAGMENT, FragmentType.ARTISTS_LIST_FRAGMENT };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(View.GONE, activity.findViewById(contents[i]).getVisibility());
			activity.findViewById(tiles[i]).performClick();
			activity.getSupportFragmentManager().executePendingTransactions();
			assertEquals(lists[i], ((ReplaceableFragment) shown()).getType());
			// Back pops the list; the wait allows for the home fragment to get its view again
			// before the next tile is clicked.
			activity.onBackPressed();
			assertTrue(AppHarness.waitFor(activity, () -> shown() instanceof MenuFragment && shown().getView() != null));
		}
		// No activity was started, so no empty tile opened the player.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void slideButtonAndMenuKeyMovePaneAndBackClosesIt() throws Exception {
		AppHarness.serveFeeds();
		activity = (FragmentActivity) AppHarness.launch().get();
		final SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.slide_layout);
		// The pane starts closed; each click of the slide button toggles it, and the wait allows
		// for the slide to finish.
		assertFalse(pane.isOpen());
		activity.findViewById(R.id.iv_top_menu_slide).performClick();
		assertTrue(AppHarness.waitFor(activity, () -> pane.isOpen()));
		activity.findViewById(R.id.iv_top_menu_slide).performClick();
		assertTrue(AppHarness.waitFor(activity, () -> !pane.isOpen()));
		// onKeyDown returns true when the activity handles the key itself.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(AppHarness.waitFor(activity, () -> pane.isOpen()));
		// With the pane open, back closes the pane, and the activity must not finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(AppHarness.waitFor(activity, () -> !pane.isOpen()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sideMenuSwitchesScreensAndOpensAbout() throws Exception {
		AppHarness.serveFeeds();
		activity = (FragmentActivity) AppHarness.launch().get();
		// Parallel arrays: menu entry i gives fragment type i, title i and header bar drawable i.
		// The walk ends on home so the next step can pick home again.
		FragmentType[] types = { FragmentType.VIDEOCLIPS_FRAGMENT, FragmentType.ARTISTS_LIST_FRAGMENT, FragmentType.INTERVIEWS_FRAGMENT, FragmentType.MENU_FRAGMENT };
		int[] entries = { 1, 2, 3, 0 };
		int[] titles = { R.string.menu_videoclips_title, R.string.menu_artists_title, R.string.menu_interviews_title, R.string.menu_home_title };
		int[] bars = { R.drawable.header_bar_purple, R.drawable.header_bar_yellow, R.drawable.header_bar_orange, R.drawable.header_bar_blue };
		for (int i = 0; i < entries.length; i++) {
			// performItemClick with a null view uses the entry as both position and id.
			menu().performItemClick(null, entries[i], entries[i]);
			activity.getSupportFragmentManager().executePendingTransactions();
			assertEquals(types[i], ((ReplaceableFragment) shown()).getType());
			assertEquals(activity.getString(titles[i]), text(R.id.tv_top_menu_title));
			// getCreatedFromResId gives the drawable resource the top bar background was loaded
			// from.
			assertEquals(bars[i], shadowOf(activity.findViewById(R.id.rl_top_menu_bg).getBackground()).getCreatedFromResId());
			assertSelected(entries[i]);
		}
		Object home = shown();
		menu().performItemClick(null, 0, 0);
		activity.getSupportFragmentManager().executePendingTransactions();
		// Picking the entry already shown keeps the same fragment instance instead of replacing
		// it.
		assertSame(home, shown());

		menu().performItemClick(null, 4, 4);
		// Entry 4 starts the About activity instead of swapping a fragment.
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Launches the app and waits until the three home tiles are filled. */
	private void startFilled() throws Exception {
		activity = (FragmentActivity) AppHarness.launch().get();
		assertTrue(AppHarness.waitFor(activity, this::filled));
	}

	/**
	 * True once all three tile texts are non-empty; used as a wait condition.
	 */
	private boolean filled() {
		return text(R.id.tv_videoclips_song).length() > 0 && text(R.id.tv_interviews_title).length() > 0
				&& text(R.id.tv_artists_author).length() > 0;
	}

	/** The tiles show a clip's song and artist, an interviewee and an artist of the sample feeds. */
	private void assertSampleRows() {
		// indexOf gives -1 for a text outside the sample authors, so the next assert must pass
		// before the index reads CLIP_SONGS.
		int clip = CLIP_AUTHORS.indexOf(text(R.id.tv_videoclips_author));
		assertTrue(clip >= 0);
		assertEquals(CLIP_SONGS.get(clip), text(R.id.tv_videoclips_song));
		assertTrue(INTERVIEWS.contains(text(R.id.tv_interviews_title)));
		assertTrue(ARTISTS.contains(text(R.id.tv_artists_author)));
	}

	/**
	 * Checks that the last started intent opens the player with the expected extras. A null name
	 * accepts any non-empty video name, which the interview tile needs.
	 */
	private void assertPlayer(String video, String thumb, String artist, String name) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(video, intent.getStringExtra("video_uri"));
		assertEquals(thumb, intent.getStringExtra("thumb_uri"));
		assertEquals(artist, intent.getStringExtra("artist_name"));
		assertTrue(name == null ? intent.getStringExtra("video_name").length() > 0 : name.equals(intent.getStringExtra("video_name")));
		// Home tiles report the Destaques section, sent as the enum's ordinal.
		assertEquals(MusicAnalyticsFacade.Section.Destaques.ordinal(), intent.getIntExtra("section", -1));
	}

	private void assertSelected(int entry) {
		ListView menu = menu();
		for (int i = 0; i < menu.getCount(); i++) {
			// Each row is built fresh through getView with no view to reuse, so its background
			// reflects the adapter's current selection.
			View row = menu.getAdapter().getView(i, null, menu).findViewById(R.id.rl_option_item);
			// The selected row uses its own drawable from SIDE_MENU_BGS_SELECTED at the same
			// index; all others use menu_bar_black.
			int expected = i == entry ? SideMenuConstants.SIDE_MENU_BGS_SELECTED[i] : R.drawable.menu_bar_black;
			assertEquals(expected, shadowOf(row.getBackground()).getCreatedFromResId());
		}
	}

	private ListView menu() {
		return (ListView) activity.findViewById(R.id.lv_menu_options);
	}

	private android.support.v4.app.Fragment shown() {
		// The fragment now in the container, or null when none is attached.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private boolean image(int id) {
		return ((ImageView) activity.findViewById(id)).getDrawable() != null;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
