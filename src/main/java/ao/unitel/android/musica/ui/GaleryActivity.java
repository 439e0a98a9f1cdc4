/*
 * Shows an artist's photos in a swipeable pager, reading the photo list, artist name and start
 * index from the launching Intent. onCreate closes the screen when no photo list was passed.
 * Otherwise it gets the analytics tracker and builds the pager, which reports a photo-open event
 * when first shown and on each page change. onStart and onStop bracket the viewing time through
 * the same tracker.
 */
package ao.unitel.android.musica.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.ui.adapters.ArtistPhotosPagerAdapter;

import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;

public class GaleryActivity extends FragmentActivity {

	private Tracker mTracker;
	private String mArtist;
	private int mIndex;
	private ArrayList<String> mPhotos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_photos_pager);
		mPhotos = getIntent().getStringArrayListExtra(AppConstants.EXTRA_ARTIST_PHOTOS);
		mArtist = getIntent().getStringExtra(AppConstants.EXTRA_ARTIST_NAME);
		// When the caller passes no index, 0 is used, so the first photo is shown.
		mIndex = getIntent().getIntExtra(AppConstants.EXTRA_ARTIST_PHOTO_INDEX, 0);
		if (mPhotos == null) {
			// we must have photos
			Log.w(this, "invalid photos list");
			// Without a list there is nothing to page through, so the screen closes right away.
			finish();
		} else {
			// gets the analytics tracker
			mTracker = SapoAnalytics.getInstance(this).getDefaultTracker();
			// initializes the UI components 
			setUIComponents();
		}
	}
	
	private void setUIComponents() {
		ViewPager vp = (ViewPager) findViewById(R.id.vp_artist_photos);
		// The adapter gets the photo list from the Intent unchanged, one page per entry.
		vp.setAdapter(new ArtistPhotosPagerAdapter(mPhotos, getSupportFragmentManager()));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each swipe to another page counts as one more photo opened for this artist.
				MusicAnalyticsFacade.sendOpenPhoto(mTracker, MusicAnalyticsFacade.Section.Artistas, mArtist);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vp.setCurrentItem(mIndex);
		// send stats open photo
		MusicAnalyticsFacade.sendOpenPhoto(mTracker, MusicAnalyticsFacade.Section.Artistas, mArtist);
	}	

	@Override
	public void onStart() {
		// The timing that onStop reads starts here.
		super.onStart();
		// starts SAPO anaytics
		mTracker.hookOnStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// calculates the duration of watching photos and sends it to analytics 
		MusicAnalyticsFacade.sendViewDuration(mTracker, MusicAnalyticsFacade.Section.Artistas, mTracker.hookOnStop());
	}	
	
}
