/*
 * Lists an artist's videos as rows with author, title, duration, a preview image and share buttons
 * for Facebook, Twitter and email. Each row owns one click listener made when the row is inflated
 * and pointed at the current video on every bind, so recycled rows act on whatever video they now
 * show. Touching any of the four buttons first calls disallowEvent on the host, which must be a
 * MusicActivity. Clicks dispatch on view id to start the player or a share, then send a matching
 * analytics event through the tracker fetched in the constructor.
 */
package ao.unitel.android.musica.ui.adapters;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.database.controllers.ShareController;
import ao.unitel.android.musica.model.ArtistVideo;
import ao.unitel.android.musica.social.facebook.FacebookManager;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.utils.ActivityUtils;
import ao.unitel.android.musica.utils.DateUtils;
import ao.unitel.android.musica.utils.IntentCreator;

import java.util.List;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

public class ArtistsVideosListAdapter extends BaseAdapter {

    private View.OnTouchListener mDisallowSideScroll = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ((MusicActivity) mActivity).disallowEvent();

            return false;
        }
    };

    private LayoutInflater mInflater;

    private List<ArtistVideo> mVideos;

    private Activity mActivity;

    private Tracker mTracker;

    public ArtistsVideosListAdapter(List<ArtistVideo> videos, Activity activity) {
        mInflater = LayoutInflater.from(activity);

        mVideos = videos;

        mActivity = activity;

        mTracker = SapoAnalytics.getInstance(mActivity).getDefaultTracker();
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem has no such guard.
        return mVideos == null ? 0 : mVideos.size();
    }

    @Override
    public ArtistVideo getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_video, parent, false);

            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);

            holder.ivPreview = (AsyncImageView) convertView.findViewById(R.id.iv_video_preview);

            holder.rlPreview = (RelativeLayout) convertView.findViewById(R.id.rl_video_preview);

            holder.rlShareFacebook = (RelativeLayout) convertView.findViewById(R.id.rl_share_facebook);
            holder.rlShareTwitter = (RelativeLayout) convertView.findViewById(R.id.rl_share_twitter);
            holder.rlShareEmail = (RelativeLayout) convertView.findViewById(R.id.rl_share_email);

            TextView share = (TextView) convertView.findViewById(R.id.tv_share_videos_fb);
            // Icons are set once per inflated row because they never depend on the video being
            // shown.
            share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_facebook_artist, 0, 0, 0);

            share = (TextView) convertView.findViewById(R.id.tv_share_videos_twitter);
            share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_twitter_artist, 0, 0, 0);

            share = (TextView) convertView.findViewById(R.id.tv_share_videos_email);
            share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_mail_artist, 0, 0, 0);

            // One listener per row rather than per bind; setVideoClip retargets it below, and
            // without that step clicks on a recycled row would act on its old video.
            holder.clickListener = new CustomClickListener();

            holder.rlPreview.setOnClickListener(holder.clickListener);
            holder.rlShareFacebook.setOnClickListener(holder.clickListener);
            holder.rlShareTwitter.setOnClickListener(holder.clickListener);
            holder.rlShareEmail.setOnClickListener(holder.clickListener);
            
            holder.rlPreview.setOnTouchListener(mDisallowSideScroll);
            holder.rlShareFacebook.setOnTouchListener(mDisallowSideScroll);
            holder.rlShareTwitter.setOnTouchListener(mDisallowSideScroll);
            holder.rlShareEmail.setOnTouchListener(mDisallowSideScroll);

            // Twitter availability is checked only when a row is inflated, so recycled rows keep
            // the visibility decided at that time.
            holder.rlShareTwitter.setVisibility(ShareController.isTwitterShareAvailable(mActivity) ? View.VISIBLE : View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArtistVideo video = getItem(position);

        // Must run on every bind, recycled rows included, so the row's listener targets this
        // position's video.
        holder.clickListener.setVideoClip(video);

        holder.tvAuthor.setText(video.author);
        holder.tvTitle.setText(video.title);
        holder.tvDuration.setText(DateUtils.formatVideoclipDuration(video.duration));

        // Clearing first means a recycled row does not keep the previous video's thumbnail in
        // place before the new one is set.
        holder.ivPreview.setImageDrawable(null);
        holder.ivPreview.setImageURI(Uri.parse(video.thumb));

        return convertView;
    }

    /**
     * Returning false for every position makes the rows themselves unselectable, leaving all
     * interaction to the preview and share buttons with their own listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    static class ViewHolder {
        public AsyncImageView ivPreview;

        public CustomClickListener clickListener;

        public RelativeLayout rlPreview;

        public RelativeLayout rlShareFacebook;
        public RelativeLayout rlShareTwitter;
        public RelativeLayout rlShareEmail;

        public TextView tvAuthor;
        public TextView tvTitle;
        public TextView tvDuration;
    }

    class CustomClickListener implements View.OnClickListener {

        /**
         * Null until the first bind; onClick reads its fields without a check, so a click must
         * only arrive after setVideoClip.
         */
        private ArtistVideo mVideo = null;

        public void setVideoClip(ArtistVideo video) {
            mVideo = video;
        }

        @Override
        public void onClick(View v) {
            Log.d(this, "action on " + mVideo.title);

            // The four ids match the views this listener is attached to in getView; any other id
            // does nothing.
            switch (v.getId()) {
                case R.id.rl_video_preview:
                    mActivity.startActivity(IntentCreator.createVideoPlayerActivity(mActivity, mVideo.video, mVideo.author, mVideo.title, MusicAnalyticsFacade.Section.Artistas, mVideo.thumb));

                    MusicAnalyticsFacade.sendClickVideo(mTracker, MusicAnalyticsFacade.Section.Artistas, mVideo.author);

                    break;
                case R.id.rl_share_facebook:
                    // A video with an empty or null link shares the fixed portal address instead;
                    // the title is passed as both the first and second text arguments.
                    FacebookManager.getInstance(mActivity).share(mActivity, mVideo.title, mVideo.title, !TextUtils.isEmpty(mVideo.link) ? mVideo.link : "http://portal.example", mVideo.thumb);

                    MusicAnalyticsFacade.sendShare(mTracker, MusicAnalyticsFacade.Section.Artistas, mVideo.author);

                    break;
                case R.id.rl_share_twitter:
                    // Twitter and email start their intents through startActivityOrWarn, handing
                    // it the share_failed message, and the share event is sent right after that
                    // call.
                    ActivityUtils.startActivityOrWarn(mActivity, ShareController.createTwitterShareIntent(mActivity, mVideo), mActivity.getString(R.string.share_failed));

                    MusicAnalyticsFacade.sendShare(mTracker, MusicAnalyticsFacade.Section.Artistas, mVideo.author);

                    break;
                case R.id.rl_share_email:
                    ActivityUtils.startActivityOrWarn(mActivity, ShareController.createEmailShareIntent(mVideo), mActivity.getString(R.string.share_failed));

                    MusicAnalyticsFacade.sendShare(mTracker, MusicAnalyticsFacade.Section.Artistas, mVideo.author);

                    break;
                default:
                    break;
            }
        }
    }

}
