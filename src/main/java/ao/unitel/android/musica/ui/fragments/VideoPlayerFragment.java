package ao.unitel.android.musica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ao.unitel.android.musica.AdConfiguration;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.config.constants.AppConstants;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerCommons;
import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerFragment;

/**
 * The fragment that is created for the video player. Simply uses the default
 * MediaPlayerFragment.
 */
public class VideoPlayerFragment extends MediaPlayerFragment
{
	private Tracker mTracker;
	private MusicAnalyticsFacade.Section mSection;
	private String mVideoUri;
	private String mThumbnail;
	private String mArtistName;

	/**
	 * Set by the first playNextVideo call. The next call finishes the activity instead, so the
	 * player plays exactly one video.
	 */
	private boolean mPlayed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize views
        View view = initializeViews(inflater, container, R.layout.fragment_media_player);

        // get the video URI and the thumbnail URI
        mVideoUri = getActivity().getIntent().getStringExtra(AppConstants.EXTRA_VIDEO_URI);
        mThumbnail = getActivity().getIntent().getStringExtra(AppConstants.EXTRA_THUMB_URI);
        // get the analytics info
        mSection = MusicAnalyticsFacade.Section.values()[getActivity().getIntent().getExtras()
                .getInt(AppConstants.EXTRA_SECTION, 0)];
        mArtistName = getActivity().getIntent().getStringExtra(AppConstants.EXTRA_ARTIST_NAME);

        // initialize components
        initializeComponents(
				false,
				true,
				false,
				false,
				MediaPlayerCommons.VideoPlayerHeight.ADJUST_TO_XML_SIZE, // adjust player to XML size
				null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// initialize the tracker
		mTracker = SapoAnalytics.getInstance(getActivity()).getDefaultTracker();
		// send open video event
        MusicAnalyticsFacade.sendOpenVideo(mTracker, mSection, mArtistName);

		// init and start the loading of the video
		playNextVideo();
	}

	@Override
	public void playNextVideo() {
		// play the single video once, then close the player
		if (!mPlayed) {
			// The URI and thumbnail come from the launching intent, read in onCreateView, which
			// the fragment lifecycle runs before onActivityCreated calls this.
			playVideo(mVideoUri, null, null, mThumbnail, null, false, true, String.valueOf(AdConfiguration.ZONE_ID));
			mPlayed = true;
		} else {
			// Reached when the player asks for another video after the single one has been played.
			// This closes the hosting activity.
			getActivity().finish();
		}

	}

	@Override
	public MediaPlayerCommons.ActionBarInterface getActionBarInterface() {
		// Returns null, so no action bar interface is offered to the media player.
		return null;
	}

	@Override
	public void onStart() {
		// mTracker is assigned in onActivityCreated, which always runs before onStart.
		super.onStart();

		// hook tracker onStart method
		mTracker.hookOnStart();
	}

	@Override
	public void onStop() {
		// The value returned by hookOnStop is sent as the view duration for the section read from
		// the intent.
		super.onStop();

		// send view duration
		MusicAnalyticsFacade.sendViewDuration(mTracker, mSection, mTracker.hookOnStop());
	}
}
