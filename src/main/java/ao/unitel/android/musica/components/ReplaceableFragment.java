package ao.unitel.android.musica.components;

public interface ReplaceableFragment {
	
	/**Define which kind of fragment this is*/
	public enum FragmentType { VIDEOCLIPS_FRAGMENT, INTERVIEWS_FRAGMENT, ARTISTS_LIST_FRAGMENT, ARTIST_FRAGMENT, MENU_FRAGMENT};
	/**
	 * Lets callers tell fragments apart by type rather than by class.
	 */
	public FragmentType getType();
	
}
