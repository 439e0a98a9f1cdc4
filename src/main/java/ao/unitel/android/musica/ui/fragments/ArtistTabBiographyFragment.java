/*
 * Shows one artist's name, HTML biography and profile photo, taken from a serialized Artist in the
 * fragment arguments. onCreateView reads that argument first. If the argument is missing, it pops
 * the back stack and returns no view. Otherwise it inflates the layout and fills it through
 * setUIComponents, which also makes the scroll view report every touch to the hosting
 * MusicActivity.
 */
package ao.unitel.android.musica.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.ui.MusicActivity;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

public class ArtistTabBiographyFragment extends Fragment {

	private Artist mArtist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Get extras
		mArtist = (Artist) this.getArguments().getSerializable(AppConstants.EXTRA_ARTIST);
		// Stays null when the artist is missing, so the fragment then has no view of its own.
		View fragmentContent = null;
		
		if (mArtist == null) {
			Log.w(this, "Unable to retrieve extra artist");
			// getArguments() must be non-null here; only the missing Artist entry is handled.
			getActivity().getSupportFragmentManager().popBackStack();
			
		} else {
			fragmentContent = inflater.inflate(R.layout.fragment_artists_biography, container, false);
			setUIComponents(fragmentContent);
		}

		return fragmentContent;
	}
	
	
	/**
	 * Sets the UI components
	 */
	private void setUIComponents(View fragmentContent) {

		// group profile data
		TextView name = (TextView) fragmentContent.findViewById(R.id.tv_name);
		name.setText(mArtist.name);

		// biography data
		TextView biography = (TextView) fragmentContent.findViewById(R.id.tv_biography);
		// Html.fromHtml turns the biography's markup into styled text instead of showing raw tags.
		biography.setText(Html.fromHtml(mArtist.biography));

		// profile photo
		AsyncImageView photo = (AsyncImageView) fragmentContent.findViewById(R.id.iv_profile_photo);
		photo.setImageURI(Uri.parse(mArtist.profilePhoto));
		
		// notify the activity of touches on this tab
		ScrollView scroller = (ScrollView) fragmentContent.findViewById(R.id.sv_artist_biography);
		scroller.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MusicActivity) getActivity()).disallowEvent();
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// after the activity is told.
				return false;
			}
		});
	}
}
