package ao.unitel.android.musica.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import ao.unitel.android.musica.AdConfiguration;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.components.IAction;
import ao.unitel.android.musica.components.ReplaceableFragment;
import ao.unitel.android.musica.social.facebook.FacebookManager;
import ao.unitel.android.musica.ui.adapters.SideMenuListAdapter;
import ao.unitel.android.musica.ui.fragments.TopMenuFragment;
import ao.unitel.android.musica.utils.FragmentCreator;
import ao.unitel.android.musica.utils.IntentCreator;

import pt.sapo.mobile.android.sapokit.activity.SapoFragmentActivity;
import pt.sapo.mobile.android.sapokit.ads.IAdBannerManageable;
import pt.sapo.mobile.android.sapokit.annotation.AdBannerManageable;
import pt.sapo.mobile.android.sapokit.common.Log;

@AdBannerManageable
public class MusicActivity extends SapoFragmentActivity implements IAdBannerManageable {   

	private SlidingPaneLayout mSlidingLayout;
	private ListView mLvMenuOptions;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the layout and the UI components
        setContentView(R.layout.activity_music);
        setUIComponents();
        
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(this, "onKeyDown code=" + keyCode);
		// The menu key toggles the side pane. Back only closes the pane when it is open, and
		// otherwise falls through to the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleSideMenu();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && mSlidingLayout.isOpen()) { 
	    	toggleSideMenu();
	    	return true;
	    }
		
	    return super.onKeyDown(keyCode, event);
	}    
    
    /**
     * Sets the UI components
     */
    private void setUIComponents() {
    	// sets the sliding pannel
        mSlidingLayout = (SlidingPaneLayout) findViewById(R.id.slide_layout);        
        // sets the covered and slider background to transparent. The selection
        // effect of the list is done through alpha
        mSlidingLayout.setCoveredFadeColor(getResources().getColor(R.color.transparent));
        // Transparent fade colors stop the pane from dimming either side. The list shows selection
        // through alpha instead.
        mSlidingLayout.setSliderFadeColor(getResources().getColor(R.color.transparent));
        
        // sets the list view of menu options
        mLvMenuOptions = (ListView) findViewById(R.id.lv_menu_options);  
        
        // sets the root fragment
        switchMainFragment(FragmentCreator.createMenuFragment(), false);
    }
    
    /**
     * Replaces a fragment in the main place. While the type of the second 
     * fragment is equal to the fragment in the present, it is not executed. 
     * <br/>
     * This method is used in order to use a more friendly navigation of the 
     * fragments.
     */
    public void switchMainFragment(Fragment newFragment, boolean addToBackStack) {
    	// Skips the switch when both fragments are ReplaceableFragment with the same getType().
    	// Any other fragment always replaces the current one. Back stack handling below still runs
    	// even when nothing is replaced.
    	FragmentManager fManager = getSupportFragmentManager();
    	Fragment currentFragment = fManager.findFragmentById(R.id.fragment_container); 	
    	FragmentTransaction t = fManager.beginTransaction();
    	
    	// if first time - adds fragment to empty container and launches ad banner
    	if (currentFragment == null) {
			Log.d(this, "Added fragment");
			t.add(R.id.fragment_container, newFragment);
			launchAdBanner();
		// if its other type - replaces fragment in the container and launch ad 
		// banner
		} else if (!(newFragment instanceof ReplaceableFragment) 
				|| ((ReplaceableFragment) currentFragment).getType() != ((ReplaceableFragment) newFragment).getType()) {
			Log.d(this, "Replaced fragment");
			t.replace(R.id.fragment_container, newFragment);
			//hide keyboard, if it is being displayed
			View view = currentFragment.getView();
			if (view != null) {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(currentFragment.getView().getWindowToken(), 0);
			} else {
				//unknow cenario when app is dead lock on background and changing fragments with keyboard opened
				Log.d(this, "application was dead in background");
			}						
			launchAdBanner();
		}
    	// handles the back stack
    	if (addToBackStack) {
    		t.addToBackStack(null);
    	} else {
    		// Without back stack entry, every earlier entry is popped so the new fragment acts as
    		// the root.
    		fManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	}
    	
		t.commit();
    }
        
    /**
     * Updates the state of the top menu
     * 
     * @param title the fragment label
     * @param background the top bar background
     * @param backgroundSeparator the separator background
     * @param action click action
     */
    public void updateTopMenu(int title, 
    						  int background, 
    						  int backgroundSeparator, 
    						  IAction action) {
    	// Assumes the layout holds a TopMenuFragment under f_top_menu.
    	TopMenuFragment menuFragment = (TopMenuFragment) getSupportFragmentManager().findFragmentById(R.id.f_top_menu);    	
    	menuFragment.updateState(title, background, backgroundSeparator, action);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(this, "onActivityResult resultCode=" + resultCode);
    	// Forwards the result so a Facebook login started from this activity can complete.
    	FacebookManager.getInstance(this).authorizeCallback(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }  
    
    /**
     * Shows a dialog, inviting the user to open the network settings or 
     * dismiss the dialog.
     */
    public void showNetworkDialog() {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
			.setMessage(getString(R.string.dialog_network_text))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.dialog_network_setting), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					startActivity(IntentCreator.createWifiIntent(getApplicationContext()));
				}
			})
			.setNegativeButton(getString(R.string.dialog_network_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
 
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		// show it
		alertDialog.show();
    }
    
    @Override
    public String getAdUrl() {
    	return "http://pub.sapo.pt/mobile.php?format=minijson&zoneid=" + AdConfiguration.ZONE_ID;
    }
    
    public void toggleSideMenu() {
    	if (mSlidingLayout.isOpen()) {
    		mSlidingLayout.closePane();
    	} else {
    		mSlidingLayout.openPane();
    	}
    }
    
    public void setSideMenuSelection(int index) {
    	// Guards the case where the menu list is not yet set.
    	if (mLvMenuOptions != null) {
    		((SideMenuListAdapter) mLvMenuOptions.getAdapter()).setSelectedItem(index);
    	}
    }
    
	public void disallowEvent() {
		// Stops the sliding pane from intercepting the current touch gesture, so a child view can
		// handle horizontal swipes.
		mSlidingLayout.requestDisallowInterceptTouchEvent(true);
	}        
}
