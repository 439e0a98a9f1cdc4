package ao.unitel.android.musica.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.config.constants.SideMenuConstants;
import ao.unitel.android.musica.database.controllers.VideosController;
import ao.unitel.android.musica.model.Video;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.adapters.VideosListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

/**
 * The fragment that represents a list of videos.
 * The same fragment is used both for the videoclips and the interviews, even
 * though they are represented by different database entries, because their
 * data is essentially the same.
 */
public class VideosListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		ReplaceableFragment
{
	private PullToRefreshListView mVideoList;
	private VideosListAdapter mVideoAdapter;
	private View mLoader;
	private Button mRetryButton;
	private Tracker mTracker;
	/**
	 * 1 means videoclips, and any other value is treated as interviews by setTopMenu, getType,
	 * onStop and FetchVideosTask. The value is also matched against the video_interview column.
	 */
	private int mVideosType; // type of videos this fragment holds
	
	/*
	 * An empty constructor must exist for this fragment to make it possible to
	 * save and restore instance
	 */
	public VideosListFragment() {}

	/**
	 * Sets mVideosType until onCreate reads it again from the "videos_type" argument, which
	 * FragmentCreator sets and which survives a recreation through the empty constructor.
	 */
	public VideosListFragment(int videosType) {
		// save the type of videos this fragment will use
		mVideosType = videosType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideosType = getArguments().getInt("videos_type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the layout
		View fragmentContent = inflater.inflate(R.layout.fragment_videos_list, container, false);

		// bind the components
		bindComponents(fragmentContent);

		// set the appropriate UI components
		setUIComponents(fragmentContent);

		// setup the top menu
		setTopMenu();

		// set some set of data so that the user has immediate feedback
		setData();

		return fragmentContent;
	}

	/*
	 * Get unique views from the layout
	 */
	private void bindComponents(View fragmentContent) {
		mVideoList = (PullToRefreshListView) fragmentContent.findViewById(R.id.pr_videos_list);
		mLoader = fragmentContent.findViewById(R.id.pb_progress);
		mRetryButton = (Button) fragmentContent.findViewById(R.id.bt_retry);
		// Bound in onCreateView so the tracker exists before onStart hooks it.
		mTracker = SapoAnalytics.getInstance(getActivity()).getDefaultTracker();
	}

	/*
	 * Set initial values for the UI components
	 */
	private void setUIComponents(View fragmentContent) {

		// The adapter is kept in a field so onLoadFinished can hand it new data.
		mVideoList.setAdapter(mVideoAdapter = new VideosListAdapter(getActivity(), mVideosType,
                mTracker));
		mVideoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// fetch and update videos
                new FetchVideosTask().execute(mVideosType);
			}
		});

		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show progress and hide retry while the fetch runs. The LOADER_VIDEOS reload after
				// the fetch sets both views again.
				mLoader.setVisibility(View.VISIBLE);
				mRetryButton.setVisibility(View.GONE);
				// fetch and update videos
                new FetchVideosTask().execute(mVideosType);
			}
		});

		// prevent the touch events to propagate
		fragmentContent.findViewById(R.id.rl_content).setOnTouchListener(AppConstants.TOUCH_PROPAGATION_PREVENTER);
	}

	/*
	 * Update the top menu
	 */
	private void setTopMenu() {
        // Videoclips select side menu entry 1; every other type selects entry 3.
        if (mVideosType == Video.VIDEO_CLIP) {
            ((MusicActivity)getActivity()).updateTopMenu(R.string.menu_videoclips_title,
                    R.drawable.header_bar_purple, R.drawable.header_bar_separator_purple, null);
            ((MusicActivity)getActivity()).setSideMenuSelection(SideMenuConstants.SIDE_MENU_VIDEOCLIPS_INDEX);
        } else {
            ((MusicActivity)getActivity()).updateTopMenu(R.string.menu_interviews_title,
                    R.drawable.header_bar_orange, R.drawable.header_bar_separator_orange, null);
            ((MusicActivity)getActivity()).setSideMenuSelection(SideMenuConstants.SIDE_MENU_INTERVIEWS_INDEX);
        }

	}

    /*
	 * Use the last cached data to display in the UI
	 */
	private void setData() {
		// initialize a loader for the videos
		getLoaderManager().initLoader(AppConstants.LOADER_CACHED_VIDEOS, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) { 
		Log.d(this, "onCreateLoader id="+id);

		// prepare the loader to use
		CursorLoader videoLoader = null;
		// LOADER_CACHED_VIDEOS is the initial load from the cache and LOADER_VIDEOS the reload after
		// a fetch. Both build the same query; any other id returns null.
		switch (id)
		{	
			case AppConstants.LOADER_VIDEOS:
			case AppConstants.LOADER_CACHED_VIDEOS:
                // newest videos first, limited in number
                String sortOrder = "video_published DESC LIMIT " + AppConstants.MAX_VIDEOS;

				// LIMIT is appended to the sort order, so at most MAX_VIDEOS rows come back, newest
				// video_published first.
				videoLoader = new CursorLoader(getActivity(), 
                        DataBaseProvider.VIDEOS_URI,
						null,
                        "video_interview = ? ",
                        new String[]{String.valueOf(mVideosType)},
						sortOrder);
		}

		return videoLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
		Log.d(this, "onLoadFinished");

		// take the action related with the loader id
		switch (loader.getId())
		{
			case AppConstants.LOADER_VIDEOS:
			case AppConstants.LOADER_CACHED_VIDEOS:
				// get the videos
                List<Video> videos = VideosController.getVideos(dataCursor);
				
				// When there are videos, both loader ids show the list and hide the progress view
				// and the retry button.
				if(!videos.isEmpty()) {
					// update the list and set the appropriate visibility to list and button
					mVideoAdapter.setData(videos);
					mVideoList.onRefreshComplete();
					// always keep the listview visible
					mVideoList.setVisibility(View.VISIBLE);
					mVideoList.getRefreshableView().setVisibility(View.VISIBLE);
					mRetryButton.setVisibility(View.GONE);
					mLoader.setVisibility(View.GONE);
				} 
				// if there is still no stored data after a fetch
				else if(loader.getId() == AppConstants.LOADER_VIDEOS) {
					// hide the list and set the retry button visibility to visible
					mVideoList.setVisibility(View.GONE);
					// Only an empty reload after a fetch offers retry. An empty initial load keeps
					// the progress view, because the fetch below starts.
					mRetryButton.setVisibility(View.VISIBLE);
					mLoader.setVisibility(View.GONE);
				}

				// if the initial load found no videos, or this is the first time, we must download again
				if((loader.getId() == AppConstants.LOADER_CACHED_VIDEOS && videos.isEmpty())
                        || VideosController.isFirstTime(mVideosType))
                {
					// The flag is cleared before fetching. As a result, the LOADER_VIDEOS reload that
					// follows does not start another fetch, even when the fetch stored nothing.
					Log.d(this, "there are no cached videos, fetching again");
                    // protect the video loading in case the network is not available
                    VideosController.setFirstTime(mVideosType, false);
                    // fetch and update videos
                    new FetchVideosTask().execute(mVideosType);
				}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(this, "onLoaderReset");
	}

    @Override
    public FragmentType getType()
    {
        // Same type rule as elsewhere: 1 is videoclips, anything else is interviews.
        return mVideosType == Video.VIDEO_CLIP ? FragmentType.VIDEOCLIPS_FRAGMENT
                : FragmentType.INTERVIEWS_FRAGMENT;
    }

    /**
     * Runs the update off the UI thread. True means the update reported success.
     */
    private class FetchVideosTask extends AsyncTask<Integer, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Integer... videoType)
		{
            // Only the first argument is read. 1 updates videoclips; anything else updates
            // interviews.
            return videoType[0] == Video.VIDEO_CLIP
                    ? VideosController.updateVideoclips(getActivity())
                    : VideosController.updateInterviews(getActivity());
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			// refresh the UI if the user hasn't destroyed the app
			View videoFragmentView = getView();
			Activity activity = getActivity();
			// The task can finish after the fragment was detached or its view destroyed. Loader
			// and UI work is skipped then. LOADER_VIDEOS is restarted on success and on failure, so
			// an empty cache ends on the retry button.
			if (videoFragmentView != null && activity != null && isAdded())
			{			
				// update the videos immediately
				getLoaderManager().restartLoader(AppConstants.LOADER_VIDEOS, null,
						VideosListFragment.this);

				// if the videos were not fetched, notify the user
				if (!success)
				{
					// if there is internet, there must be some other problem
					if (NetworkUtilities.checkNetworkConnection(getActivity()))
					{
						// A connection exists, so the failure is reported as a fetch error instead
						// of showing the network dialog.
						Toast.makeText(activity,
								R.string.videoclips_list_fetch_failed, Toast.LENGTH_SHORT)
								.show();
					}
					// otherwise it was caused by lack of internet connection
					else
					{
						((MusicActivity)getActivity()).showNetworkDialog();
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// hook tracker onStart method
		mTracker.hookOnStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The analytics section follows the same rule: 1 is videoclips, anything else is
		// interviews.
		if(mVideosType == Video.VIDEO_CLIP) {
			MusicAnalyticsFacade.sendViewDuration(mTracker, MusicAnalyticsFacade.Section.Videoclipes,
					mTracker.hookOnStop());
		} else { // interviews
			MusicAnalyticsFacade.sendViewDuration(mTracker, MusicAnalyticsFacade.Section.Entrevistas,
					mTracker.hookOnStop());
		}
	}
}
