/*
 * Follows a clip from the home screen into the player. The test waits for the clip tile to fill
 * from the served feeds, clicks it and takes the intent the home screen asked to start. It then
 * builds VideoPlayerActivity from that same intent, so the player gets exactly the extras the tile
 * set.
 */
package ao.unitel.android.musica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import ao.unitel.android.musica.AppHarness;
import ao.unitel.android.musica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The player plays the video the home tile's intent names and closes when it completes. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	@Test
	public void playsTheChosenVideoAndClosesWhenItCompletes() throws Exception {
		String base = AppHarness.serveFeeds();
		final Activity home = AppHarness.launch().get();
		// The song text is non-empty only once the clip tile has data, so the click below has a
		// clip to open.
		assertTrue(AppHarness.waitFor(home, () -> ((TextView) home.findViewById(R.id.tv_videoclips_song)).length() > 0));
		home.findViewById(R.id.rl_videoclips).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		String video = intent.getStringExtra("video_uri");
		assertTrue(video, video.startsWith(base + "/videos/clip"));

		// Robolectric only records started intents, so the player is built by hand; setup() runs
		// it through create, start and resume.
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.vv_player));
		assertEquals(video, view.getVideoURIString());
		assertFalse(player.isFinishing());
		// Calls the listener the player registered, as the view does when playback ends; the
		// activity must then be finishing.
		view.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
