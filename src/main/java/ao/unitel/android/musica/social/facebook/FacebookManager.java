package ao.unitel.android.musica.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.config.constants.FacebookConstants;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Manages Facebook connection. This class provides some methods for login/
 * logout and also provides the share method to communicate with Facebook.
 */
public class FacebookManager {
	
	/**
	 * Created lazily by getInstance. Its context is the first Activity passed in, kept for the
	 * life of the process.
	 */
	private static FacebookManager instance;
	
	private Context mContext;
	/** Instance of Facebook class, to interact with Facebook */
	private Facebook mFacebook;
	/** Listener for Facebook session requests */
	private Facebook.DialogListener mSessionListener = new SessionDialogListener();
	/** Listener for Facebook share requests */
	private Facebook.DialogListener mShareListener = new ShareDialogListener();
	
	/**
	 * A share requested without a valid session is parked here, then replayed once login completes
	 * in SessionDialogListener.onComplete. Both fields must be set for the replay to happen.
	 */
	private Activity mPendingShareActivity;
	private Bundle mPendingShareParams;
	
	/**
	 * Constructs a facebook manager and restores the facebook session if it was
	 * already established.
	 */
	public FacebookManager(Context context) {
		mContext = context;
		mFacebook = new Facebook(FacebookConstants.FACEBOOK_APP_ID);
		// Restores any saved token, so isSessionValid can be true without a new login.
		SessionStore.restore(mFacebook, context);
	}
	
	public static FacebookManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new FacebookManager(activity);
		}
		return instance;
	}
	
	/**
	 * Does the login in facebook, if the session is not valid. The result is
	 * handled by the session listener.
	 */
	public void doLogin(Activity activity) {
		Log.d(this, "login, session valid=" + mFacebook.isSessionValid());
		// Authorize is only started when there is no valid session. Otherwise nothing happens and
		// no listener is called.
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(activity, FacebookConstants.FACEBOOK_PERMISSIONS, mSessionListener);
		}
	}
	
	/**
	 * Must receive the login Activity's result, as MusicActivity.onActivityResult does. Without it
	 * a login done through another app never reaches the session listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Shares some content in the user's feed.
	 */
	public void share(Activity activity, String description, String caption, String link, String picture) {
		// sharing default parameters - check FB docs to understand this params better
		Bundle params = new Bundle();
		params.putString("method", "POST");
		params.putString("name", description);
		params.putString("description", caption);
		// optionally add the link and the picture
		if (!TextUtils.isEmpty(link)) {
			params.putString("link", link);
		}
		
		if (!TextUtils.isEmpty(picture)) {
			params.putString("picture", picture);
		}

		share(activity, params);
	}
	
	private void share(Activity activity, Bundle params) {
		Log.i(this, "Sharing content... isSessionValid=" + mFacebook.isSessionValid());
		if (mFacebook.isSessionValid()) {
			// do the request
			mPendingShareActivity = null;
			mPendingShareParams = null;
			mFacebook.dialog(activity, FacebookConstants.FACEBOOK_FEED, params, mShareListener);
		} else {
			// create a pending share and do the login
			mPendingShareActivity = activity;
			mPendingShareParams = params;
			this.doLogin(activity);
		}
	}

	private class SessionDialogListener implements Facebook.DialogListener {
		
		@Override
		public void onFacebookError(FacebookError e) {
			Log.d(this, "onFacebookError", e);
			// A failed login discards the stored session so the next attempt starts from scratch.
			// Any pending share is kept.
			SessionStore.clear(mContext);			
		}

		@Override
		public void onError(DialogError e) {
			Log.d(this, "onError", e);
			SessionStore.clear(mContext);
		}

		@Override
		public void onComplete(Bundle values) {
			Log.d(this, "onComplete");
			Toast.makeText(mContext, R.string.facebook_login_success, Toast.LENGTH_SHORT).show();
			SessionStore.save(mFacebook, mContext);
			// verifies if we have some pending shares
			if ((mPendingShareParams != null) && (mPendingShareActivity != null)) {
				// The session is now valid, so this call takes the posting branch and clears the
				// pending fields.
				FacebookManager.this.share(mPendingShareActivity, mPendingShareParams);
			}			
		}

		@Override
		public void onCancel() {
			Log.d(this, "onCancel");
			Toast.makeText(mContext, R.string.facebook_login_canceled, Toast.LENGTH_SHORT).show();			
		}
	}

	private class ShareDialogListener implements Facebook.DialogListener {

		@Override
		public void onFacebookError(FacebookError e) {
			Log.d(this, "onFacebookError", e);
			SessionStore.clear(mContext);
			// Logout can do network I/O, so it runs on its own thread. The toast below is shown on
			// the calling thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mFacebook.logout(mContext);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
			            Log.w(this, "misc problems");
	                }
				}
			}).start();			
			Toast.makeText(mContext, R.string.facebook_share_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(DialogError e) {
			Log.d(this, "onError", e);
			SessionStore.clear(mContext);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mFacebook.logout(mContext);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
			            Log.w(this, "misc problems");
	                }
				}
			}).start();			
			Toast.makeText(mContext, R.string.facebook_share_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle values) {
			Log.d(this, "onComplete values=" + values);
			// The dialog can complete without a post, so "post_id" is the only sign that the share
			// was published. Without it the share is treated as canceled.
			if (values.containsKey("post_id")) {
				Toast.makeText(mContext, R.string.facebook_share_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.facebook_share_canceled, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Log.d(this, "onCancel");
			Toast.makeText(mContext, R.string.facebook_share_canceled, Toast.LENGTH_SHORT).show();			
		}
	}
}
