/*
 * Shows a single image whose URI string comes from the fragment arguments under
 * AppConstants.EXTRA_ARTIST_PHOTO. The fragment must be created with arguments, because
 * getArguments() is dereferenced directly.
 */
package ao.unitel.android.musica.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.config.constants.AppConstants;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

/**
 * Shows a photo on a fragment.
 *
 */
public class PhotoFragment extends Fragment {

    private String mPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPhoto = getArguments().getString(AppConstants.EXTRA_ARTIST_PHOTO);
        // Without the extra there is nothing to show, so the fragment pops the back stack and
        // returns a null view, which leaves it with no layout.
        if(mPhoto == null) {
            Log.w(this, "Unable to retrieve extra photo");
            getActivity().getSupportFragmentManager().popBackStack();
            return null;
        } else {
            final View fragmentContent = inflater.inflate(R.layout.fragment_photo, container, false);

            setUIComponents(fragmentContent);

            return fragmentContent;
        }
    }

    private void setUIComponents(final View fragmentContent) {

        ((AsyncImageView) fragmentContent.findViewById(R.id.iv_photo)).setImageURI(Uri.parse(mPhoto));
    }
}
