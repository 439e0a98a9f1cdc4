package ao.unitel.android.musica.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.ui.fragments.ArtistTabBiographyFragment;
import ao.unitel.android.musica.ui.fragments.ArtistTabFragment;
import ao.unitel.android.musica.ui.fragments.ArtistTabPhotosFragment;
import ao.unitel.android.musica.ui.fragments.ArtistTabVideosFragment;
import ao.unitel.android.musica.ui.fragments.ArtistsListFragment;
import ao.unitel.android.musica.ui.fragments.ArtistsPagerFragment;
import ao.unitel.android.musica.ui.fragments.MenuFragment;
import ao.unitel.android.musica.ui.fragments.PhotoFragment;
import ao.unitel.android.musica.ui.fragments.VideosListFragment;

import java.util.ArrayList;

/**
 * The FragmentCreator class creates specific fragment instances ready to be
 * used 
 */
public final class FragmentCreator
{
	/**
	 * Creates a fragment that shows a list of videos, either the videoclips
	 * or the interviews depending on the videosType
	 * @return The desired videos fragment 
	 */
    public static Fragment createVideosFragment(int videosType) {
        // The videos type also goes in the arguments, so a fragment that the system recreates
        // with the empty constructor keeps it.
        Bundle bundle = new Bundle();
        bundle.putInt("videos_type", videosType);
        VideosListFragment fragment = new VideosListFragment(videosType);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
	 * Create a fragment that shows the ArtistTabFragment fragment
	 * @param artist
	 * 			   The name of the selected artist 
	 * @return The desired fragment 
	 */
	public static Fragment createArtistFragment(String artist) {
		// The string is stored under the key artist_id. Argument keys set here must stay in step
		// with the keys each created fragment reads.
		Bundle bundle = new Bundle();
		// put the necessary parameters in the bundle
		bundle.putString(AppConstants.EXTRA_ARTIST_ID, artist); 
	    ArtistTabFragment fragment = new ArtistTabFragment();
	    // pass the bundle to the fragment
	    fragment.setArguments(bundle); 

	    return fragment;
	}
	
	/**
	 * Creates a fragment that shows the information related to an artist 
	 * it supports swipe between artist tabs
	 * @param artist
	 * 	      The selected artist to show
	 * @param artistsList
	 * 		  The list of available artists
	 * @return The desired fragment
	 */
	public static Fragment createArtistsPagerFragment(String artist, ArrayList<String> artistsList) {
		Bundle bundle = new Bundle();
		// put the necessary parameters in the bundle
		bundle.putString(AppConstants.EXTRA_ARTIST, artist); 
		// The list is stored as given, and a null list is stored as a null value under the key.
		bundle.putStringArrayList(AppConstants.EXTRA_ARTISTS, artistsList);
		ArtistsPagerFragment fragment = new ArtistsPagerFragment();
	    // pass the bundle to the fragment
	    fragment.setArguments(bundle); 

	    return fragment;
	}	
	
	/**
	 * Creates a fragment that shows the artist biography 
	 * @param artist
	 * 			  The selected artist to show the biography
	 * @return The desired fragment
	 */
	public static Fragment createArtistBiographyFragment(Artist artist) {
		Bundle bundle = new Bundle();
		// put the necessary parameters in the bundle
		bundle.putSerializable(AppConstants.EXTRA_ARTIST, artist);
		// Artist is passed as a Serializable, so it and its fields must stay serializable for the
		// argument bundle to be saved.
		ArtistTabBiographyFragment fragment = new ArtistTabBiographyFragment();
	    // pass the bundle to the fragment
	    fragment.setArguments(bundle); 

	    return fragment;
	}
	
	/**
	 * Creates a fragment that shows the artist photos
	 * @param artist
	 * 			  The selected artist to show the photos
	 * @return The desired fragment
	 */
	public static Fragment createArtistPhotosFragment(Artist artist) {
		Bundle bundle = new Bundle();
		// put the necessary parameters in the bundle
		bundle.putSerializable(AppConstants.EXTRA_ARTIST, artist);
		// Same Serializable rule as for the biography fragment.
		ArtistTabPhotosFragment fragment = new ArtistTabPhotosFragment();
	    // pass the bundle to the fragment
	    fragment.setArguments(bundle); 

	    return fragment;
	}
	
	/**
	 * Creates a fragment that shows the artist videos
	 * @param artist
	 * 			  The selected artist to show the videos
	 * @return The desired fragment
	 */
	public static Fragment createArtistVideosFragment(Artist artist) {
		Bundle bundle = new Bundle();
		// put the necessary parameters in the bundle
		bundle.putSerializable(AppConstants.EXTRA_ARTIST, artist);
		// Same Serializable rule as for the biography fragment.
		ArtistTabVideosFragment fragment = new ArtistTabVideosFragment();
	    // pass the bundle to the fragment
	    fragment.setArguments(bundle); 

	    return fragment;
	}

    /**
     * Create the side menu fragment
     * 
     * @return The desired fragment
     */
    public static Fragment createMenuFragment() {
        // This fragment receives no arguments.
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }
    
    /**
     * Create a fragment that shows a list of artists
     * 
     * @param artistName
     *            The name of the artist to scroll
     * @return The desired fragment
     */
    public static Fragment createArtistsListFragment(String artistName) {
        Bundle b = new Bundle();

        // The key is set only for a non-empty name. Null and "" both leave it absent, so the
        // fragment sees no name at all.
        if (!TextUtils.isEmpty(artistName)) {
            b.putSerializable(AppConstants.EXTRA_ARTIST_NAME, artistName);
        }

        ArtistsListFragment fragment = new ArtistsListFragment();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Create a fragment that shows one photo
     * 
     * @param artistphotopath
     *            The path to the photo
     * @return The desired fragment
     */
    public static Fragment createPhotoFragment(String artistphotopath) {
        Bundle b = new Bundle();

        // The path is stored even when null. There is no emptiness check, unlike
        // createArtistsListFragment.
        b.putSerializable(AppConstants.EXTRA_ARTIST_PHOTO, artistphotopath);
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setArguments(b);

        return photoFragment;
    }
}
