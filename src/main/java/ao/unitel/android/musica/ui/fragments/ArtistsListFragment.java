/*
 * Shows a pull-to-refresh grid of artists read from a content provider and keeps it in step with a
 * network fetch. onCreateView wires the views and starts the cached loader, and onLoadFinished
 * fills the adapter, switches between grid, retry button and spinner, and may start
 * FetchArtistsTask. When that task finishes it restarts LOADER_ARTISTS, so the same callback runs
 * again on fresh rows. If the arguments carry an artist name, the first non-empty load opens the
 * pager for it instead. While resumed, a receiver swaps fetched images into grid cells tagged with
 * their URL.
 */
package ao.unitel.android.musica.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import ao.unitel.android.musica.MusicApplication;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.config.constants.SideMenuConstants;
import ao.unitel.android.musica.database.controllers.ArtistsController;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.adapters.ArtistsListAdapter;
import ao.unitel.android.musica.utils.FragmentCreator;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

/**
 * Artist list screen.
 */
public class ArtistsListFragment extends Fragment implements
LoaderManager.LoaderCallbacks<Cursor>, ReplaceableFragment {
	
	/**
	 * Progress view; it stays visible until a load shows the grid or the retry button.
	 */
	private View mLoader;
	private Button mRetryButton;
	private PullToRefreshGridView mArtistsList;
	private ArtistsListAdapter mArtistsAdapter;
	/**
	 * A new receiver is built on every onResume, so onPause unregisters the one from the latest
	 * resume.
	 */
	private BroadcastReceiver mReceiver;
	private Tracker mTracker;
	
	/**
	 * The order matters: setUIComponents needs the views found by bindComponents, and setData runs
	 * last so the adapter exists before any loader result arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View fragmentContent = inflater.inflate(R.layout.fragment_artists_list, container, false);
		//bind components
		bindComponents(fragmentContent);
		//do ui configurations
		setUIComponents(fragmentContent);
		//set top menu
		setTopMenu();
		//do backend stuff
		setData();
		
		return fragmentContent;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while the fragment is resumed, paired with the
		// unregister in onPause.
		startBroadcastReceiver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopBroadcastReceiver();
	}
	
	private void bindComponents(View fragmentContent) {
		mArtistsList = (PullToRefreshGridView) fragmentContent.findViewById(R.id.pr_artists_list);
		mLoader = fragmentContent.findViewById(R.id.pb_progress);
		mRetryButton = (Button) fragmentContent.findViewById(R.id.bt_retry);
		
		mTracker = SapoAnalytics.getInstance(getActivity()).getDefaultTracker();
	}
	
	private void setUIComponents(View fragmentContent) {
		Context ctx = getActivity().getApplicationContext();
		// The adapter is kept in a field because item clicks and onLoadFinished both read and fill
		// it.
		mArtistsList.setAdapter(mArtistsAdapter = new ArtistsListAdapter(ctx));
		mArtistsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-to-refresh fetches from the network; the spinner is closed in
				// onLoadFinished once LOADER_ARTISTS reports data.
				new FetchArtistsTask().execute();			
			}
		});
		// The pager gets the clicked name plus the whole artist list, so it can page across every
		// artist.
		mArtistsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//launch artist fragment
				((MusicActivity)getActivity()).switchMainFragment(
						FragmentCreator.createArtistsPagerFragment(mArtistsAdapter.getItem(position).name, mArtistsAdapter.getArtists()), true);
			}
		});
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spinner on and button off before fetching; the LOADER_ARTISTS result then hides
				// the spinner or brings the button back.
				mLoader.setVisibility(View.VISIBLE);
				mRetryButton.setVisibility(View.GONE);
				new FetchArtistsTask().execute();
			}
		});
		
		fragmentContent.findViewById(R.id.rl_content).setOnTouchListener(AppConstants.TOUCH_PROPAGATION_PREVENTER);
	}
	
	private void setTopMenu() {
		//set top bar
		((MusicActivity)getActivity()).updateTopMenu(R.string.menu_artists_title, 
				R.drawable.header_bar_yellow, R.drawable.header_bar_separator_yellow, null);
		// side menu entry of the artists section
		((MusicActivity)getActivity()).setSideMenuSelection(SideMenuConstants.SIDE_MENU_ARTISTS_INDEX);
	}
	
	/**
	 * Only the cached loader starts here; whether to hit the network is decided in onLoadFinished.
	 */
	private void setData() {
		// first load of the cached artists
		getLoaderManager().initLoader(AppConstants.LOADER_CACHED_ARTISTS, null, this);
	}
	
	//broadcast stuff
	
	private void startBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_IMAGE_FETCHED);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				Log.d(this, "action=" + intent.getAction());
				final Activity activity = getActivity();
				if(activity != null) {
					if(intent.getAction().equals(AppConstants.ACTION_IMAGE_FETCHED)) {
						final String imageFetched = intent.getStringExtra(AppConstants.EXTRA_IMAGE);
						// Grid image views are tagged with their image URL, so findViewWithTag
						// finds a cell still waiting for this image.
						GridView grid = (GridView)mArtistsList.getRefreshableView();
						ImageView temp = (ImageView)grid.findViewWithTag(imageFetched);
						// Views are updated only when the bitmap is already in the image cache; a
						// null bitmap leaves the tagged views untouched.
						final Bitmap pic = MusicApplication.getImageManager(context).getImageCached(imageFetched);
						Log.d(this, "image url=" + imageFetched + ";cached=" + pic);
						// onReceive runs on the main thread, so runOnUiThread runs the Runnable at
						// once; clearing the tag there lets the next lookup find another cell with
						// the same URL and ends the loop.
						while(temp != null && pic != null) {
							Log.d(this, "found image " + imageFetched);
							final ImageView iv = temp;
							activity.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									iv.setImageBitmap(pic);
									iv.setTag("");
								}
							});
							temp = (ImageView)grid.findViewWithTag(imageFetched);;
						}
					}
				}
			}
		};
		getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
	}
	
	private void stopBroadcastReceiver() {
		// Unregisters on the application context, the same context used for registration.
		getActivity().getApplicationContext().unregisterReceiver(mReceiver);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(this, "onCreateLoader id=" + id);
		CursorLoader loader = null;
		// Both artist loaders run the same query sorted by name; any other id yields null.
		switch(id) {
		case AppConstants.LOADER_ARTISTS:
		case AppConstants.LOADER_CACHED_ARTISTS:
			loader = new CursorLoader(getActivity(), DataBaseProvider.ARTISTS_URI, 
					ArtistsController.LIST_ARTISTS_COLUMNS, null, null, "artists_name ASC");
			break;
		}
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor dataLoaded) {
		Log.d(this, "onLoadFinished id=" + loader.getId());
		switch(loader.getId()) {
		case AppConstants.LOADER_ARTISTS:
		case AppConstants.LOADER_CACHED_ARTISTS:
			// The selected artist is consumed once, so a later reload of LOADER_ARTISTS does not
			// open the artist again. The fragment must be created with an arguments bundle.
			String selectedArtist = getArguments().getString(AppConstants.EXTRA_ARTIST_NAME);
			getArguments().remove(AppConstants.EXTRA_ARTIST_NAME);
			List<Artist> artists = ArtistsController.getArtists(dataLoaded);
			Log.d(this, "size=" + artists.size());
			// An empty cached load changes no views, so the spinner stays up while the fetch below
			// runs. For example, with an empty cache the cached loader gives 0 rows and a fetch
			// starts; on success LOADER_ARTISTS returns rows and the grid is shown, and if it
			// still returns 0 the retry button appears.
			if(!artists.isEmpty()) {
				mArtistsAdapter.setData(artists);
				if(TextUtils.isEmpty(selectedArtist)) {
					mArtistsList.onRefreshComplete();
					mArtistsList.setVisibility(View.VISIBLE);
					mArtistsList.getRefreshableView().setVisibility(View.VISIBLE);
					mRetryButton.setVisibility(View.GONE);
					mLoader.setVisibility(View.GONE);
				} else {//auto exhibition
					// The switch is posted through DisplayArtistTask, so it runs in a later
					// main-thread step rather than inside this loader callback.
					new DisplayArtistTask(selectedArtist).execute();
				}
			} else if(loader.getId() == AppConstants.LOADER_ARTISTS) {
				mArtistsList.setVisibility(View.GONE);
				mRetryButton.setVisibility(View.VISIBLE);
				mLoader.setVisibility(View.GONE);
			}
			// A fetch runs when the cache is empty on the first load, or once per isFirstTime even
			// if the cache has data. The flag is cleared before the fetch, so the LOADER_ARTISTS
			// result of that fetch cannot start another.
			if((TextUtils.isEmpty(selectedArtist)) && 
					((loader.getId() == AppConstants.LOADER_CACHED_ARTISTS && artists.isEmpty()) || ArtistsController.isFirstTime())) {
				Log.d(this, "there are no cached artists, fetching again");
				ArtistsController.setFirstTime(false);
				new FetchArtistsTask().execute();
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(this, "onLoaderReset");
	}
	
	@Override
	public FragmentType getType() {
		return FragmentType.ARTISTS_LIST_FRAGMENT;
	}
	
	/**
	 * doInBackground does nothing; the task only defers the fragment switch to onPostExecute on
	 * the main thread.
	 */
	private class DisplayArtistTask extends AsyncTask<Void, Void, Void> {
		private String mArtist;
		
		public DisplayArtistTask(String artistName) {
			mArtist = artistName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			((MusicActivity)getActivity()).switchMainFragment(
					FragmentCreator.createArtistsPagerFragment(mArtist, mArtistsAdapter.getArtists()), true);
		}
	}
	
	/**
	 * Runs ArtistsController.updateArtists off the main thread and reports its Boolean result to
	 * onPostExecute.
	 */
	private class FetchArtistsTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return ArtistsController.updateArtists(getActivity());
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			View view = getView();
			Activity activity = getActivity();
			// The fetch can outlive the fragment; the loader restart and the error UI need an
			// attached fragment with a view and an activity.
			if(view != null && activity != null && isAdded()) {
				// reload after a refresh
				getLoaderManager().restartLoader(AppConstants.LOADER_ARTISTS, null, ArtistsListFragment.this);
				if(!success) {
					// A failed fetch with a connection shows a toast; with no connection the
					// activity shows its network dialog.
					if(NetworkUtilities.checkNetworkConnection(getActivity())) {
						Toast.makeText(activity, R.string.artists_list_fetch_failed, Toast.LENGTH_SHORT).show();
					} else {
						((MusicActivity)getActivity()).showNetworkDialog();
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mTracker.hookOnStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The value returned by hookOnStop, paired with hookOnStart in onStart, is sent as the
		// view duration for the Artistas section.
		MusicAnalyticsFacade.sendViewDuration(mTracker, MusicAnalyticsFacade.Section.Artistas, mTracker.hookOnStop());
	}
}
