// Stand-in for the kit's video player fragment: plays a URI in the layout's VideoView.
package pt.sapo.android.sapokit.mediaplayer.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import pt.sapo.mobile.android.sapokit.common.Log;

public abstract class MediaPlayerFragment extends Fragment {

	private View mLayout;

	protected View initializeViews(LayoutInflater inflater, ViewGroup container, int layoutId) {
		mLayout = inflater.inflate(layoutId, container, false);
		return mLayout;
	}

	/**
	 * The player's options: this stand-in plays the video as the layout sizes it and uses none.
	 */
	protected void initializeComponents(boolean option1, boolean option2, boolean option3, boolean option4,
			MediaPlayerCommons.VideoPlayerHeight height, Object extra) {
	}

	protected void playVideo(String videoUri, String text1, String text2, String thumbnailUri, String text3,
			boolean flag1, boolean flag2, String zoneId) {
		VideoView video = findVideoView(mLayout);
		if (video == null || videoUri == null) {
			Log.w(this, "nothing to play: " + videoUri);
			return;
		}
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				playNextVideo();
			}
		});
		video.setVideoURI(Uri.parse(videoUri));
		video.start();
	}

	public abstract void playNextVideo();

	public abstract MediaPlayerCommons.ActionBarInterface getActionBarInterface();

	private static VideoView findVideoView(View view) {
		if (view instanceof VideoView) {
			return (VideoView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				VideoView found = findVideoView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
