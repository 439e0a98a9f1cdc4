package ao.unitel.android.musica.utils;

import ao.unitel.android.musica.config.constants.JSONConstants;
import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.model.ArtistVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * JSONArtistsParser is a helper class that handles the parsing of artist feed
 */
public class JSONArtistsParser
{
	private static final String TAG = "JSONArtistsParser"; 

	/**
	 * Parses the artist feed
	 * 
	 * @param feedString
	 *             The artist's feed 
	 * @return The latest artists
	 * @throws JSONException
	 */
	public static List<Artist> parseArtistsFeed(String feedString) throws JSONException
	{
		List<Artist> artists = new ArrayList<Artist>(); 

		// getting the artists array
		JSONArray artistsJSON = new JSONArray(feedString); 

		for (int i = 0; i < artistsJSON.length(); ++i)
		{
			JSONObject artistJSON = artistsJSON.getJSONObject(i); 
			
			// parse the artist 
			Artist artistObj = new Artist(); 
			// A missing name, link, biography or profile_photo throws out of the whole parse, so
			// no artist is returned. Photo and video errors are contained in their own parsers.
			artistObj.name = artistJSON.getString(JSONConstants.NAME_NAME).trim();
			artistObj.link = artistJSON.getString(JSONConstants.LINK_NAME); 
			artistObj.biography = artistJSON.getString(JSONConstants.BIOGRAPHY_NAME).trim(); 
			artistObj.profilePhoto = artistJSON.getString(JSONConstants.PROFILE_PHOTO_NAME); 
			artistObj.photos = parsePhotos(artistJSON);
			artistObj.videos = parseVideos(artistJSON);
	
			// add the new artists
			artists.add(artistObj); 
		}

		return artists; 
	}

	/**
	 * Parse the photos from an artist JSON object
	 * 
	 * @param artist
	 *            The artist JSONObject from the feed
	 * @return The parsed Artist's photos
	 */
	private static List<String> parsePhotos(JSONObject artist)
	{
		List<String> photos = new ArrayList<String>();
		
		// The catch sits outside the loop. A missing array or a bad entry keeps the photos parsed
		// so far and skips the rest.
		try
		{
			// getting the photos array
			JSONArray photosArray = artist.getJSONArray(JSONConstants.PHOTOS_NAME);
	
			for (int i = 0; i < photosArray.length(); ++i)
			{
				JSONObject photoJSON = photosArray.getJSONObject(i); // get the photo
				
				photos.add(photoJSON.getString(JSONConstants.URL_NAME));
			}
		} catch(JSONException e)
		{
			Log.w(TAG, "problem parsing photos" + e.getMessage()); 
		}

		return photos;
	}
	
	private static List<ArtistVideo> parseVideos(JSONObject artist)
	{
		List<ArtistVideo> videos = new ArrayList<ArtistVideo>();
		
		// Same rule as for photos: one bad video ends the loop, and the videos parsed before it
		// are kept.
		try
		{
			// getting the videos array
			JSONArray videosArray = artist.getJSONArray(JSONConstants.VIDEOS_NAME);
	
			for (int i = 0; i < videosArray.length(); ++i)
			{
				JSONObject videoJSON = videosArray.getJSONObject(i); // get the video
				
				// parse the video 
				ArtistVideo videoObj = new ArtistVideo();
				videoObj.id = videoJSON.getString(JSONConstants.RANDOM_NAME);
				videoObj.video = videoJSON.getString(JSONConstants.FILE_NAME);
				videoObj.thumb = videoJSON.getString(JSONConstants.THUMB_NAME);
				videoObj.link = videoJSON.getString(JSONConstants.URL_NAME);
				// An unparseable length becomes the current time, via parseDuration.
				videoObj.duration = DateUtils.parseDuration(videoJSON.getString(JSONConstants.LENGTH_NAME));
				// only has title with author inside!
				String[] authorAndTitle = videoJSON.getString(JSONConstants.TITLE_NAME).split("-");
				// "Band - Song" gives author "Band" and title "Song". "A - B - C" keeps only "A"
				// and "B". A title with no dash becomes the author. A title of just "-" splits to
				// nothing, so both are empty.
				if (authorAndTitle.length > 1)
				{
					videoObj.author = authorAndTitle[0].trim();
					videoObj.title = authorAndTitle[1].trim();
				}
				else if (authorAndTitle.length == 1)
				{
					videoObj.author = authorAndTitle[0].trim();
					videoObj.title = "";
				}
				else
				{
					videoObj.author = "";
					videoObj.title = "";
				}
				videos.add(videoObj); 
			}
		} catch(JSONException e)
		{
			Log.w(TAG, "problem parsing videos", e); 
		}

		return videos;
	}
}
