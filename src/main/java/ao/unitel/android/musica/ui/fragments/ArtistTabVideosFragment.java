/*
 * Lists an artist's videos, taking the Artist from the serialized fragment argument. When the
 * argument is missing it pops the back stack and returns no view. Otherwise it fills the name and
 * the video list. The title, subtitle and list all report touches to the hosting MusicActivity
 * through one shared listener.
 */
package ao.unitel.android.musica.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.adapters.ArtistsVideosListAdapter;

import pt.sapo.mobile.android.sapokit.common.Log;

public class ArtistTabVideosFragment extends Fragment {

	private Artist mArtist;

	private View.OnTouchListener mDisallowListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((MusicActivity) getActivity()).disallowEvent();
			// Returning false keeps the event unconsumed, so the list still scrolls and its items
			// still get touches.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Get extras
		mArtist = (Artist) this.getArguments().getSerializable(AppConstants.EXTRA_ARTIST);
		// Stays null when the artist is missing, so the fragment then has no view.
		View fragmentContent = null;
		
		if (mArtist == null) {
			Log.w(this, "Unable to retrieve extra artist");
			// getArguments() must be non-null; only a missing Artist entry is handled by this
			// early exit.
			getActivity().getSupportFragmentManager().popBackStack();
			
		} else {
			fragmentContent = inflater.inflate(R.layout.fragment_artists_videos, container, false);
			setUIComponents(fragmentContent);
		}

		return fragmentContent;
	}

	/**
	 * Sets the UI components
	 */
	private void setUIComponents(View fragmentContent) {

		// artist name and title
		((TextView) fragmentContent.findViewById(R.id.tv_artist_subtitle)).setText(mArtist.name);
		((TextView) fragmentContent.findViewById(R.id.tv_artist_subtitle)).setOnTouchListener(mDisallowListener);
		((TextView) fragmentContent.findViewById(R.id.tv_artist_title)).setOnTouchListener(mDisallowListener);

		// body
		ListView videosList = (ListView) fragmentContent.findViewById(R.id.lv_artist_videos_list);
		// Unlike the photos adapter, this one gets the activity itself as its context, after the
		// video list.
		videosList.setAdapter(new ArtistsVideosListAdapter(mArtist.videos, getActivity()));
		// The same listener is shared with the title and subtitle, so a touch anywhere on this tab
		// notifies the activity.
		videosList.setOnTouchListener(mDisallowListener);
	}
}
