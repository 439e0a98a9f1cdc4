/*
 * Shows an artist's photos in a grid, taking the Artist from the serialized fragment argument.
 * When the argument is missing it pops the back stack and returns no view. Otherwise
 * setUIComponents fills the grid and makes touches report to the hosting MusicActivity. Tapping a
 * photo opens the gallery intent at that position and sends a photo-click event to analytics.
 */
package ao.unitel.android.musica.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.adapters.ArtistsPhotosAdapter;
import ao.unitel.android.musica.utils.IntentCreator;

import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;

public class ArtistTabPhotosFragment extends Fragment {

	private Artist mArtist;
	private Tracker mTracker;

	private View.OnTouchListener mDisallowListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((MusicActivity) getActivity()).disallowEvent();
			// Returning false keeps the event unconsumed, so the grid still scrolls and handles
			// item clicks.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Get extras
		mArtist = (Artist) this.getArguments().getSerializable(AppConstants.EXTRA_ARTIST);
		// Stays null when the artist is missing, so no layout is inflated.
		View fragmentContent = null;
		
		if (mArtist == null) {
			Log.w(this, "Unable to retrieve extra artist");
			getActivity().getSupportFragmentManager().popBackStack();
			
		} else {
			fragmentContent = inflater.inflate(R.layout.fragment_artists_photos, container, false);
			setUIComponents(fragmentContent);
		}

		return fragmentContent;
	}

	/**
	 * Sets the UI components
	 */
	private void setUIComponents(View fragmentContent) {

		// The tracker is fetched here because the click handler uses it to send analytics.
		mTracker = SapoAnalytics.getInstance(getActivity()).getDefaultTracker();

		// artist name
		((TextView) fragmentContent.findViewById(R.id.tv_artist_subtitle)).setText(mArtist.name);

		// body
		GridView photosList = (GridView) fragmentContent.findViewById(R.id.pr_artist_photos_list);
		// Built with the application context rather than the activity.
		photosList.setAdapter(new ArtistsPhotosAdapter(getActivity().getApplicationContext(), mArtist.photos));
		photosList.setOnTouchListener(mDisallowListener);
		photosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The gallery receives the whole photo list plus the tapped position, e.g.
				// position 3 opens it on the fourth photo.
				startActivity(
						IntentCreator.createArtistPhotosGalleryIntent(
								getActivity().getApplicationContext(), 
								mArtist.name, 
								(ArrayList) mArtist.photos, 
								position));
				
				// The click is recorded only after startActivity has been called, under the
				// Artistas section with the artist's name.
				MusicAnalyticsFacade.sendClickPhoto(mTracker, MusicAnalyticsFacade.Section.Artistas, mArtist.name);
			}
		});
	}
}
