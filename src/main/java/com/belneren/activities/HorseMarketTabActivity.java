/*
 * Runs the app's main screen as four tabs, each hosting its own activity stack, and adds tab
 * behaviour on top of the stock TabHost. Taps on tab indicators come through onClick, which
 * switches tabs and resets a tab's stack when the same tab is tapped twice quickly. A layout
 * listener hides the tab indicators while the soft keyboard shrinks the window. onResume starts a
 * background update check, and the flags on the HorseMarket application object limit it to once
 * per launch. canPop decides whether a stack's back press may go ahead.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.Settings;
import com.belneren.horsemarket.UpdateSettings;

import org.json.JSONObject;

public class HorseMarketTabActivity 
		extends TabActivity 
		implements 	TabHost.OnTabChangeListener,
					View.OnClickListener
{
	/**
	 * These indices match the order in which onCreate adds the tabs; resetTab and canPop rely on
	 * that order.
	 */
	private static final int TAB_HORSEMARKET = 0;
	private static final int TAB_SEARCH = 1;
	private static final int TAB_FAVORITES = 2;
	private static final int TAB_MORE = 3;

	private TabHost mTabHost;
	/**
	 * Index of the tab last tapped; starts at the first tab so that a tap on it counts as a repeat
	 * tap.
	 */
	private int mLastTabIndex;
	/**
	 * Time in ms of the last tap on the tab that was already last tapped, used to detect a double
	 * tap.
	 */
	private long mLastTabOnClick;

	/**
	 * Time of the last "back to exit" toast; it starts at 0, so the first back press always takes
	 * the warning path.
	 */
	private long mLastBackPressTime;

	private HorseMarket mHorseMarket;
	private CaballoWebAPI mCWebAPI;
	private Context mContext;

	/**
	 * Mirrors the indicator visibility so that the layout listener only acts when the state
	 * changes.
	 */
	private boolean mTabsVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		mContext = this;
		mCWebAPI = new CaballoWebAPI();

		mHorseMarket = (HorseMarket) getApplication();
		// requestWindowFeature must be called before setContentView, otherwise Android throws; the
		// custom title layout can only be set after the content.
		boolean isCustom = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.horse_market);
	
		if(isCustom){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		}
		

		Resources res = getResources(); // Resource object to get Drawables
		mTabHost = getTabHost(); // The activity TabHost

		mTabHost.setOnTabChangedListener(this);

		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		// Initialize a TabSpec for each tab and add it to the TabHost
		intent = new Intent().setClass(this, ActivityStackHorseMarket.class);
		mTabHost.addTab(
			mTabHost.newTabSpec("horse_market")
				.setIndicator(
					getString(R.string.tab_horses_market), 
					res.getDrawable(R.drawable.ic_tab_horse))
				.setContent(intent));

		intent = new Intent().setClass(this, ActivityStackSearch.class);
		mTabHost.addTab(
			mTabHost.newTabSpec("search")
				.setIndicator(
					getString(R.string.tab_search),
					res.getDrawable(R.drawable.ic_tab_magnify))
				.setContent(intent));

		intent = new Intent().setClass(this, ActivityStackFavorites.class);
		mTabHost.addTab(
			mTabHost.newTabSpec("favorites")
				.setIndicator(
					getString(R.string.tab_favorites),
					res.getDrawable(R.drawable.ic_tab_star))
				.setContent(intent));

		intent = new Intent().setClass(this, ActivityStackMore.class);
		mTabHost.addTab(
			mTabHost.newTabSpec("more")
				.setIndicator(
					getString(R.string.tab_more),
					res.getDrawable(R.drawable.ic_tab_more))
				.setContent(intent));

		mTabHost.setCurrentTab(TAB_HORSEMARKET);
		mLastTabIndex = TAB_HORSEMARKET;

		// Must run after every tab has been added, because it tags and hooks only the indicator
		// views that exist at this point.
		setTabOnClickListener();
		// Called directly to paint the starting tab's highlight; tabId is not read.
		onTabChanged(null);
		
		// Hide Tabs on Soft Keyboard Popup
		final TabHost activityRootView = (TabHost) findViewById(android.R.id.tabhost);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				
				// Height at the first layout pass, and again after each rotation (a new width), taken
				// as the height with no keyboard shown.
				private int m_startHeight = 0;
				private int m_startWidth = 0;
				
				@Override
				public void onGlobalLayout() {
					
					if (m_startHeight == 0 || m_startWidth != activityRootView.getWidth()) {
						m_startHeight = activityRootView.getHeight();
						m_startWidth = activityRootView.getWidth();
					}
					
					// A drop of more than 100 pixels from the recorded height counts as a
					// keyboard. Example: a start height of 1200 and a current height of 700 give
					// 500, so the tabs are hidden; back at 1200 the difference is 0, so they are
					// shown again.
					if (m_startHeight - activityRootView.getHeight() > 100) {
						if (mTabsVisible )
							setTabVisibility(false);
						
					} else {
						if (!mTabsVisible)
							setTabVisibility(true);
					}
				}
			});
	}
	
	/**
	 * Hides each indicator child rather than the TabWidget; GONE also frees their space for the
	 * content.
	 */
	private void setTabVisibility(boolean visibility) {
		mTabsVisible = visibility;		
		TabWidget tabWidget = mTabHost.getTabWidget();
		int val = visibility ? View.VISIBLE : View.GONE;
		for(int i = 0 ; i < tabWidget.getChildCount() ; i++){
			tabWidget.getChildAt(i).setVisibility(val);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flags live on the Application object, so they outlive this activity being recreated.
		// The check runs when neither is set, then is blocked until onPause clears updateChecked
		// when finishing. THREAD_POOL_EXECUTOR lets it run in parallel with other AsyncTasks.
		if(!mHorseMarket.updateChecked && !mHorseMarket.orientationChange)
		{
			new CheckForUpdatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			mHorseMarket.updateChecked = true;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Only a real finish clears the flags, so the next launch checks again; a pause for
		// recreation keeps them.
		if(isFinishing())
		{
			mHorseMarket.orientationChange = false;
			mHorseMarket.updateChecked = false;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// While this stays true, onResume starts no update check; only a finishing onPause clears
		// it.
		mHorseMarket.orientationChange = true;
	}

	/*
	 * Sets click listeners for all Tabs
	 */
	public void setTabOnClickListener() {
		
		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// The tag holds the tab index, which onClick reads back as an Integer.
			tabWidget.getChildAt(i).setTag(i);
			tabWidget.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onTabChanged(String tabId) 
	{
		TabWidget tabWidget = mTabHost.getTabWidget();
		
		// Every indicator is reset to black first, so only the current one ends up dark gray.
		for (int i = 0; i < tabWidget.getChildCount(); i++)
		{
			tabWidget.getChildAt(i).setBackgroundColor(Color.BLACK);
		}

		View view = mTabHost.getCurrentTabView();
		view.setBackgroundColor(Color.DKGRAY);
	}

	public void switchTab(int tabIndex) {
		mTabHost.setCurrentTab(tabIndex);
	}

	/**
	 * Returns true when the caller may go on with its back handling. With one screen left on the
	 * stack (RESULT_FIRST_USER is 1) and no back press in the last 4 s, it either warns on the
	 * first tab or switches to it, and returns false.
	 */
	public boolean canPop(int stackSize) {
		if (stackSize == Activity.RESULT_FIRST_USER
				&& mLastBackPressTime < System.currentTimeMillis() - HorseMarket.EXIT_TIME_BACK_BUTTON) {
			// Example: with one screen on the Search tab, the first back press switches to the
			// first tab and returns false. There, a press shows the toast and stamps the time, and
			// a second press within the window makes the condition false, so the method returns
			// true.
			if(mTabHost.getCurrentTab() == TAB_HORSEMARKET) {
				Toast.makeText(this, getString(R.string.msg_info_back_to_exit), 	
						Toast.LENGTH_SHORT).show();
				mLastBackPressTime = System.currentTimeMillis();
			}
			else
			{
				switchTab(TAB_HORSEMARKET);
			}
			return false;
		}  
		else 
		{
			return true;
		}
	}

	/*
	 * Handles click on any tab.  Used for tab reset.
	 * 
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		// Because this listener replaces the indicator's own click handling, the tab has to be
		// switched here explicitly.
		int tabIndex = (Integer) v.getTag();
		
		// If same tab is double clicked, reset this tab to 
		// original state.
		if (mLastTabIndex == tabIndex) {
			// mLastTabOnClick is stamped only on taps on the tab already last tapped. So a reset
			// needs two such taps within HorseMarket.TAB_DOUBLE_CLICK ms.
			if (mLastTabOnClick > System.currentTimeMillis() - HorseMarket.TAB_DOUBLE_CLICK) {
				
				resetTab(tabIndex);
			}
			mLastTabOnClick = System.currentTimeMillis();
		}
		
		mTabHost.setCurrentTab(tabIndex);
		
		mLastTabIndex = tabIndex;
	}
	
	
	private void resetTab(int tabIndex) {
		// The stacks are static fields on HorseMarket, one per tab; an index outside the four
		// cases does nothing.
		switch(tabIndex) {
			case TAB_HORSEMARKET:
				HorseMarket.activityStackHorseMarket.ClearStackUntilStartActivity();
				break;
			case TAB_SEARCH:
				HorseMarket.activityStackSearch.ClearStackUntilStartActivity();
				break;
			case TAB_FAVORITES:
				HorseMarket.activityStackFavorites.ClearStackUntilStartActivity();
				break;
			case TAB_MORE:
				HorseMarket.activityStackMore.ClearStackUntilStartActivity();
				break;
		}
	}
	
	/**
	 * Non-static inner class, so it uses the outer activity's mCWebAPI, mContext and isFinishing.
	 */
	public class CheckForUpdatesTask extends AsyncTask<Void, Void, Void>{

		private JSONObject mUpdateSettings;

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on a worker thread; the result reaches onPostExecute on the UI thread through
			// this field.
			mUpdateSettings = mCWebAPI.checkForUpdates(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			// A finished activity's window takes no dialog; the next launch checks again.
			if (isFinishing()) return;

    		// Built from the server response together with the app's private "caballo_pref"
    		// preferences.
    		UpdateSettings updateSettings = new UpdateSettings(
    				mUpdateSettings, 
    				getSharedPreferences("caballo_pref", MODE_PRIVATE));
    		
    		Settings settings = Settings.getInstance();

    		// The startup message and the update notice are independent, so both dialogs can
    		// appear, the second one on top.
    		if (updateSettings.ShowStartupMessage) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        		builder.setTitle(updateSettings.StartupTitle);
        		builder.setMessage(updateSettings.StartupMessage);
        		builder.setPositiveButton(getString(R.string.btn_ok), null);
        		builder.show();
    		}
			
    		// latestVersion 0 or less never triggers the notice. Example: an installed version of
    		// 5 and a latestVersion of 7 show the dialog; 7 against 7 does not.
    		if (updateSettings.latestVersion > 0 &&
        		settings.getAppVersion(mContext) < updateSettings.latestVersion) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        		builder.setTitle(getString(R.string.msg_info_msg_update_title));
        		builder.setMessage(getString(R.string.msg_info_msg_update));
        		builder.setPositiveButton(getString(R.string.btn_ok), null);
        		builder.show();
    		} 
		}
	}
}
