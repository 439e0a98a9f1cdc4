package ao.unitel.android.musica.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import ao.unitel.android.musica.analytics.MusicAnalyticsFacade;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.ui.GaleryActivity;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.VideoPlayerActivity;

import java.util.ArrayList;

import pt.sapo.mobile.android.sapokit.about.AboutActivity;

/**
 * The IntentCreator class is the helper class that fills most of the intents
 * with their categories, actions and bundle related to the application 
 * business logic.
 */
public final class IntentCreator
{
	/**
	 * Create the main menu intent
	 * 
	 * @return The desired intent
	 */
	public static Intent createMainMenuIntent(Context context)
	{	
		return new Intent(context, MusicActivity.class); 
	}

	
    /**
     * Creates an {@code Intent} for the video player activity
     * 
     * @param context
     *            The {@code Context} for the {@code Intent}, usually an {@code Activity}
     * @param videoUri
     *            The URI of the video to be played
     * @param thumbnailUri
     *            The thumbnail URI to be shown
     * @param section
     *            The section (app zone) where the video will be played
     * @return The desired intent
     */
	public static Intent createVideoPlayerActivity(Context context, String videoUri,
            String artistName, String videoName, MusicAnalyticsFacade.Section section, String thumbnailUri)
	{
		// The keys video_uri, thumb_uri, artist_name and section are the ones VideoPlayerFragment
		// reads back.
		Intent intent = new Intent(context, VideoPlayerActivity.class); 
		intent.putExtra(AppConstants.EXTRA_VIDEO_URI, videoUri); 
		intent.putExtra(AppConstants.EXTRA_THUMB_URI, thumbnailUri); 

        // save the analytics info
        intent.putExtra(AppConstants.EXTRA_ARTIST_NAME, artistName);
        intent.putExtra(AppConstants.EXTRA_VIDEO_NAME, videoName);
        // The section travels as its ordinal and is mapped back with values()[...]. Reordering the
        // enum therefore changes which section gets reported. A null section throws here.
        intent.putExtra(AppConstants.EXTRA_SECTION, section.ordinal());

		return intent; 
	}	
	
	/**
	 * Creates an intent for the device wifi settings
	 * @return The desired intent
	 */
	public static Intent createWifiIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); 
		// FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

		return intent;
	}

    /**
     * Creates an intent for the about screen
     * 
     * @param context
     *            The {@code Context} to use to launch the {@code Intent}
     * @return The desired intent
     */
    public static Intent createAboutIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * Creates an intent announcing that an image was fetched
     * 
     * @param context
     *            The {@code Context} to use to launch the {@code Intent}
     * @return The desired intent
     */
    public static Intent createImageFetchedIntent(Context context, String imageUrl) {
        // The intent names no class, so receivers match it by this action string and read the URL
        // from extra_image_url.
        Intent intent = new Intent(AppConstants.ACTION_IMAGE_FETCHED);
        intent.putExtra(AppConstants.EXTRA_IMAGE, imageUrl);
        return intent;
    }
    
    /**
     * Creates an intent for gallery photos
     *
     * @param artistName
     *             The name of the selected artist
     * @param photosUrlArr
     *             The photos for that artist             
     * @param i
     *             The index from where it should open the gallery   
     * @return The desired intent
     */
    public static Intent createArtistPhotosGalleryIntent(Context context, String artistName,
            ArrayList<String> photosUrlArr, int i) {
        Intent intent = new Intent(context, GaleryActivity.class);
        intent.putExtra(AppConstants.EXTRA_ARTIST_NAME, artistName);
        // The ArrayList is put as a Serializable extra. The index is not checked against the list
        // size here.
        intent.putExtra(AppConstants.EXTRA_ARTIST_PHOTOS, photosUrlArr);
        intent.putExtra(AppConstants.EXTRA_ARTIST_PHOTO_INDEX, i);

        return intent;
    }
}
