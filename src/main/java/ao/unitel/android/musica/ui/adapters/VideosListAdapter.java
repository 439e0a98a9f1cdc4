/*
 * Shows Video items as ListView rows with author, title, formatted duration, thumbnail and
 * preview, Facebook, Twitter and email controls. The type and tracker are fixed at construction,
 * while setData replaces the items and triggers a redraw. getView inflates each row view once,
 * caches its children and a CustomClickListener in a ViewHolder, and on reuse only rebinds text,
 * image and the listener's target. The adapter's type picks the icon set, while each click
 * branches on the clicked Video's own type for the player section, share text and analytics
 * section.
 */
package ao.unitel.android.musica.ui.adapters;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade.Section;
import ao.unitel.android.musica.config.constants.FacebookConstants;
import ao.unitel.android.musica.database.controllers.ShareController;
import ao.unitel.android.musica.model.Video;
import ao.unitel.android.musica.social.facebook.FacebookManager;
import ao.unitel.android.musica.utils.ActivityUtils;
import ao.unitel.android.musica.utils.DateUtils;
import ao.unitel.android.musica.utils.IntentCreator;

import java.util.List;

import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

public class VideosListAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Null until setData runs; getCount treats that as empty, but getItem does not, so items are
	 * read only after a list is set.
	 */
	private List<Video> mVideoclips;

	private LayoutInflater mInflater;

	// 1-Videoclips, anything else-Interviews
	private int mType;

	private Tracker mTracker;

	public VideosListAdapter(Activity activity, int type, Tracker tracker) {
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		mType = type;
		mTracker = tracker;
	}

	/*
	 * Update data and notify listeners that the content of data set has changed
	 */
	public void setData(List<Video> videoclips) {
		mVideoclips = videoclips;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView and getItem are never called; a list of three
		// videos gives three rows.
		return mVideoclips == null ? 0 : mVideoclips.size();
	}

	@Override
	public Video getItem(int position) {
		return mVideoclips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow list order rather than a particular Video.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_video, parent, false);

			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDuration = (TextView) convertView
					.findViewById(R.id.tv_duration);
			holder.ivPreview = (AsyncImageView) convertView
					.findViewById(R.id.iv_video_preview);
			holder.rlPreview = (RelativeLayout) convertView
					.findViewById(R.id.rl_video_preview);
			holder.rlShareFacebook = (RelativeLayout) convertView
					.findViewById(R.id.rl_share_facebook);
			holder.rlShareTwitter = (RelativeLayout) convertView
					.findViewById(R.id.rl_share_twitter);
			holder.rlShareEmail = (RelativeLayout) convertView
					.findViewById(R.id.rl_share_email);

			((TextView) convertView.findViewById(R.id.tv_share_videos_fb))
					.setCompoundDrawablesWithIntrinsicBounds((mType == Video.VIDEO_CLIP ? R.drawable.selector_facebook_video
							: R.drawable.selector_facebook_interview), 0, 0, 0);
			((TextView) convertView.findViewById(R.id.tv_share_videos_twitter))
					.setCompoundDrawablesWithIntrinsicBounds((mType == Video.VIDEO_CLIP ? R.drawable.selector_twitter_video
							: R.drawable.selector_twitter_interview), 0, 0, 0);
			((TextView) convertView.findViewById(R.id.tv_share_videos_email))
					.setCompoundDrawablesWithIntrinsicBounds((mType == Video.VIDEO_CLIP ? R.drawable.selector_mail_video
							: R.drawable.selector_mail_interview), 0, 0, 0);

			// One listener per row view serves the preview and all three share areas; getView
			// retargets it on each bind instead of creating a new one.
			holder.clickListener = new CustomClickListener();

			holder.rlPreview.setOnClickListener(holder.clickListener);
			holder.rlShareFacebook.setOnClickListener(holder.clickListener);
			holder.rlShareTwitter.setOnClickListener(holder.clickListener);
			holder.rlShareEmail.setOnClickListener(holder.clickListener);

			// Checked only when the row view is inflated; a recycled row keeps the visibility
			// decided then.
			holder.rlShareTwitter
					.setVisibility(ShareController
							.isTwitterShareAvailable(mActivity) ? View.VISIBLE
							: View.GONE);

			holder.tvDuration
					.setCompoundDrawablesWithIntrinsicBounds(
							(mType == Video.VIDEO_CLIP ? R.drawable.videoclips_icon_clock
									: R.drawable.interview_icon_clock), 0, 0, 0);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		Video videoclip = getItem(position);

		// Needed on every bind, not just on inflation: a row view first built for item 0 and
		// reused for item 7 opens item 7 only because of this call.
		holder.clickListener.setVideoClip(videoclip);

		holder.tvAuthor.setText(videoclip.author);
		holder.tvTitle.setText(videoclip.title);
		holder.tvDuration.setText(DateUtils
				.formatVideoclipDuration(videoclip.duration));

		// Drops the previous item's image from a recycled row so it is not shown while the new
		// thumbnail is set.
		holder.ivPreview.setImageDrawable(null);
		holder.ivPreview.setImageURI(Uri.parse(videoclip.thumbnail));

		return convertView;
	}

	/*
	 * Disable an item
	 */
	@Override
	public boolean isEnabled(int position) {
		// No row counts as enabled as a whole, so taps reach only the preview and share areas
		// through CustomClickListener.
		return false;
	}

	/*
	 * Indicates that the items of this ListView are disabled
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	static class ViewHolder {
		public TextView tvAuthor;
		public TextView tvTitle;
		public TextView tvDuration;
		public AsyncImageView ivPreview;
		public RelativeLayout rlPreview;
		public RelativeLayout rlShareFacebook;
		public RelativeLayout rlShareTwitter;
		public RelativeLayout rlShareEmail;
		public CustomClickListener clickListener;
	}

	/**
	 * Inner class so it can use the adapter's activity and tracker; it dispatches on the id of the
	 * tapped view.
	 */
	class CustomClickListener implements View.OnClickListener {

		private Video mVideoclip;

		public void setVideoClip(Video videoclip) {
			mVideoclip = videoclip;
		}

		@Override
		public void onClick(View v) {

			Log.d(this, "action on " + mVideoclip.title);

			switch (v.getId()) {
			// Uses the item's own type, not the adapter's, so in a mixed list an interview still
			// opens the player tagged Entrevistas and logs the click under that section.
			case R.id.rl_video_preview:
			case R.id.iv_video_preview:
				// type 2 is an interview, anything else a videoclip
				if (mVideoclip.type != Video.VIDEO_INTERVIEW) {
					mActivity
							.startActivity(IntentCreator
									.createVideoPlayerActivity(mActivity,
											mVideoclip.video, mVideoclip.author,
											mVideoclip.title,
											Section.Videoclipes,
											mVideoclip.thumbnail));
					MusicAnalyticsFacade.sendClickVideo(mTracker,
							Section.Videoclipes, mVideoclip.author);
				} else {
					mActivity
							.startActivity(IntentCreator
									.createVideoPlayerActivity(mActivity,
											mVideoclip.video, mVideoclip.author,
											mVideoclip.title,
											Section.Entrevistas,
											mVideoclip.thumbnail));
					MusicAnalyticsFacade.sendClickVideo(mTracker,
							Section.Entrevistas, mVideoclip.author);
				}
				break;
			case R.id.rl_share_facebook:
				// A clip is shared under its own title with the description built from title then
				// author; an interview uses the generic interview string as title and passes
				// author then title. Both use the default link when the video's link is empty.
				if (mVideoclip.type != Video.VIDEO_INTERVIEW) {
					FacebookManager.getInstance(mActivity).share(
							mActivity,
							mVideoclip.title,
							mActivity.getString(
									R.string.videoclips_share_description,
									mVideoclip.title, mVideoclip.author),
							TextUtils.isEmpty(mVideoclip.link) ? FacebookConstants.FACEBOOK_SHARE_DEFAULT_LINK
									: mVideoclip.link, mVideoclip.thumbnail);
					MusicAnalyticsFacade.sendShare(mTracker, Section.Videoclipes,
							mVideoclip.author);
				} else {
					FacebookManager.getInstance(mActivity).share(
							mActivity,
							mActivity.getString(R.string.interview),
							mActivity.getString(
									R.string.interviews_share_description,
									mVideoclip.author, mVideoclip.title),
							TextUtils.isEmpty(mVideoclip.link) ? FacebookConstants.FACEBOOK_SHARE_DEFAULT_LINK
									: mVideoclip.link, mVideoclip.thumbnail);
					MusicAnalyticsFacade.sendShare(mTracker,
							Section.Entrevistas, mVideoclip.author);
				}
				break;
			case R.id.rl_share_twitter:

				// The sendShare call below runs after this returns with no check on whether the
				// share started, so the event is logged either way.
				ActivityUtils.startActivityOrWarn(mActivity,
						ShareController.createTwitterShareIntent(mActivity,
								mVideoclip),
						mActivity.getString(R.string.share_failed));

				MusicAnalyticsFacade.sendShare(
						mTracker,
						mVideoclip.type == Video.VIDEO_INTERVIEW ? Section.Entrevistas
								: Section.Videoclipes, mVideoclip.author);

				break;
			case R.id.rl_share_email:

				ActivityUtils.startActivityOrWarn(mActivity,
						ShareController.createEmailShareIntent(mActivity,
								mVideoclip),
						mActivity.getString(R.string.share_failed));

				MusicAnalyticsFacade.sendShare(
						mTracker,
						mVideoclip.type == Video.VIDEO_INTERVIEW ? Section.Entrevistas
								: Section.Videoclipes, mVideoclip.author);

				break;
			default:
				break;
			}
		}
	}
}
