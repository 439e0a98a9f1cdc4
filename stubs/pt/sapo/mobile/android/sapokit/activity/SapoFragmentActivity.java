// Stand-in for the kit's ad-showing base activity: the ad service is not rebuilt, so no ad is shown.
package pt.sapo.mobile.android.sapokit.activity;

import android.support.v4.app.FragmentActivity;

import pt.sapo.mobile.android.sapokit.ads.IAdBannerManageable;
import pt.sapo.mobile.android.sapokit.common.Log;

public class SapoFragmentActivity extends FragmentActivity {

	protected void launchAdBanner() {
		if (this instanceof IAdBannerManageable) {
			Log.d(this, "no ad shown for " + ((IAdBannerManageable) this).getAdUrl());
		}
	}
}
