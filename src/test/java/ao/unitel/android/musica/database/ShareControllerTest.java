/*
 * Checks the subjects, texts and target packages of the share intents that ShareController builds
 * for clips, interviews, artist videos and artists. The helpers build model objects whose title
 * and author are always "Song" and "Artist", so each expected string differs only by content type
 * and link. install() registers a package as a handler of ACTION_SEND text/plain in Robolectric's
 * package manager, which is how the Twitter tests decide which client is installed. The e-mail
 * test compares subject and body for each content type. The Twitter tests cover client choice, the
 * case where no client is found, and tweet texts with empty and null links.
 */
package ao.unitel.android.musica.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;

import ao.unitel.android.musica.database.controllers.ShareController;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.model.ArtistVideo;
import ao.unitel.android.musica.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {

	/**
	 * The Robolectric application whose package manager install() changes; the runner gives each
	 * test a fresh one, so registrations don't carry from one test to the next.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Only type and link vary, so a clip and an interview with the same link show how the type
	 * alone changes the shared text.
	 */
	private static Video video(int type, String link) {
		Video video = new Video();
		video.type = type;
		video.title = "Song";
		video.author = "Artist";
		video.link = link;
		return video;
	}

	/**
	 * An ArtistVideo has no type field, so its texts follow a single format.
	 */
	private static ArtistVideo artistVideo(String link) {
		ArtistVideo video = new ArtistVideo();
		video.title = "Song";
		video.author = "Artist";
		video.link = link;
		return video;
	}

	/**
	 * The biography and link together form the artist's e-mail body, joined by a newline.
	 */
	private static Artist artist() {
		Artist artist = new Artist();
		artist.name = "Artist";
		artist.biography = "Born in Luanda.";
		artist.link = "http://example.com/artist";
		return artist;
	}

	/** Registers an app that is sent text/plain, as a Twitter client is. */
	private void install(String packageName) {
		// The activity name is the package plus ".Share", so each registration is a separate
		// activity of its own package.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/**
	 * The "message/rfc822" type is what makes the chooser offer mail apps rather than every text
	 * handler.
	 */
	private static void assertEmail(Intent intent, String subject, String text) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("message/rfc822", intent.getType());
		assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emailIntentsForClipInterviewArtistVideoAndArtist() {
		// Only the artist overload takes an activity; the video overload takes a context and the
		// ArtistVideo overload takes nothing.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();

		// For a clip the subject is "title de author" and the body is the bare link.
		assertEmail(ShareController.createEmailShareIntent(context, video(Video.VIDEO_CLIP, "http://example.com/clip")),
				"Song de Artist", "http://example.com/clip");
		// For an interview the subject is only the author, and the title moves into the body as
		// "title - link".
		assertEmail(ShareController.createEmailShareIntent(context, video(Video.VIDEO_INTERVIEW, "http://example.com/talk")),
				"Artist", "Song - http://example.com/talk");
		// For an artist video the subject is "author - title".
		assertEmail(ShareController.createEmailShareIntent(artistVideo("http://example.com/video")),
				"Artist - Song", "http://example.com/video");
		assertEmail(ShareController.createEmailShareIntent(activity, artist()),
				"Artist", "Born in Luanda.\nhttp://example.com/artist");
	}

	@Test
	public void twitterClientIsChosenByPreferenceAndPrefix() {
		// One unrelated package and two Twitter-like ones; the beta package is expected to be
		// found by its "com.twitter.android" prefix.
		install("com.example.notes");
		install("com.twidroid");
		install("com.twitter.android.beta");
		// PackageManager lists the less preferred client first.
		assertEquals("com.twidroid", context.getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), PackageManager.MATCH_DEFAULT_ONLY).get(1).activityInfo.packageName);

		assertTrue(ShareController.isTwitterShareAvailable(context));
		Intent intent = ShareController.createTwitterShareIntent(context, artist());
		// The intent is pinned to the preferred package even though the package manager lists the
		// other client before it.
		assertEquals("com.twitter.android.beta", intent.getPackage());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
	}

	@Test
	public void noTwitterClientMeansNoTwitterShare() {
		install("com.example.notes");
		// A package name that stops short of a full client name must not count as a prefix match.
		install("com.twitte");

		assertFalse(ShareController.isTwitterShareAvailable(context));
	}

	@Test
	public void twitterTextsForClipInterviewArtistAndArtistVideo() {
		// With a single client installed, tweet() can check that every intent below is pinned to
		// it.
		install("com.handmark.tweetcaster");

		// For a clip the tweet is "title de author", a space, then the link.
		assertEquals("Song de Artist http://example.com/clip", tweet(ShareController.createTwitterShareIntent(context, video(Video.VIDEO_CLIP, "http://example.com/clip"))));
		// An empty link still leaves the separating space, so the text ends in a blank.
		assertEquals("Song de Artist ", tweet(ShareController.createTwitterShareIntent(context, video(Video.VIDEO_CLIP, ""))));
		// For an interview only the title comes before the link, without the author.
		assertEquals("Song http://example.com/talk", tweet(ShareController.createTwitterShareIntent(context, video(Video.VIDEO_INTERVIEW, "http://example.com/talk"))));
		assertEquals("Artist http://example.com/artist", tweet(ShareController.createTwitterShareIntent(context, artist())));
		assertEquals("Artist - Song http://example.com/video", tweet(ShareController.createTwitterShareIntent(context, artistVideo("http://example.com/video"))));
		// A null link drops the trailing space, unlike the empty clip link at 116.
		assertEquals("Artist - Song", tweet(ShareController.createTwitterShareIntent(context, artistVideo(null))));
	}

	/**
	 * Fails unless the intent targets the one installed client, then returns the tweet text.
	 */
	private static String tweet(Intent intent) {
		assertEquals("com.handmark.tweetcaster", intent.getPackage());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}
}
