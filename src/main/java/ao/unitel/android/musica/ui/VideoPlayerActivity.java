/*
 * Video player screen on the media player base activity, which takes its layout and its player
 * fragment from the two getters.
 */
package ao.unitel.android.musica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import ao.unitel.android.musica.R;

import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerFragmentActivity;

public class VideoPlayerActivity extends MediaPlayerFragmentActivity {
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The title bar must be dropped before the base onCreate sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_media_player;
	}

	@Override
	public Fragment getMediaPlayerFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.mediaPlayerFragment);
	}
}
