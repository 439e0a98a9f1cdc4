/*
 * Feed addresses for video clips, interviews and artists, each built at class load by appending
 * its token. SERVER_TIMEOUT sets both HTTP timeouts in AdConfiguration.
 */
package ao.unitel.android.musica.config.constants;

public class ServerConstants {
	public static final String TOKEN = "YOUR_SAPO_ESB_TOKEN";

	/**
	 * The video and interview feeds share TOKEN and differ only in their channel path segment.
	 */
	public static final String VIDEOCLIPS_FEED = "https://services.sapo.pt/Videos/JSON2/Channel/afro_music/10?jsonText=false&ESBToken=" + TOKEN + "&thumbsize=320x240";
	public static final String INTERVIEWS_FEED = " https://services.sapo.pt/Videos/JSON2/Channel/afro_music/9?jsonText=false&ESBToken=" + TOKEN + "&thumbsize=320x240";

	public static final String ARTIST_TOKEN = "YOUR_SAPO_ARTISTS_ESB_TOKEN";

	public static final String ARTISTS_FEED = "https://services.sapo.pt/Channel/Music/Afro/GetArtists?ESBToken=" + ARTIST_TOKEN;

	public static final int SERVER_TIMEOUT = 10000;
}
