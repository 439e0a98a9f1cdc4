/*
 * Parallel arrays that are all indexed by the SIDE_MENU_*_INDEX constants. Entry i across the four
 * arrays describes a single menu row.
 */
package ao.unitel.android.musica.config.constants;

import ao.unitel.android.musica.R;

public class SideMenuConstants {
	/**
	 * These indices must match the order of the arrays below, so adding a row means appending to
	 * every array.
	 */
	public static final int SIDE_MENU_HOME_INDEX = 0;
	public static final int SIDE_MENU_VIDEOCLIPS_INDEX = 1;
	public static final int SIDE_MENU_ARTISTS_INDEX = 2;
	public static final int SIDE_MENU_INTERVIEWS_INDEX = 3;
	public static final int SIDE_MENU_ABOUT_INDEX = 4;

	/**
	 * The About row, index 4, reuses the home icon, the home selected icon and the home selected
	 * background. Only its text is its own.
	 */
	public static final int[] SIDE_MENU_ICONS = new int[] { R.drawable.side_menu_home, R.drawable.side_menu_videoclips, R.drawable.side_menu_artists, R.drawable.side_menu_interviews,
			R.drawable.side_menu_home };

	public static final int[] SIDE_MENU_ICONS_SELECTED = new int[] { R.drawable.side_menu_home_selected, R.drawable.side_menu_videoclips_selected, R.drawable.side_menu_artists_selected,
			R.drawable.side_menu_interviews_selected, R.drawable.side_menu_home_selected };

	public static final int[] SIDE_MENU_TEXTS = new int[] { R.string.side_menu_home, R.string.side_menu_videoclips, R.string.side_menu_artists, R.string.side_menu_interviews, R.string.side_menu_about };

	public static final int[] SIDE_MENU_BGS_SELECTED = new int[] { R.drawable.side_menu_home_background_selected, R.drawable.side_menu_videoclips_background_selected,
			R.drawable.side_menu_artists_background_selected, R.drawable.side_menu_interviews_background_selected, R.drawable.side_menu_home_background_selected };
}
