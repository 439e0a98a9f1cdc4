package ao.unitel.android.musica.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.components.IAction;
import ao.unitel.android.musica.config.constants.AppConstants;
import ao.unitel.android.musica.ui.MusicActivity;

/**
 * Fragment responsible for managing the top menu interface.
 *
 */
public class TopMenuFragment extends Fragment {

    private LinearLayout mActionContainer;
    private ImageView mListHeader;
    private ImageView mBgSeparator;
    private ImageView mAction;
    private TextView mTitle;
    private RelativeLayout mBg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View content = inflater.inflate(R.layout.fragment_top_menu, container, false);

        // bindComponents must run first, because setUIComponents uses the mListHeader it assigns.
        bindComponents(content);
        setUIComponents(content);

        return content;
    }

    private void bindComponents(final View content) {
        mBg = (RelativeLayout) content.findViewById(R.id.rl_top_menu_bg);
        mBgSeparator = (ImageView) content.findViewById(R.id.iv_top_menu_separator);
        mListHeader = (ImageView) content.findViewById(R.id.iv_top_menu_slide);
        mTitle = (TextView) content.findViewById(R.id.tv_top_menu_title);
        mAction = (ImageView)content.findViewById(R.id.iv_top_menu_action);
        mActionContainer = (LinearLayout)content.findViewById(R.id.ll_top_menu_action);
    }

    private void setUIComponents(final View content) {

        // Tapping the header toggles the side menu in the host, which must be a MusicActivity.
        mListHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MusicActivity) getActivity()).toggleSideMenu();
            }
        });
    }

    /**
     * Updates the existing top menu with the new values.
     *
     * @param title The title string resource to be set
     * @param background The background resource to be set, or INVALID_ID to keep the current one
     * @param backgroundSeparator The separator image resource to be set, or INVALID_ID to keep the current one
     * @param action The action to be shown, or null to hide the action
     */
    public void updateState(int title, int background, int backgroundSeparator, IAction action) {

        // Only valid after onCreateView has bound the views. Otherwise the fields are still null.
        if(action != null) {
            mAction.setImageResource(action.getDrawable());
            mAction.setOnClickListener(action.getAction());
            mActionContainer.setBackgroundResource(action.getBackgroundDrawable());
            mActionContainer.setVisibility(View.VISIBLE);
        } else {
            // Clearing the listener stops a hidden action from firing its previous handler. The
            // previous image is left in place.
            mAction.setOnClickListener(null);
            mActionContainer.setVisibility(View.GONE);
        }

        // Only INVALID_ID keeps the current background. Any other value, including 0, is applied as
        // a resource.
        if(background != AppConstants.INVALID_ID) {
            mBg.setBackgroundResource(background);
        }

        if(backgroundSeparator != AppConstants.INVALID_ID) {
            mBgSeparator.setImageResource(backgroundSeparator);
        }

        // The title is always set and made visible, whatever the other arguments are.
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }
}
