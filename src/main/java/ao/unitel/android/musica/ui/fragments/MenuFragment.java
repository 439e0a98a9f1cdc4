/*
 * Runs the home screen's three highlight tiles (video clips, artists, interviews). Each tile shows
 * one record picked at random from the local provider, then swaps it for another random record
 * after a random delay. onCreateView starts one FetchHighlightTask per tile. The task refreshes
 * that tile's data from its controller on the first run only, then restarts the loader whose id is
 * the tile's constant. onLoadFinished fills the tile, stores the picked item in the mCurrent*
 * fields that menuClickListener reads, and calls startLoop. startLoop posts a delayed message that
 * UpdateMessageHandler turns back into a loader restart, so the cycle repeats until onDestroyView
 * drops the pending messages.
 */
package ao.unitel.android.musica.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.config.constants.SideMenuConstants;
import ao.unitel.android.musica.config.constants.UIConstants;
import ao.unitel.android.musica.database.DBHelper;
import ao.unitel.android.musica.database.controllers.ArtistsController;
import ao.unitel.android.musica.database.controllers.VideosController;
import ao.unitel.android.musica.model.Video;
import ao.unitel.android.musica.providers.DataBaseProvider;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.utils.FragmentCreator;
import ao.unitel.android.musica.utils.IntentCreator;

import java.util.Random;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

/**
 * Responsible for the application's main menu.
 *
 */
public class MenuFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ReplaceableFragment {

    /**
     * Shared by every instance and used only to draw reload delays; the row itself is picked by
     * the SQL RANDOM() ordering in onCreateLoader.
     */
    private static final Random RANDOM = new Random();

    /**
     * The clip currently shown on the video clips tile, kept for the click listener. These fields
     * stay null until a load finishes while the activity is attached, and while mCurrentVideo is
     * empty a click opens the clip list instead of the player.
     */
    private String mCurrentVideo;
    private String mCurrentVideoArtist;
    private String mCurrentVideoName;
    private String mCurrentVideoThumb;
    /**
     * Same role as the clip fields above, for the interviews tile.
     */
    private String mCurrentInterview;
    private String mCurrentInterviewArtist;
    private String mCurrentInterviewName;
    private String mCurrentInterviewThumb;
    /**
     * Name of the highlighted artist, passed to the artist list so it opens on that artist; null
     * or empty opens the list with no preselection.
     */
    private String mCurrentArtist;

    /**
     * Exists only between onCreateView and onDestroyView. It is built on the main thread, so its
     * delayed messages are handled there, where loaders and views may be touched.
     */
    private UpdateMessageHandler mUpdateHandler;

    /**
     * Set in setUIComponents during onCreateView, which the fragment lifecycle runs before
     * onStart, onStop and any click that reads it.
     */
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View fragmentContent = inflater.inflate(R.layout.fragment_menu, container, false);

        // Must exist before setData starts the tasks, because each load they trigger ends in
        // startLoop, which posts to this handler.
        mUpdateHandler = new UpdateMessageHandler();

        setUIComponents(fragmentContent);
        setTopMenu();
        setData();

        return fragmentContent;
    }

    private void setUIComponents(final View fragmentContent) {
        // Taking the tracker here lets the click listener and onStart/onStop use it without
        // looking it up again.
        mTracker = SapoAnalytics.getInstance(getActivity()).getDefaultTracker();

        // configure click listeners
        fragmentContent.findViewById(R.id.rl_videoclips).setOnClickListener(menuClickListener);
        // All three tiles share one listener, which tells them apart by view id.
        fragmentContent.findViewById(R.id.rl_artists).setOnClickListener(menuClickListener);
        fragmentContent.findViewById(R.id.rl_interviews).setOnClickListener(menuClickListener);
    }

    /**
     * Sets the default components on the top menu.
     */
    private void setTopMenu() {
        ((MusicActivity) getActivity()).updateTopMenu(R.string.menu_home_title, R.drawable.header_bar_blue, R.drawable.header_bar_separator_blue, null);
        ((MusicActivity) getActivity()).setSideMenuSelection(SideMenuConstants.SIDE_MENU_HOME_INDEX);

    }

    /**
     * The highlight loader ids serve as task argument, loader id and handler message code alike.
     */
    private void setData() {
        // Each task gets a single id, and the same id later names the loader and the handler
        // message for that tile.
        new FetchHighlightTask().execute(AppConstants.LOADER_VIDEOCLIPS_HIGHLIGHT);
        new FetchHighlightTask().execute(AppConstants.LOADER_INTERVIEWS_HIGHLIGHT);
        new FetchHighlightTask().execute(AppConstants.LOADER_ARTISTS_HIGHLIGHT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(this, "OnDestroyView");
        // remove pending messages
        mUpdateHandler.removeCallbacksAndMessages(null);
        mUpdateHandler = null;
    }

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tile either plays its highlighted item or, when nothing has loaded yet, opens
            // the full section. Section openings here pass true to switchMainFragment, while the
            // side menu passes false.
            switch(v.getId()) {
                case R.id.rl_videoclips:
                    // Empty means no clip has been stored yet, for example when the videos table
                    // returned no row, so the whole clip list is shown instead.
                    if(TextUtils.isEmpty(mCurrentVideo)) {
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createVideosFragment(Video.VIDEO_CLIP), true);
                    } else {
                        // Plays the exact clip on screen, using the values onLoadFinished stored,
                        // and tags the click with the Destaques section and the clip's artist.
                        getActivity().startActivity(IntentCreator.createVideoPlayerActivity(getActivity(), mCurrentVideo, mCurrentVideoArtist, mCurrentVideoName, MusicAnalyticsFacade.Section.Destaques, mCurrentVideoThumb));
                        MusicAnalyticsFacade.sendClickVideo(mTracker, MusicAnalyticsFacade.Section.Destaques, mCurrentVideoArtist);
                    }
                    break;
                case R.id.rl_artists:
                    // Both branches open the artist list. They differ only in whether the
                    // highlighted name is passed for preselection.
                    if(TextUtils.isEmpty(mCurrentArtist)) {
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createArtistsListFragment(null), true);
                    } else {
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createArtistsListFragment(mCurrentArtist), true);
                    }
                    break;
                case R.id.rl_interviews:
                    // Mirrors the video clips case, using the interview fields and the interview
                    // video type.
                    if(TextUtils.isEmpty(mCurrentInterview)) {
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createVideosFragment(Video.VIDEO_INTERVIEW), true);
                    } else {
                        getActivity().startActivity(IntentCreator.createVideoPlayerActivity(getActivity(), mCurrentInterview, mCurrentInterviewArtist, mCurrentInterviewName, MusicAnalyticsFacade.Section.Destaques, mCurrentInterviewThumb));
                        MusicAnalyticsFacade.sendClickVideo(mTracker, MusicAnalyticsFacade.Section.Destaques, mCurrentInterviewArtist);
                    }

                    break;
            }
        }
    };

    /**
     * Schedules the next reload of one tile after HIGHLIGHT_MIN_TIME up to HIGHLIGHT_MAX_TIME ms,
     * the upper bound excluded. Each tile draws its own delay, so the tiles change at different
     * moments.
     */
    private void startLoop(int what) {
        // nextInt(max - min) yields 0 to max - min - 1, and min is then added. With, say, 5000 and
        // 10000 the delay falls between 5000 and 9999 ms. nextInt throws IllegalArgumentException
        // unless HIGHLIGHT_MAX_TIME is greater than HIGHLIGHT_MIN_TIME.
        mUpdateHandler.sendEmptyMessageDelayed(what, RANDOM.nextInt(UIConstants.HIGHLIGHT_MAX_TIME - UIConstants.HIGHLIGHT_MIN_TIME)
                + UIConstants.HIGHLIGHT_MIN_TIME);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the timing that hookOnStop ends. onStop reports that elapsed time as the view
        // duration of the Destaques section.
        mTracker.hookOnStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        long time = mTracker.hookOnStop();
        MusicAnalyticsFacade.sendViewDuration(mTracker, MusicAnalyticsFacade.Section.Destaques, time);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(this, "onCreateLoader id=" + id);
        // An id other than the three highlight ids leaves this null, so no loader is created.
        CursorLoader loader = null;
        switch (id) {
            case AppConstants.LOADER_VIDEOCLIPS_HIGHLIGHT:
                // Filters the videos by the video_interview column, with Video.VIDEO_CLIP as the
                // value. The sort string combines RANDOM() with LIMIT 1, so the query yields at
                // most one row in random order.
                loader = new CursorLoader(getActivity(),
                        DataBaseProvider.VIDEOS_URI,
                        new String[] {
                                DBHelper.COLUMN_VIDEOS_AUTHOR,
                                DBHelper.COLUMN_VIDEOS_TITLE,
                                DBHelper.COLUMN_VIDEOS_THUMB,
                                DBHelper.COLUMN_VIDEOS_VIDEO,
                        },
                        "video_interview = ? ",
                        new String[] {
                                String.valueOf(Video.VIDEO_CLIP),
                        },
                        "RANDOM() ASC LIMIT 1");
                break;
            case AppConstants.LOADER_INTERVIEWS_HIGHLIGHT:
                // The same query as the clip loader, with Video.VIDEO_INTERVIEW as the filter
                // value.
                loader = new CursorLoader(getActivity(),
                        DataBaseProvider.VIDEOS_URI,
                        new String[] {
                                DBHelper.COLUMN_VIDEOS_AUTHOR,
                                DBHelper.COLUMN_VIDEOS_TITLE,
                                DBHelper.COLUMN_VIDEOS_THUMB,
                                DBHelper.COLUMN_VIDEOS_VIDEO,
                        },
                        "video_interview = ? ",
                        new String[] {
                                String.valueOf(Video.VIDEO_INTERVIEW),
                        },
                        "RANDOM() ASC LIMIT 1");
                break;
            case AppConstants.LOADER_ARTISTS_HIGHLIGHT:
                // Artists have no type filter. Any row can be picked, and only the name and
                // profile photo are read.
                loader = new CursorLoader(getActivity(),
                        DataBaseProvider.ARTISTS_URI,
                        new String[] {
                                DBHelper.COLUMN_ARTISTS_NAME,
                                DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO,
                        },
                        null,
                        null,
                        "RANDOM() ASC LIMIT 1");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor dataLoaded) {
        Log.d(this, "onLoadFinished id=" + loader.getId());
        Animation slideIn;
        Animation slideOut;

        // A null cursor, or one with no row (an empty table), only logs a warning. startLoop is
        // not reached, so that tile stops cycling and keeps what it last showed.
        if(dataLoaded != null && dataLoaded.moveToFirst()) {
            // This is null once the fragment is detached. Values are still read, but nothing is
            // stored and no new reload is scheduled.
            final Activity activity = getActivity();
            String artist = null;
            String song = null;
            String thumb = null;
            String video = null;

            switch(loader.getId()) {
                case AppConstants.LOADER_VIDEOCLIPS_HIGHLIGHT:
                    // Columns are found by name, so the projection in onCreateLoader must include
                    // each one read here.
                    artist = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_AUTHOR));
                    song = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_TITLE));
                    thumb = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_THUMB));
                    video = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_VIDEO));

                    if(activity != null) {
                        // Stored together with the view update, so a click always opens the item
                        // the tile is showing.
                        mCurrentVideo = video;
                        mCurrentVideoArtist = artist;
                        mCurrentVideoName = song;
                        mCurrentVideoThumb = thumb;

                        ((TextView) activity.findViewById(R.id.tv_videoclips_song)).setText(song);
                        ((TextView) activity.findViewById(R.id.tv_videoclips_author)).setText(artist);
                        final AsyncImageView videoclipsThumbnail = ((AsyncImageView) activity.findViewById(R.id.iv_videoclips_thumbnail));
                        // Clears the previous image before the new thumbnail URI is set.
                        videoclipsThumbnail.setImageDrawable(null);
                        videoclipsThumbnail.setImageURI(Uri.parse(thumb));

                        View content = activity.findViewById(R.id.rl_videoclips_content);
                        // Only the first successful load finds the content GONE. It reveals the
                        // content and slides it in from the right while the placeholder slides out
                        // to the left. Later reloads find it visible and only swap the text and
                        // image.
                        if(content.getVisibility() == View.GONE) {
                            content.setVisibility(View.VISIBLE);

                            slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                            slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
                            slideIn.setDuration(AppConstants.ANIMATION_DURATION);
                            slideOut.setDuration(AppConstants.ANIMATION_DURATION);

                            activity.findViewById(R.id.rl_videoclips_content).startAnimation(slideIn);
                            activity.findViewById(R.id.tv_videoclips_placeholder).startAnimation(slideOut);
                        }
                        // The next reload is scheduled only after a successful fill. Each pass
                        // through here therefore queues exactly one message for this tile.
                        startLoop(AppConstants.LOADER_VIDEOCLIPS_HIGHLIGHT);

                    }
                    break;
                case AppConstants.LOADER_ARTISTS_HIGHLIGHT:

                    artist = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_ARTISTS_NAME));
                    thumb = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_ARTISTS_PROFILE_PHOTO));

                    Log.d(this, "artists loaded artist=" + artist + ";thumb=" + thumb);

                    if(activity != null) {
                        // Only the name is kept, because a click hands it to the artist list
                        // rather than to a player.
                        mCurrentArtist = artist;
                        AsyncImageView artistThumbnail = ((AsyncImageView) activity.findViewById(R.id.iv_artists_thumbnail));
                        View content = activity.findViewById(R.id.rl_artists_content);
                        ((TextView) activity.findViewById(R.id.tv_artists_author)).setText(artist);

                        artistThumbnail.setImageDrawable(null);
                        artistThumbnail.setImageURI(Uri.parse(thumb));

                        if(content.getVisibility() == View.GONE) {
                            content.setVisibility(View.VISIBLE);
                            slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                            slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
                            slideIn.setDuration(AppConstants.ANIMATION_DURATION);
                            slideOut.setDuration(AppConstants.ANIMATION_DURATION);


                            activity.findViewById(R.id.rl_artists_content).startAnimation(slideIn);
                            activity.findViewById(R.id.tv_artists_placeholder).startAnimation(slideOut);
                        }

                        startLoop(AppConstants.LOADER_ARTISTS_HIGHLIGHT);
                    }
                    break;
                case AppConstants.LOADER_INTERVIEWS_HIGHLIGHT:

                    artist = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_AUTHOR));
                    song = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_TITLE));
                    thumb = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_THUMB));
                    video = dataLoaded.getString(dataLoaded.getColumnIndex(DBHelper.COLUMN_VIDEOS_VIDEO));
                    Log.d(this, "interviews loaded artist=" + artist + ";song=" + song + ";thumb=" + thumb);

                    if(activity != null) {
                        // Unlike the clip tile, the title view shows the artist. The interview
                        // title is kept only to be passed to the player.
                        mCurrentInterview = video;
                        mCurrentInterviewArtist = artist;
                        mCurrentInterviewName = song;
                        mCurrentInterviewThumb = thumb;
                        ((TextView) activity.findViewById(R.id.tv_interviews_title)).setText(artist);
                        // setup interview widget
                        AsyncImageView interviewsThumbnail = ((AsyncImageView) activity.findViewById(R.id.iv_interviews_thumbnail));
                        interviewsThumbnail.setImageDrawable(null);
                        interviewsThumbnail.setImageURI(Uri.parse(thumb));

                        View content = activity.findViewById(R.id.rl_interviews_content);
                        if(content.getVisibility() == View.GONE) {
                            content.setVisibility(View.VISIBLE);

                            // The interview tile animates the other way round from the other two:
                            // content comes in from the left and the placeholder leaves to the
                            // right.
                            slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
                            slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                            slideIn.setDuration(AppConstants.ANIMATION_DURATION);
                            slideOut.setDuration(AppConstants.ANIMATION_DURATION);

                            activity.findViewById(R.id.rl_interviews_content).startAnimation(slideIn);
                            activity.findViewById(R.id.tv_interviews_placeholder).startAnimation(slideOut);
                        }
                        startLoop(AppConstants.LOADER_INTERVIEWS_HIGHLIGHT);
                    }
                    break;
            }

        } else {
            // No reload is scheduled from this path.
            Log.w(this, "invalid loaded cursor " + dataLoaded);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing here holds the cursor beyond onLoadFinished, so there is nothing to release on
        // reset.
        Log.d(this, "onLoaderReset");
    }

    /**
     * Runs before a tile's first load. On the first run for a type it pulls that type's data
     * through its controller, then hands over to the loader with the same id.
     */
    private class FetchHighlightTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes fields set in the
         * background visible to onPostExecute.
         */
        private int mResourceType;

        @Override
        protected Boolean doInBackground(Integer... resourceType) {

            // reload model
            Log.d(this, "Reloading " + resourceType[0]);
            // Read off the main thread. If it is null because the fragment is detached, the update
            // is skipped and false is returned.
            final Activity activity = getActivity();
            mResourceType = resourceType[0];

            if(activity != null) {
                switch(mResourceType) {
                    case AppConstants.LOADER_VIDEOCLIPS_HIGHLIGHT:
                        // The flag is cleared before the update runs. Later tasks for clips
                        // therefore skip the update even when this one returns false.
                        if(VideosController.isFirstTime(Video.VIDEO_CLIP)) {
                            VideosController.setFirstTime(Video.VIDEO_CLIP, false);
                            return VideosController.updateVideoclips(activity);
                        }
                        break;
                    case AppConstants.LOADER_INTERVIEWS_HIGHLIGHT:
                        if(VideosController.isFirstTime(Video.VIDEO_INTERVIEW)) {
                            VideosController.setFirstTime(Video.VIDEO_INTERVIEW, false);
                            return VideosController.updateInterviews(activity);
                        }
                        break;
                    case AppConstants.LOADER_ARTISTS_HIGHLIGHT:
                        if(ArtistsController.isFirstTime()) {
                            ArtistsController.setFirstTime(false);
                            return ArtistsController.updateArtists(activity);
                        }

                        break;
                }
            }
            // Also the result when the update had already run, so false does not by itself mean a
            // failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            final Activity activity = getActivity();
            // getLoaderManager needs the fragment to be attached. A task finishing after the user
            // has left does nothing.
            if(activity != null && isAdded()) {
                getLoaderManager().restartLoader(mResourceType, null, MenuFragment.this);
            }
        }
    }

    @Override
    public FragmentType getType() {
        return FragmentType.MENU_FRAGMENT;
    }

    /**
     * Turns each delayed message into a restart of the loader whose id equals the message code.
     * Other codes are ignored, and nothing happens once the fragment is detached.
     */
    private class UpdateMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(this, "handleMessage what=" + msg.what + " state=" + isAdded() + " resumed " + isResumed());

            // This repeats the attachment check from FetchHighlightTask.onPostExecute, because a
            // message can arrive after the fragment has left its activity.
            if(getActivity() != null && isAdded()) {
                switch(msg.what) {
                    case AppConstants.LOADER_VIDEOCLIPS_HIGHLIGHT:
                        getLoaderManager().restartLoader(msg.what, null, MenuFragment.this);
                        break;
                    case AppConstants.LOADER_INTERVIEWS_HIGHLIGHT:
                        getLoaderManager().restartLoader(msg.what, null, MenuFragment.this);
                        break;
                    case AppConstants.LOADER_ARTISTS_HIGHLIGHT:
                        getLoaderManager().restartLoader(msg.what, null, MenuFragment.this);
                        break;
                }
            }
        }

    }
}
