/*
 * Pages through the artist names passed in the arguments, one child fragment per artist from
 * ArtistsPagerAdapter, opening at the chosen artist. Each page selection cleans up the tab that
 * was selected before and sends an open event with the new artist's name to analytics. Touches on
 * the pager also notify the activity through disallowEvent.
 */
package ao.unitel.android.musica.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.adapters.ArtistsPagerAdapter;

import java.util.List;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;

public class ArtistsPagerFragment extends Fragment implements ReplaceableFragment, ViewPager.OnPageChangeListener {
	
	/**
	 * -1 means no page has been selected yet, so the first selection has nothing to clean up.
	 */
	private int mPreviousPosition = -1;
	private ArtistsPagerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_artists_pager, container, false);
		// The arguments bundle must carry both the chosen name and the list of names; the list
		// drives the adapter's pages.
		String selectedArtist = getArguments().getString(AppConstants.EXTRA_ARTIST);
		List<String> availableArtists = getArguments().getStringArrayList(AppConstants.EXTRA_ARTISTS);
		ViewPager viewPager = (ViewPager)content.findViewById(R.id.vp_artists);
		viewPager.setAdapter(mAdapter = new ArtistsPagerAdapter(availableArtists, getChildFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		// The listener is attached before the jump, so moving to a non-first artist reaches
		// onPageSelected and its analytics. The first page fires no change, so it is selected here.
		viewPager.setCurrentItem(mAdapter.indexOf(selectedArtist));
		if (viewPager.getCurrentItem() == 0) {
			onPageSelected(0);
		}
		viewPager.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MusicActivity)getActivity()).disallowEvent();
				return false;
			}
		});
		return content;
	}
	
	@Override
	public FragmentType getType() {
		return FragmentType.ARTIST_FRAGMENT;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		// Opening at index 2 and swiping to 3: the first call sees -1 and stores 2, and the second
		// cleans up tab 2 and stores 3.
		if(mPreviousPosition != -1) {
			((ArtistTabFragment)mAdapter.getItem(mPreviousPosition)).cleanUp();
		}
		mPreviousPosition = position;
		MusicAnalyticsFacade.sendOpenNews(SapoAnalytics.getInstance(getActivity()).getDefaultTracker(), MusicAnalyticsFacade.Section.Artistas, mAdapter.getArtistName(position));
	}
}
