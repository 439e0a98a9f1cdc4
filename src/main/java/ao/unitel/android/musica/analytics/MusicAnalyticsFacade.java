/*
 * Static helpers wrap the inherited AnalyticsFacade senders. Each one attaches a section
 * attribute, whose value is the Section constant's name, and for content events also an artist
 * attribute. The tracker is passed straight through, so the caller owns its setup.
 */
package ao.unitel.android.musica.analytics;

import pt.sapo.android.sapokit.analytics.AnalyticsFacade;
import pt.sapo.android.sapokit.analytics.Tracker;

public class MusicAnalyticsFacade extends AnalyticsFacade {

	/**
	 * These are the attribute keys sent with every event. For example, Section.Artistas is sent as
	 * the value "Artistas".
	 */
	private static final String SECTION_PARAMETER = "Secção";
	private static final String ARTIST_PARAMETER = "Artista";

	public static enum Section {
		Destaques, Videoclipes, Artistas, Entrevistas
	}

	/**
	 * Only the duration event carries no artist, so it sends a one-element attribute array.
	 */
	public static void sendViewDuration(Tracker tracker, Section section, long time) {
		sendViewDuration(tracker, time, new AnalyticsAttribute[] { new AnalyticsAttribute(SECTION_PARAMETER, section.name()) });
	}

	/**
	 * The artist string is passed unchanged as the attribute value.
	 */
	public static void sendOpenVideo(Tracker tracker, Section section, String artist) {
		sendOpenVideo(tracker, new AnalyticsAttribute(SECTION_PARAMETER, section.name()), new AnalyticsAttribute(ARTIST_PARAMETER, artist));
	}

	public static void sendClickVideo(Tracker tracker, Section section, String artist) {
		sendClickVideo(tracker, new AnalyticsAttribute(SECTION_PARAMETER, section.name()), new AnalyticsAttribute(ARTIST_PARAMETER, artist));
	}

	/**
	 * Photo clicks and opens are reported as the parent's photo-gallery events.
	 */
	public static void sendClickPhoto(Tracker tracker, Section section, String artist) {
		sendClickPhotoGallery(tracker, new AnalyticsAttribute(SECTION_PARAMETER, section.name()), new AnalyticsAttribute(ARTIST_PARAMETER, artist));
	}

	public static void sendOpenPhoto(Tracker tracker, Section section, String artist) {
		sendOpenPhotoGallery(tracker, new AnalyticsAttribute(SECTION_PARAMETER, section.name()), new AnalyticsAttribute(ARTIST_PARAMETER, artist));
	}

	public static void sendOpenNews(Tracker tracker, Section section, String artist) {
		sendOpenNews(tracker, new AnalyticsAttribute(SECTION_PARAMETER, section.name()), new AnalyticsAttribute(ARTIST_PARAMETER, artist));
	}

	public static void sendShare(Tracker tracker, Section section, String artist) {
		sendShare(tracker, new AnalyticsAttribute(SECTION_PARAMETER, section.name()), new AnalyticsAttribute(ARTIST_PARAMETER, artist));
	}

}
