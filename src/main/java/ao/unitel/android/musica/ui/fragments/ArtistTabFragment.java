/*
 * Runs an artist screen: a tab bar with biography, videos, photos and share buttons above a
 * content area whose child fragment changes with the chosen tab. onCreateView reads the artist id,
 * binds the views, shows the loader and starts FetchArtistTask. That task loads the Artist off the
 * main thread, then builds the tab fragments and shows the biography. The tab listener and cleanUp
 * both index into the shared mFragments list, which is ordered biography, then videos if any, then
 * photos if any. Share opens a dialog whose options depend on whether Twitter sharing is
 * available.
 */
package ao.unitel.android.musica.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.components.IAction;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.config.constants.SideMenuConstants;
import ao.unitel.android.musica.database.controllers.ArtistsController;
import ao.unitel.android.musica.database.controllers.ShareController;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.social.facebook.FacebookManager;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.utils.ActivityUtils;
import ao.unitel.android.musica.utils.FragmentCreator;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;

public class ArtistTabFragment extends Fragment implements ReplaceableFragment {

	/** Tab buttons */
	private ImageView mBiographyTab;
	private ImageView mPhotosTab;
	private ImageView mVideosTab;
	private ImageView mShareTab;

	/** Tab bar and loader */
	private LinearLayout mTabBar;
	private View mLoader;

	/** Other UI components */
	private View mRlContent;

	/** Analytics tracker */
	private Tracker mTracker;

	/** Selected tab */
	private View mSelectedTab;

	/** Artist data */
	private Artist mArtist;
	/**
	 * Created in doInBackground and filled in onPostExecute. Because the videos and photos
	 * fragments are added only when they exist, the position of the photos fragment shifts with
	 * the data.
	 */
	private List<Fragment> mFragments;
	/**
	 * Set from non-empty lists in onPostExecute; these flags also enable the matching tab buttons
	 * and pick the photos index.
	 */
	private boolean mHasPhotos;
	private boolean mHasVideos;

	private View.OnClickListener mTabsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int idx = 1;

			// Share is checked before the reselect test and never becomes the selected tab; it
			// only opens the dialog.
			if (v.getId() == R.id.iv_artists_share) {
				showShareDialog();

			} else if (mSelectedTab != v) {

				// toggle selected tab
				toggleTab(v);

				// swap content
				if (v.getId() == R.id.iv_artists_biography) {
					switchContentFragment(mFragments.get(0));

				} else if (v.getId() == R.id.iv_artists_videos) {
					// The videos button is disabled when there are no videos, so this branch
					// expects index 1 to be the videos fragment.
					switchContentFragment(mFragments.get(1));

				} else if (v.getId() == R.id.iv_artists_photos) {
					// the photos fragment follows the videos one, when present
					idx = mHasVideos ? 2 : 1;
					// With both videos and photos the list is [bio, videos, photos], so idx is 2;
					// with photos only it is [bio, photos], so idx is 1.
					switchContentFragment(mFragments.get(idx));
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentContent = inflater.inflate(R.layout.fragment_artists_tabs, container, false);

		// Get arguments. MUST be the artist id
		String artistId = this.getArguments().getString(AppConstants.EXTRA_ARTIST_ID);

		// A missing id pops this fragment and returns no view, so nothing is bound, hooked or
		// fetched.
		if (artistId == null) {
			Log.w(this, "Unable to retrieve extra artist id");
			getActivity().getSupportFragmentManager().popBackStack();
			fragmentContent = null;

		} else {

			// instantiate components
			bindComponents(fragmentContent);

			// initialize components
			setUIComponents(fragmentContent);

			// set top menu
			setTopMenu();

			// load all artist data
			new FetchArtistTask().execute(artistId);
		}

		return fragmentContent;
	}


	/**
	 * Bind general components
	 */
	private void bindComponents(View fragmentContent) {

		mRlContent = fragmentContent.findViewById(R.id.artists_content);
		mLoader = fragmentContent.findViewById(R.id.pb_progress);

		mTabBar = (LinearLayout) fragmentContent.findViewById(R.id.ll_artists_tabs);
		mBiographyTab = (ImageView) fragmentContent.findViewById(R.id.iv_artists_biography);
		mPhotosTab = (ImageView) fragmentContent.findViewById(R.id.iv_artists_photos);
		mVideosTab = (ImageView) fragmentContent.findViewById(R.id.iv_artists_videos);
		mShareTab = (ImageView) fragmentContent.findViewById(R.id.iv_artists_share);
		
        // The tracker is needed later by onStart, onStop and the share and analytics calls.
        mTracker = SapoAnalytics.getInstance(getActivity()).getDefaultTracker();
	}


	/**
	 * Sets the general UI components
	 */
	private void setUIComponents(View fragmentContent) {

		// notify the activity of touches on the content area
		mRlContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MusicActivity) getActivity()).disallowEvent();
				// Returning false lets the content area still handle the touch after the activity
				// is told.
				return false;
			}
		});

		// hide content and show loader 
		mTabBar.setVisibility(View.GONE);
		// The loader stays visible until a non-null artist arrives; on a null result the tab bar
		// is never shown.
		mLoader.setVisibility(View.VISIBLE);

		// tabs listeners
		mBiographyTab.setOnClickListener(mTabsListener);
		mPhotosTab.setOnClickListener(mTabsListener);
		mVideosTab.setOnClickListener(mTabsListener);
		mShareTab.setOnClickListener(mTabsListener);
	}


	/**
	 * Looks up the artist by id in the background, then builds the tab fragments on the main
	 * thread.
	 */
	private class FetchArtistTask extends AsyncTask<String, Void, Artist> {

		@Override
		protected Artist doInBackground(String... params) {

			Activity activity = getActivity();
			// The list is created before the lookup, so it exists even when the activity is gone
			// and null is returned.
			mFragments = new ArrayList<Fragment>();
			// When the fragment is detached, getActivity() is null and the task returns null
			// without querying.
			return (activity != null) ? ArtistsController.getArtist(activity, params[0]) : null;
		}

		@Override
		protected void onPostExecute(Artist result) {

			View view = getView();
			Activity activity = getActivity();

			// The fragment may have lost its view or activity while loading; in that case the
			// result is dropped.
			if (view != null && activity != null && isAdded()) {
				if (result != null) {
					mArtist = result;

					// show ui
					mRlContent.setVisibility(View.VISIBLE);
					mTabBar.setVisibility(View.VISIBLE);
					mLoader.setVisibility(View.GONE);

					// verify data
					mHasPhotos = result.photos != null && result.photos.size() > 0;
					mHasVideos = result.videos != null && result.videos.size() > 0;

					mPhotosTab.setEnabled(mHasPhotos);
					mVideosTab.setEnabled(mHasVideos);

					// create fragments
					mFragments.add(FragmentCreator.createArtistBiographyFragment(result));
					// Videos are added before photos; the photos branch in the tab listener
					// depends on this order.
					if (mHasVideos) {
						mFragments.add(FragmentCreator.createArtistVideosFragment(result));
					}
					if (mHasPhotos) {
						mFragments.add(FragmentCreator.createArtistPhotosFragment(result));
					}

					// show first fragment
					switchContentFragment(mFragments.get(0));
					// Marking biography as selected makes the listener ignore a repeated click on
					// it.
					toggleTab(mBiographyTab);
				}
			}
		}
	}


	/**
	 * Updates the top menu
	 */
	private void setTopMenu() {
		((MusicActivity) getActivity()).updateTopMenu(R.string.menu_artists_title, R.drawable.header_bar_yellow, R.drawable.header_bar_separator_yellow, new IAction() {

			@Override
			public View.OnClickListener getAction() {
				return new View.OnClickListener() {
					public void onClick(View v) {
						// The close action in the header pops this fragment off the back stack.
						getActivity().getSupportFragmentManager().popBackStack(); 
					} 
				};
			}

			@Override
			public int getDrawable() {
				return R.drawable.selector_header_close;
			}

			@Override
			public int getBackgroundDrawable() {
				return R.drawable.header_bar_yellow_rounded;
			}
		});

		((MusicActivity) getActivity()).setSideMenuSelection(SideMenuConstants.SIDE_MENU_ARTISTS_INDEX);
	}


	@Override
	public void onStart() {
		super.onStart();
		mTracker.hookOnStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// hookOnStart marks the start of the visit, and hookOnStop returns the elapsed time sent
		// here under the Artistas section.
		MusicAnalyticsFacade.sendViewDuration(mTracker, MusicAnalyticsFacade.Section.Artistas, mTracker.hookOnStop());
	}


	/**
	 * Swaps between fragments on the content area 
	 * @param newFragment The fragment to display
	 */
	private void switchContentFragment(Fragment newFragment) {

		FragmentManager fm = getChildFragmentManager();
		// Whether a child already sits in the content container decides between add and replace.
		Fragment fragment = fm.findFragmentById(R.id.artists_content);
		FragmentTransaction transaction = fm.beginTransaction();

		if (fragment == null) {
			Log.d(this, "Added fragment");
			transaction.add(R.id.artists_content, newFragment);

		} else {
			Log.d(this, "Replaced fragment");
			transaction.replace(R.id.artists_content, newFragment);
		}

		// commit schedules the transaction on the main thread rather than applying it at once.
		transaction.commit();
	}


	/**
	 * Toggles the selected tab
	 * @param newTab The current created tab
	 */
	private void toggleTab(View newTab) {

		// mSelectedTab is null only before the first toggle, so there is then nothing to deselect.
		if (mSelectedTab != null) {
			mSelectedTab.setSelected(false);
		}

		mSelectedTab = newTab;
		mSelectedTab.setSelected(true);
	}


	/**
	 * Shows a dialog displaying alternatives when it's clicked the share icon
	 */
	private void showShareDialog() {

		List<String> options = new ArrayList<String>();

		// Declared final so the dialog listener can read it when choosing what index 1 means.
		final boolean hasTwitter = ShareController.isTwitterShareAvailable(getActivity());

		options.add(getString(R.string.share_artist_facebook));
		if (hasTwitter) options.add(getString(R.string.share_artist_twitter));
		options.add(getString(R.string.share_artist_email));


		if (options.size() > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.share_artist_title);
			builder.setItems(options.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// which is the position in options: 0 is Facebook; 1 is Twitter when
					// available, else email; 2 exists only with Twitter.
					switch (which) {

					// Facebook
					case 0:
						// mArtist is set by a successful fetch, and the share button sits in a tab
						// bar that stays hidden until then.
						FacebookManager.getInstance(getActivity()).share(getActivity(), mArtist.name, mArtist.name, mArtist.link, mArtist.profilePhoto);
						MusicAnalyticsFacade.sendShare(mTracker, MusicAnalyticsFacade.Section.Artistas, mArtist.name);
						break;

					// Twitter; without it, this index is the email option
					case 1:
						if (hasTwitter) {
							ActivityUtils.startActivityOrWarn(getActivity(), ShareController.createTwitterShareIntent(getActivity(), mArtist), getActivity().getString(R.string.share_artist_failed));
							MusicAnalyticsFacade.sendShare(mTracker, MusicAnalyticsFacade.Section.Artistas, mArtist.name);
							// The break sits inside the if, so only the path without Twitter falls
							// through to the email case.
							break;
						}

					// Email
					case 2:
						ActivityUtils.startActivityOrWarn(getActivity(), ShareController.createEmailShareIntent(getActivity(), mArtist), getActivity().getString(R.string.share_artist_failed));
						MusicAnalyticsFacade.sendShare(mTracker, MusicAnalyticsFacade.Section.Artistas, mArtist.name);
						break;
					}
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	@Override
	public FragmentType getType() {
		// Reports this fragment's kind to callers working through the ReplaceableFragment
		// interface.
		return FragmentType.ARTIST_FRAGMENT;
	}


	public void cleanUp() {
		// Resets the screen to the biography tab; it needs mFragments filled by a successful
		// fetch.
		switchContentFragment(mFragments.get(0));
		toggleTab(mBiographyTab);
	}
}
