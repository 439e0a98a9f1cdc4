/*
 * Pages through a list of photo strings, one fragment per entry, each built on demand by
 * FragmentCreator.createPhotoFragment; as a state pager adapter it can let pages that are off
 * screen be destroyed and later recreated from the same list.
 */
package ao.unitel.android.musica.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ao.unitel.android.musica.utils.FragmentCreator;

import java.util.ArrayList;
import java.util.List;

public class ArtistPhotosPagerAdapter extends FragmentStatePagerAdapter {

	private List<String> mPhotos = new ArrayList<String>();

	public ArtistPhotosPagerAdapter(List<String> photos, FragmentManager fm) {
		super(fm);

		// The passed list replaces the empty default and is kept by reference, so a null argument
		// would fail in getCount.
		mPhotos = photos;
	}

    @Override
    public Fragment getItem(int position) {
        return FragmentCreator.createPhotoFragment(mPhotos.get(position));
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }
}
