/*
 * Pager over artist names that creates one artist fragment per name the first time its page is
 * requested, then caches it in an array sized when the adapter is built. indexOf and getArtistName
 * map between names and page positions.
 */
package ao.unitel.android.musica.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import ao.unitel.android.musica.utils.FragmentCreator;

import java.util.List;

public class ArtistsPagerAdapter extends FragmentPagerAdapter{

    private List<String> mContent;

    private Fragment[] mPages;

    public ArtistsPagerAdapter(List<String> content, FragmentManager fm) {
        super(fm);

        mContent = content;

        // Sized once from the list, so the list must not grow afterwards or getItem would index
        // past the end of the array.
        mPages = new Fragment[mContent.size()];
    }

    @Override
    public Fragment getItem(int position) {
        if(mPages[position] == null) {
            mPages[position] = FragmentCreator.createArtistFragment(mContent.get(position));
        }

        return mPages[position];
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    public int indexOf(String artist) {
        for (int i = 0; i < mContent.size(); i++) {
            if (TextUtils.equals(mContent.get(i), artist)) return i;
        }

        // A name that is not found falls back to the first page rather than -1, e.g. looking up a
        // name absent from [A, B] returns 0.
        return 0;
    }

    public String getArtistName(int position) {
        return mContent.get(position);
    }
}
