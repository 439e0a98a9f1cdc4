/*
 * Builds share intents for videos, artist videos and artists, with an email and a Twitter variant
 * for each. The email builders set the message/rfc822 type, which limits the chooser to mail apps,
 * and fill a subject and body. The Twitter builders all start from findTwitterClient, which
 * returns an ACTION_SEND intent pinned to an installed client's package, and put a single line of
 * text in it.
 */
package ao.unitel.android.musica.database.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.model.ArtistVideo;
import ao.unitel.android.musica.model.Video;

import java.util.List;

public class ShareController {

	/**
	 * Preference order: findTwitterClient tries these prefixes in turn, so an earlier entry wins
	 * when several clients are installed.
	 */
	private static final String[] TWITTER_SHARE_APPS = { "com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android" };

	public static Intent createEmailShareIntent(Context context, Video item) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("message/rfc822");

		// Interviews put the author in the subject and a formatted title and link in the body.
		// Every other type puts a formatted title and author in the subject and the bare link in
		// the body.
		if (item.type == Video.VIDEO_INTERVIEW) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.author);
			shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.interviews_share_description, item.title, item.link));
		} else {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.videoclips_share_description, item.title, item.author));
			shareIntent.putExtra(Intent.EXTRA_TEXT, item.link);
		}

		return shareIntent;
	}
	
	
	public static Intent createEmailShareIntent(ArtistVideo video) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("message/rfc822");

		// For example, author "A" and title "B" give the subject "A - B".
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, video.author + " - " + video.title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, video.link);
		
		return shareIntent;
	}

	public static Intent createEmailShareIntent(FragmentActivity a, Artist artist) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("message/rfc822");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, artist.name);
		// Java string concatenation turns a null biography or link into the text "null".
		shareIntent.putExtra(Intent.EXTRA_TEXT, artist.biography + "\n" + artist.link);
		return shareIntent;
	}

	public static Intent createTwitterShareIntent(Context context, Video item) {
		// Needs an installed client, since findTwitterClient returns null when none matches;
		// isTwitterShareAvailable reports whether one exists.
		Intent twitterIntent = findTwitterClient(context);

		twitterIntent.setType("text/plain");

		StringBuilder output = new StringBuilder();

		if (item.type == Video.VIDEO_INTERVIEW) {
			output.append(item.title);
		} else {
			output.append(context.getString(R.string.videoclips_share_description, item.title, item.author));
		}
		// The space is appended even when there is no link, so an interview titled "X" with an
		// empty link yields "X ".
		output.append(" ");

		if (!TextUtils.isEmpty(item.link)) {
			output.append(item.link);
		}
		twitterIntent.putExtra(Intent.EXTRA_TEXT, output.toString());
		return twitterIntent;
	}
	
	public static Intent createTwitterShareIntent(Context context, Artist artist) {
		Intent twitterIntent = findTwitterClient(context);

		twitterIntent.setType("text/plain");

		twitterIntent.putExtra(Intent.EXTRA_TEXT, artist.name + " " + artist.link);
		return twitterIntent;
	}
	
	public static Intent createTwitterShareIntent(Context context, ArtistVideo video) {
		Intent twitterIntent = findTwitterClient(context);

		twitterIntent.setType("text/plain");

		StringBuilder output = new StringBuilder();
		output.append(video.author + " - " + video.title);
		
		// Unlike the Video variant, the separator is added only together with a link, so an empty
		// link gives just "author - title".
		if (!TextUtils.isEmpty(video.link)) {
			output.append(" ");
			output.append(video.link);
		}
		twitterIntent.putExtra(Intent.EXTRA_TEXT, output.toString());
		return twitterIntent;
	}

	public static boolean isTwitterShareAvailable(Context context) {
		// Runs the full package query on every call.
		return findTwitterClient(context) != null;
	}

	// Returns a send intent bound to the first known Twitter client installed, or null if none is found
	private static Intent findTwitterClient(Context context) {
		final String mimeType = "text/plain";
		final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType(mimeType);
		final PackageManager packManager = context.getPackageManager();
		final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// The outer loop runs over the preference list and the inner loop over the resolved
		// activities, so the chosen package follows TWITTER_SHARE_APPS order, not the order the
		// package manager returns. Because startsWith is used, package names that extend a listed
		// prefix also match.
		for (int i = 0; i < TWITTER_SHARE_APPS.length; i++) {
			for (ResolveInfo resolveInfo : resolvedInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName != null && packageName.startsWith(TWITTER_SHARE_APPS[i])) {
					// The intent used for the query is returned itself, now bound to that package
					// so it resolves only within that app.
					tweetIntent.setPackage(packageName);
					return tweetIntent;
				}
			}
		}
		return null;
	}
}
