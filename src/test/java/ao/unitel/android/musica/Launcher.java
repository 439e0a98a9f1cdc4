package ao.unitel.android.musica;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: with the sample feeds served on loopback, launches the app under
 * Robolectric, waits for the home tiles and prints what the screen shows. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		AppHarness.serveFeeds();
		final Activity activity = AppHarness.launch().get();
		AppHarness.waitFor(activity, () -> ((TextView) activity.findViewById(R.id.tv_videoclips_song)).length() > 0
				&& ((TextView) activity.findViewById(R.id.tv_interviews_title)).length() > 0
				&& ((TextView) activity.findViewById(R.id.tv_artists_author)).length() > 0);
		StringBuilder sideMenu = new StringBuilder();
		AppHarness.appendTexts(activity.findViewById(R.id.lv_menu_options), sideMenu, false);
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(AppHarness.describe(activity));
		System.out.print("--- side menu (under the screen until opened) ---\n" + sideMenu);
	}
}
