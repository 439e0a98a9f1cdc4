/*
 * Tests the feed parsers and DateUtils directly on JSON built by hand with single quotes, which
 * org.json accepts. item builds one feed entry with a fixed link, date and duration and a video
 * URL made from its title; feed wraps entries in rss.channel.item; artistVideo builds one artist
 * video entry. The tests check how titles split into author and title, how interview fields map,
 * that any bad video entry fails the whole feed, how artist lists stop at a bad entry, and the
 * fallback for dates and durations that cannot be parsed.
 */
package ao.unitel.android.musica.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ao.unitel.android.musica.model.Artist;
import ao.unitel.android.musica.model.ArtistVideo;
import ao.unitel.android.musica.model.Video;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	/**
	 * extra is pasted inside the object as it is, so it must start with a comma. The video URL is
	 * "V" plus the title, which gives "VBand - Song" as the first clip's id.
	 */
	private static String item(String title, String extra) {
		return "{'title':'" + title + "','link':'L','pubDate':'Mon, 02 Dec 2013 10:00:00 GMT','sapo:time':'00:03:45',"
				+ "'sapo:videoURL':'V" + title + "'" + extra + "}";
	}

	private static String feed(String... items) {
		return "{'rss':{'channel':{'item':[" + String.join(",", items) + "]}}}";
	}

	private static String artistVideo(String title) {
		return "{'rand_name':'" + title + "','file':'F','thumbnail':'T','url':'U','length':'00:04:10','title':'" + title + "'}";
	}

	@Test
	public void clipTitlesSplitIntoAuthorAndTitle() throws Exception {
		List<Video> clips = JSONVideosParser.parseVideosFeed(feed(item("Band - Song", ",'media:content':{'url':'thumb.png'}"),
				item("Band_Song", ""), item("NoDash", ""), item("-", ""), item("A - B - C", "")));
		// Underscores split like " - "; a title with no separator is all author with an empty
		// title; "-" gives two empty strings; "A - B - C" keeps only A and B.
		String[][] expected = { { "Band", "Song" }, { "Band", "Song" }, { "NoDash", "" }, { "", "" }, { "A", "B" } };
		assertEquals(expected.length, clips.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], clips.get(i).author);
			assertEquals(expected[i][1], clips.get(i).title);
			assertEquals(Video.VIDEO_CLIP, clips.get(i).type);
		}
		Video first = clips.get(0);
		assertEquals("VBand - Song", first.id);
		// The playable video is the feed's video URL with "/mov/1" appended.
		assertEquals("VBand - Song/mov/1", first.video);
		assertEquals("L", first.link);
		assertEquals("thumb.png", first.thumbnail);
		// An entry without media:content gets an empty thumbnail.
		assertEquals("", clips.get(1).thumbnail);
		// The pubDate string, parsed to epoch milliseconds.
		assertEquals(1385978400000L, first.published.getTime());
		assertEquals("03:45", DateUtils.formatVideoclipDuration(first.duration));
	}

	@Test
	public void interviewTitleIsAuthorAndSynopsisIsTitle() throws Exception {
		// An interview's whole title becomes the author without splitting, and its synopsis
		// becomes the title.
		List<Video> interviews = JSONVideosParser.parseInterviewsFeed(feed(item("Band - Talk", ",'sapo:synopse':'About the album'")));
		assertEquals(1, interviews.size());
		assertEquals("Band - Talk", interviews.get(0).author);
		assertEquals("About the album", interviews.get(0).title);
		assertEquals(Video.VIDEO_INTERVIEW, interviews.get(0).type);
		assertEquals("", interviews.get(0).thumbnail);
	}

	@Test
	public void badVideoFeedsFailWhole() {
		// A channel without items, a feed whose second entry lacks most fields, and text that is
		// not JSON must each throw instead of giving a partial list.
		String[] bad = { "{'rss':{'channel':{}}}", feed(item("Band - Song", ""), "{'title':'no link'}"), "not json" };
		for (String content : bad) {
			try {
				JSONVideosParser.parseVideosFeed(content);
				fail("parsed " + content);
			} catch (JSONException expected) {
			}
		}
		try {
			// an interview needs its synopsis
			JSONVideosParser.parseInterviewsFeed(feed(item("Band", "")));
			fail("parsed an interview without synopsis");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void artistKeepsPhotosAndVideosParsedBeforeABadEntry() throws Exception {
		// The first artist has padded name and biography, a photo entry without url between two
		// good ones, and a video entry without file before "Late - One"; the second artist has no
		// photos or videos.
		List<Artist> artists = JSONArtistsParser.parseArtistsFeed("[{'name':' Band ','link':'L','biography':' Bio ','profile_photo':'P',"
				+ "'photos':[{'url':'p1'},{'x':'no url'},{'url':'p3'}],"
				+ "'videos':[" + artistVideo("Band - Song") + "," + artistVideo("A - B - C") + "," + artistVideo("NoDash") + ","
				+ artistVideo("Band_Song") + "," + artistVideo("-") + ",{'title':'no file'}," + artistVideo("Late - One") + "]},"
				+ "{'name':'Bare','link':'L','biography':'B','profile_photo':'P'}]");
		assertEquals(2, artists.size());
		Artist artist = artists.get(0);
		assertEquals("Band", artist.name);
		assertEquals("Bio", artist.biography);
		// The photo list stops at the first entry without url, so p3 is lost.
		assertEquals("[p1]", artist.photos.toString());
		// Unlike clips, artist videos keep "Band_Song" whole as author, and the entries after the
		// bad one are dropped: 5 of the 7.
		String[][] expected = { { "Band", "Song" }, { "A", "B" }, { "NoDash", "" }, { "Band_Song", "" }, { "", "" } };
		assertEquals(expected.length, artist.videos.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], artist.videos.get(i).author);
			assertEquals(expected[i][1], artist.videos.get(i).title);
		}
		ArtistVideo video = artist.videos.get(0);
		assertEquals("Band - Song", video.id);
		assertEquals("F", video.video);
		assertEquals("T", video.thumb);
		assertEquals("U", video.link);
		assertEquals("04:10", DateUtils.formatVideoclipDuration(video.duration));
		assertTrue(artists.get(1).photos.isEmpty());
		assertTrue(artists.get(1).videos.isEmpty());
		try {
			// A missing biography fails the whole artist feed.
			JSONArtistsParser.parseArtistsFeed("[{'name':'Band','link':'L','profile_photo':'P'}]");
			fail("parsed an artist without biography");
		} catch (JSONException missing) {
		}
	}

	@Test
	public void datesAndDurations() {
		assertEquals(1385978400000L, DateUtils.parsePublishedDate("Mon, 02 Dec 2013 10:00:00 GMT").getTime());
		// CET is one hour ahead of GMT, so 11:00 CET is the same instant as 10:00 GMT.
		assertEquals(1385978400000L, DateUtils.parsePublishedDate("Mon, 02 Dec 2013 11:00:00 CET").getTime());
		// The format drops hours: "01:02:03" shows as "02:03".
		assertEquals("02:03", DateUtils.formatVideoclipDuration(DateUtils.parseDuration("01:02:03")));
		assertEquals("00:59", DateUtils.formatVideoclipDuration(DateUtils.parseDuration("00:00:59")));
		// Text that cannot be parsed falls back to the current time, which must lie between the
		// two clock readings.
		long before = System.currentTimeMillis();
		Date published = DateUtils.parsePublishedDate("yesterday");
		Date duration = DateUtils.parseDuration("3 min");
		long after = System.currentTimeMillis();
		assertTrue(published.getTime() >= before && published.getTime() <= after);
		assertTrue(duration.getTime() >= before && duration.getTime() <= after);
	}
}
