// Stand-in for the kit's video player activity: shows the layout its subclass names.
package pt.sapo.android.sapokit.mediaplayer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class MediaPlayerFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());
	}

	public abstract int getActivityLayout();

	public abstract Fragment getMediaPlayerFragment();
}
