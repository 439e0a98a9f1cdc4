// Stand-in for the kit's video player shared types.
package pt.sapo.android.sapokit.mediaplayer.ui;

public class MediaPlayerCommons {

	public enum VideoPlayerHeight {
		ADJUST_TO_XML_SIZE
	}

	public interface ActionBarInterface {
	}
}
