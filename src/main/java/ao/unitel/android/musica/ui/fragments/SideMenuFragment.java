/*
 * Builds the side navigation list and maps each row position to a section. Home creates a new menu
 * fragment. Video clips and interviews open the video list for their type. Artists opens the
 * artist list with no preselection. About starts a separate activity instead of replacing the main
 * fragment. After every click, matched or not, the side menu is toggled.
 */
package ao.unitel.android.musica.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.config.constants.SideMenuConstants;
import ao.unitel.android.musica.model.Video;
import ao.unitel.android.musica.ui.MusicActivity;
import ao.unitel.android.musica.ui.adapters.SideMenuListAdapter;
import ao.unitel.android.musica.utils.FragmentCreator;
import ao.unitel.android.musica.utils.IntentCreator;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Side menu fragment that works as the main navigation mechanism through the
 * different sections and options available in the application.
 */
public class SideMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentContent = inflater.inflate(R.layout.fragment_side_menu, container, false);

        setUIComponents(fragmentContent);

        return fragmentContent;
    }

    private void setUIComponents(final View fragmentContent) {

        final ListView lvMenuOptions = (ListView) fragmentContent.findViewById(R.id.lv_menu_options);
        // The adapter gets the application context, not the activity.
        lvMenuOptions.setAdapter(new SideMenuListAdapter(getActivity().getApplicationContext()));
        lvMenuOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(this, "options item clicked position=" + position + ";view=" + view);
                // A position that matches no constant does nothing here, but the menu still
                // toggles below.
                switch(position) {
                    // Positions are the SideMenuConstants indexes that setSideMenuSelection takes.
                    // The video types are the ones the home tiles use, and the artist list opens
                    // with no preselected artist.
                    case SideMenuConstants.SIDE_MENU_HOME_INDEX:
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createMenuFragment(), false);
                        // Home always builds a fresh MenuFragment, so its highlight tasks and
                        // loaders start over.
                        break;
                    case SideMenuConstants.SIDE_MENU_VIDEOCLIPS_INDEX:
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createVideosFragment(Video.VIDEO_CLIP), false);
                        break;
                    case SideMenuConstants.SIDE_MENU_ARTISTS_INDEX:
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createArtistsListFragment(null), false);
                        break;
                    case SideMenuConstants.SIDE_MENU_INTERVIEWS_INDEX:
                        ((MusicActivity) getActivity()).switchMainFragment(FragmentCreator.createVideosFragment(Video.VIDEO_INTERVIEW), false);
                        break;
                    case SideMenuConstants.SIDE_MENU_ABOUT_INDEX:
                        // This is the only entry that leaves the current activity. The side menu
                        // is still toggled afterwards.
                        startActivity(IntentCreator.createAboutIntent(getActivity().getApplicationContext()));
                        break;
                }

                ((MusicActivity) getActivity()).toggleSideMenu();
            }
        });
    }
}
