package ao.unitel.android.musica.utils;

import ao.unitel.android.musica.config.constants.JSONConstants;
import ao.unitel.android.musica.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONVideosParser is a helper class that handles the parsing of videoclips and
 * interviews feeds
 */
public class JSONVideosParser
{
	/**
	 * Parses the videoclips feed
	 * 
	 * @param feedString
	 *             The videoclip's feed 
	 * @return The parsed videoclips
	 * @throws JSONException
	 */
	public static List<Video> parseVideosFeed(String feedString) throws JSONException
	{
		// The feed must contain rss.channel.item as an array. Otherwise JSONException is thrown
		// before any item is read, and any bad item fails the whole feed.
		List<Video> videoclips = new ArrayList<Video>(); 

		// getting the videoclips array
		JSONArray videoclipsJSON = new JSONObject(feedString).getJSONObject(JSONConstants.RSS_NAME)
				.getJSONObject(JSONConstants.CHANNEL_NAME).getJSONArray(JSONConstants.ITEM_NAME); 

		for (int i = 0; i < videoclipsJSON.length(); ++i)
		{
			JSONObject videoclipJSON = videoclipsJSON.getJSONObject(i); 

			// parse the videoclip
			Video videoclipObj = new Video();
			videoclipObj.id = videoclipJSON.getString(JSONConstants.VIDEO_NAME);
			// id and video both come from sapo:videoURL. The playable URL appends /mov/1, e.g. X
			// becomes X/mov/1.
			videoclipObj.video = videoclipJSON.getString(JSONConstants.VIDEO_NAME) + "/mov/1";
			videoclipObj.thumbnail = parseThumbnail(videoclipJSON);
			videoclipObj.link = videoclipJSON.getString(JSONConstants.LINK_NAME);
			videoclipObj.published = DateUtils.parsePublishedDate(videoclipJSON.getString(JSONConstants.PUBLISHED_NAME));
			videoclipObj.duration = DateUtils.parseDuration(videoclipJSON.getString(JSONConstants.DURATION_NAME));
			// Videoclips are typed 1 and interviews 2.
			videoclipObj.type = Video.VIDEO_CLIP;
			// only has title with author inside!
			String[] authorAndTitle = videoclipJSON.getString(JSONConstants.TITLE_NAME).split("-|_");
			// Splits on either - or _. For example, "Band_Song" gives author "Band" and title
			// "Song". Parts after the second are dropped.
			if (authorAndTitle.length > 1)
			{
				videoclipObj.author = authorAndTitle[0].trim();
				videoclipObj.title = authorAndTitle[1].trim();
			}
			else if (authorAndTitle.length == 1)
			{
				videoclipObj.author = authorAndTitle[0].trim();
				videoclipObj.title = "";
			}
			else
			{
				videoclipObj.author = "";
				videoclipObj.title = "";
			}

			videoclips.add(videoclipObj); 
		}

		return videoclips; 
	}

	/**
	 * Parses the interviews feed
	 * 
	 * @param feedString
	 *             The interviews feed 
	 * @return The parsed interviews
	 * @throws JSONException
	 */
	public static List<Video> parseInterviewsFeed(String feedString) throws JSONException
	{
		List<Video> interviews = new ArrayList<Video>(); 

		// getting the interviews array
		JSONArray interviewsJSON = new JSONObject(feedString).getJSONObject(JSONConstants.RSS_NAME)
				.getJSONObject(JSONConstants.CHANNEL_NAME).getJSONArray(JSONConstants.ITEM_NAME); 

		for (int i = 0; i < interviewsJSON.length(); ++i)
		{
			JSONObject interviewJSON = interviewsJSON.getJSONObject(i); 
			
			// parse the interview 
			Video interviewObj = new Video(); 
			interviewObj.id = interviewJSON.getString(JSONConstants.VIDEO_NAME);
			interviewObj.video = interviewJSON.getString(JSONConstants.VIDEO_NAME) + "/mov/1";
			interviewObj.thumbnail = parseThumbnail(interviewJSON); 
			interviewObj.link = interviewJSON.getString(JSONConstants.LINK_NAME); 
			// Interview titles are not split. The whole title becomes the author and sapo:synopse
			// becomes the title.
			interviewObj.author = interviewJSON.getString(JSONConstants.TITLE_NAME);
			interviewObj.title = interviewJSON.getString(JSONConstants.SYNOPSE_NAME);
			interviewObj.published = DateUtils.parsePublishedDate(interviewJSON.getString(JSONConstants.PUBLISHED_NAME)); 
			interviewObj.duration = DateUtils.parseDuration(interviewJSON.getString(JSONConstants.DURATION_NAME)); 
			interviewObj.type = Video.VIDEO_INTERVIEW;

			interviews.add(interviewObj); 
		}

		return interviews; 
	}
	
	private static String parseThumbnail(JSONObject videoclip)
	{
        // Any failure, such as a missing media:content or url, leaves "", so a missing thumbnail
        // never fails the item.
        String thumbnail = "";
        try
		{
			thumbnail = videoclip.getJSONObject(JSONConstants.MEDIA_CONTENT_NAME).getString(JSONConstants.URL_NAME);
		} catch(Exception e)
		{
			// if there is no thumbnail, just get a 'nothing' string
		}
		return thumbnail; 
	}
}
