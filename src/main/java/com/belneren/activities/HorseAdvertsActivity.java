/*
 * Shows a paged list of horse adverts in one of two modes, chosen by the "activity" extra: a
 * category listing or search results. The lists, offsets, end-of-data flags, scroll positions,
 * sort choices and coordinates live on the shared HorseMarket application object. onResume copies
 * them in, and onPause writes them back or, when finishing, resets them. onResumeData, or
 * scrolling to the end, calls loadData, which runs JSONLoadTask for the next page; its
 * onPostExecute appends the page, stores the new offset and starts ImageLoadTask for thumbnails.
 * GeoTask holds back loading until a location fix arrives when a distance sort or position search
 * needs one, and WaitForConnectionTask polls connectivity after the user visits network settings.
 */
package com.belneren.activities;

import static com.belneren.horsemarket.HorseMarket.CABALLO_DIR_THUMBS;
import static com.belneren.horsemarket.HorseMarket.activityStackHorseMarket;
import static com.belneren.horsemarket.HorseMarket.activityStackSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseAdverts;
import com.belneren.horsemarket.HorseCategoryData;
import com.belneren.horsemarket.HorseCategoryData.HorseCategory;
import com.belneren.horsemarket.HorseListAdapter;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.HorseMarket.ActivityType;
import com.belneren.horsemarket.OverScrollDisabler;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.SearchParam;
import com.belneren.horsemarket.SearchParam.RadiusSearch;
import com.belneren.horsemarket.SortItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Implements OnScrollListener so the next page is fetched when the end of the list becomes
 * visible. Implements LocationListener so location fixes land in mLatitude and mLongitude, which
 * GeoTask polls.
 */
public class HorseAdvertsActivity extends ListActivity implements OnScrollListener, LocationListener
{
	// Query
	private static final String Q_SEARCH = "search";
	
	// Activity handler
	private Context mContext;	
	/**
	 * Application object that holds the state shared with other screens; every per-mode list,
	 * offset and flag read or written here lives on it.
	 */
	private HorseMarket mHorseMarket;
	private CaballoWebAPI mCWebAPI;
	/**
	 * Parent of this embedded screen; the connectivity check, its dialog and the error dialogs use
	 * it as their context.
	 */
	private Context mContextParent; 
	/**
	 * Mode taken from the "activity" extra; only act_horse_category and act_search are handled,
	 * and the branches below switch on it.
	 */
	private ActivityType mParentActivity;
	// Member
	private HorseCategoryData mHCD;
	private HorseListAdapter mHorseListAdapter;
	/**
	 * Holds the same list object as the application field for the current mode, so appending here
	 * also updates the list kept on the application.
	 */
	private HorseAdverts mHorseAdverts;
	/**
	 * Scroll position restored in onResumeData; it is copied from, and saved back to, the
	 * application per mode.
	 */
	private int mCurrScrollPosHorseAdverts;	
	/**
	 * Sort order sent to the web API: taken from the chosen sort item or, in search mode with no
	 * sort item, from the search parameters' orderBy.
	 */
	private String mSortOrderReq;	
	/**
	 * Page size: each request asks for 10 adverts, and a reply shorter than this marks the end of
	 * the data.
	 */
	private int mNum = 10;
	/**
	 * Both coordinates at 0.0 mean no position (see geoEmpty); they are sent with every request.
	 */
	private double mLongitude;
	private double mLatitude;	
	private String mLocale;
	/**
	 * Query sent to the API: the category's q, or "search" in search mode.
	 */
	private String mQ;
	// Title bar
	private TextView mTitlebarText;
	// Button
	private Button mBtnSort;
	private Button mBtnSortSearch;
	// Progress dialog
	private ProgressDialog mProgressDialog;	
	/**
	 * A separate dialog for the location wait, kept apart from the loading dialog in
	 * mProgressDialog.
	 */
	private ProgressDialog mProgressDialogGeo;
	// Text view
	private TextView mTvEmpty;
	// AsyncTask
	private JSONLoadTask mJSONLoadTask;
	private GeoTask mGeoTask;
	
	// Location service	
	private static final int CONNECT_TIMEOUT = 15000;	
	/**
	 * Upper bound in ms on how long GeoTask waits for a first location fix.
	 */
	private static final int GEO_DATA_TIMEOUT = 10000;
	private LocationManager locationManager;
	private String provider;
	
	/**
	 * Categories whose list never shows the sort button; onResumeHorseCategory checks membership
	 * before making the button visible.
	 */
	private final ArrayList<HorseCategory> NoSortHC  = new ArrayList<HorseCategory>()
	{
		private static final long serialVersionUID = 1L;
		{
			add(HorseCategory.hc_new);
			add(HorseCategory.hc_popular);
		}
	};
	
	/**
	 * Reads the mode and the category from the intent extras and binds the mode's shared list,
	 * then builds the adapter over that list. If the mode is neither known value, mHorseAdverts
	 * stays null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.horse_advert_items);
		
		mContext = this;	
		mContextParent = getParent();
		mLocale = Locale.getDefault().getLanguage();		
		mHorseMarket = (HorseMarket)getApplication();
		mCWebAPI = new CaballoWebAPI();
		
		getListView().setOnScrollListener(this);
		
		getListView().setHorizontalFadingEdgeEnabled(false);
		getListView().setVerticalFadingEdgeEnabled(false);
        
		// Over-scroll is disabled only from API 9 (Gingerbread) on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			OverScrollDisabler.disableOverScroll(getListView());
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mHCD = (HorseCategoryData)extras.getSerializable("HorseCategoryData");
			mParentActivity = (ActivityType)extras.getSerializable("activity");
		}
		
		if (mParentActivity == ActivityType.act_horse_category)
		{
			onCreateHorseCategory();
		}
		else if (mParentActivity == ActivityType.act_search)
		{
			onCreateSearch();
		}		
		
		// The adapter wraps the same list that JSONLoadTask appends to, so calling
		// notifyDataSetChanged is enough to show new pages.
		mHorseListAdapter = new HorseListAdapter(mContext, mHorseAdverts, false);
		setListAdapter(mHorseListAdapter);
		
		// Title bar
		mTitlebarText = getTitleBarText(this, R.id.tv_titlebar_text);
		
		// Text view
		mTvEmpty = (TextView)findViewById(android.R.id.empty);
	}
	
	/**
	 * On first creation the adapter is still null, because it is built after this call, so the
	 * category list is taken from the application. The sort button pushes SortActivity, tagged
	 * with the category mode, onto the category stack.
	 */
	private void onCreateHorseCategory() 
	{
		if (mHorseListAdapter == null)
		{
			mHorseAdverts = mHorseMarket.horseAdverts;
		}
		
		// Buttons
		mBtnSort = mHorseMarket.getButton(this, R.id.btn_sort);
		mBtnSort.setOnClickListener(
				new OnClickListener() 
				{
					public void onClick(View view)
					{
						Intent intentSort = new Intent();
						intentSort.setClass(mContext, SortActivity.class);
						intentSort.putExtra("activity", ActivityType.act_horse_category);
						activityStackHorseMarket.push("SortActivity", intentSort, true);
					}
	            });
	}
	
	/**
	 * Search counterpart of onCreateHorseCategory: binds the application's search list and wires
	 * the search sort button to the search stack.
	 */
	private void onCreateSearch() 
	{				
		if (mHorseListAdapter == null)
		{
			mHorseAdverts = mHorseMarket.HorseAdvertsSearch;
		}
		
		// Buttons
		mBtnSortSearch = mHorseMarket.getButton(this, R.id.btn_sort_search);
		mBtnSortSearch.setOnClickListener(
				new OnClickListener() 
				{
					public void onClick(View view)
					{						
						Intent intentSort = new Intent();
						intentSort.setClass(mContext, SortActivity.class);
						intentSort.putExtra("activity", ActivityType.act_search);
						activityStackSearch.push("SortActivity", intentSort, true);
					}
	            });
	}	
	
	/**
	 * WaitForConnection is set when the user opens network settings from the offline dialog. On
	 * that return, connectivity is polled first. WaitForConnectionTask then calls onResume again
	 * with the flag cleared, so loading carries on.
	 */
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		if (mHorseMarket.WaitForConnection)
		{
			mHorseMarket.WaitForConnection = false;
			StartWaitForConnectionTask(); // -> onResume()
			return;
		}
		
		onResumeData(true);
	}
	
	/**
	 * With refresh true, the saved state (scroll position, coordinates, sort order, title) is
	 * copied in from the application. GeoTask calls this with false, so the coordinates it just
	 * obtained are not overwritten by the stored ones. A pending sort change or a search may
	 * restart the list, and an empty list triggers the first page load.
	 */
	private void onResumeData(boolean refresh)
	{
		boolean newData = true;
		
		if (refresh)
		{
			if (mParentActivity == ActivityType.act_horse_category)
			{
				onResumeHorseCategory();
			}
			else
				if (mParentActivity == ActivityType.act_search)
				{
					onResumeSearch();
				}			
		}
		
		
		// A sort change takes precedence over a search refresh. When either check returns false, a
		// GeoTask is running and will call onResumeData(false) later.
		if (mHorseMarket.sortList || mHorseMarket.sortListSearch)
		{
			newData = isSortListReady();
		}
		else
			if (refresh && mParentActivity == ActivityType.act_search)
			{
				newData = isSearchReady();
			}
		
		if (newData)
		{					
			// Only an empty list is loaded here; later pages come from onScroll.
			if (mHorseAdverts.size() == 0)
			{			
				// Query scroll_down to load horse list
				loadData(true, true);
			}
		}
		// Restore scroll position
		getListView().setSelection(mCurrScrollPosHorseAdverts);		
		
		if (mParentActivity == ActivityType.act_horse_category)
		{
			mHorseListAdapter.setNoMoredata(mHorseMarket.noMoreData);
		}
		else
			if (mParentActivity == ActivityType.act_search)
			{
				mHorseListAdapter.setNoMoredata(mHorseMarket.noMoreDataSearch);
			}
	}	
	
	private void onResumeHorseCategory()
	{
		mCurrScrollPosHorseAdverts = mHorseMarket.currScrollPosHorseAdverts;
		mLatitude = mHorseMarket.latitude;
		mLongitude = mHorseMarket.longitude;
		
		if (mHorseMarket.sortItem != null)
		{
			mSortOrderReq = mHorseMarket.sortItem.sortOrderReq;
		}
		if (mHCD != null)
		{
			mQ = mHCD.q;
			// The sort button is shown only for categories outside NoSortHC; onPause hides it
			// again.
			if (!NoSortHC.contains(mHCD.horseCatgory))
			{
				mBtnSort.setVisibility(View.VISIBLE);
			}
			
			if (mTitlebarText != null)
			{
				mTitlebarText.setText(mHCD.title);
			}
		}
	}	
	
	private void onResumeSearch()
	{		
		mBtnSortSearch.setVisibility(View.VISIBLE);
		
		mCurrScrollPosHorseAdverts = mHorseMarket.currScrollPosHorseAdvertsSearch;		
		mLatitude = mHorseMarket.latitudeSearch;
		mLongitude = mHorseMarket.longitudeSearch;		
		mQ = Q_SEARCH;
		
		// A chosen sort item wins over the search form's orderBy; with neither, mSortOrderReq
		// keeps its previous value.
		if (mHorseMarket.sortItemSearch != null)
		{
			mSortOrderReq = mHorseMarket.sortItemSearch.sortOrderReq;
		}
		else
			if (mHorseMarket.searchParam != null && mHorseMarket.searchParam.orderBy != null)
			{
				mSortOrderReq = mHorseMarket.searchParam.orderBy;
			}
		
		if (mTitlebarText != null)
		{
			mTitlebarText.setText(getString(R.string.tab_search));
		}
	}	

	/**
	 * When finishing, all background tasks are cancelled and the mode's shared state is reset, so
	 * the next open starts empty at the top. Otherwise the scroll position and coordinates are
	 * saved for onResume.
	 */
	@Override
	protected void onPause()
	{	
		super.onPause();	
		
		if (isFinishing())
		{
			CancelJSONLoadTask();
			CancelImageLoadTask();			
			CancelWaitForConnectionTask();
		}
		
		if (mParentActivity == ActivityType.act_horse_category)
		{
			onPauseHorseCategory(isFinishing());
		}
		else
			if (mParentActivity == ActivityType.act_search)
			{
				onPauseSearch(isFinishing());
			}					
		
		// The loading dialog belongs to the parent window, so it is dismissed whenever this screen
		// pauses.
		if (mProgressDialog != null) mProgressDialog.dismiss();				
	}
	
	private void onPauseHorseCategory(boolean isFinishing)
	{
		// Buttons
		mBtnSort.setVisibility(View.GONE);
		
		if (isFinishing)
		{
			mHorseMarket.sortItem = null;
			mHorseMarket.sortOrderIdx = -1;
			mHorseMarket.currScrollPosHorseAdverts = 0;
			mHorseMarket.latitude = 0.0;
			mHorseMarket.longitude = 0.0;

			// Reset horse list data
			resetHorseList();
		}
		else
		{
			// Saved here and restored through setSelection in onResumeData.
			mHorseMarket.currScrollPosHorseAdverts = getListView().getFirstVisiblePosition();	
			mHorseMarket.latitude = mLatitude;
			mHorseMarket.longitude = mLongitude;
		}
	}
	
	private void onPauseSearch(boolean isFinishing)
	{
		// Buttons
		mBtnSortSearch.setVisibility(View.GONE);
		
		if (isFinishing)
		{
			mHorseMarket.sortItemSearch = null;
			mHorseMarket.sortOrderIdxSearch = -1;
			mHorseMarket.currScrollPosHorseAdvertsSearch = 0;
			mHorseMarket.latitudeSearch = 0.0;
			mHorseMarket.longitudeSearch = 0.0;

			// Reset horse list data
			resetHorseListSearch();
		}
		else
		{
			mHorseMarket.currScrollPosHorseAdvertsSearch = getListView().getFirstVisiblePosition();
			mHorseMarket.latitudeSearch = mLatitude;
			mHorseMarket.longitudeSearch = mLongitude;
		}		
	}	
	
	@Override
    protected void onDestroy()
	{
        super.onDestroy();
        // Removes the location updates registered in getGeo; without this, the manager keeps
        // calling this listener after the activity is gone.
        if (locationManager != null)
        {        	
            locationManager.removeUpdates(this);
        }
    }
	
	/**
	 * Starts GeoTask unless one is already running. A finished task is replaced, because an
	 * AsyncTask instance can execute only once.
	 */
	private void geoStart()
	{	
		if (mGeoTask != null && mGeoTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			if (mGeoTask.getStatus() == AsyncTask.Status.PENDING)
			{
				mProgressDialogGeo  = ProgressDialog.show(getParent(), "", getString(R.string.msg_info_descr_location_determined), true);
				mGeoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else
		{
			mProgressDialogGeo  = ProgressDialog.show(getParent(), "", getString(R.string.msg_info_descr_location_determined), true);
			mGeoTask = (GeoTask)new GeoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
	}
	
	private void getGeo()
	{
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);        
	    Criteria criteria = new Criteria();
	    // Criteria with no requirements and enabledOnly set to false return the best provider
	    // whether or not it is enabled. minTime 0 and minDistance 0 request every update.
	    provider = locationManager.getBestProvider(criteria, false);
	    locationManager.requestLocationUpdates(provider, 0, 0, this);
	}
	
	/**
	 * Runs on the main thread; the coordinates it writes are what GeoTask's geoEmpty loop waits
	 * for.
	 */
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();		    		    
		}
	}

	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{	
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{	
	}
	
	/**
	 * A position of exactly 0.0/0.0 counts as none; this is the same pair that deleteGeo writes.
	 */
	private boolean geoEmpty()
	{
		return 0.0 == mLongitude && 0.0 == mLatitude; 
	}
	
	private void deleteGeo()
	{
		mLongitude = 0.0;
		mLatitude = 0.0;
	}
	
	/**
	 * A radius search around the current position starts the location wait and returns false, so
	 * nothing loads until GeoTask calls onResumeData(false). Any other search clears the
	 * coordinates and returns true, so loading happens at once.
	 */
	private boolean isSearchReady()
	{
		boolean newData = false;		
		
		if (mHorseMarket.searchParam != null && mHorseMarket.searchParam.radiusSearchMerhod == RadiusSearch.rs_akt_pos)
		{
			getGeo();			
			geoStart(); // -> onResumeData(false)
		}
		else
		{
			deleteGeo();
			newData = true;
		}
		
		return newData;
	}
	
	/**
	 * Consumes whichever one-shot sort flag is set, checking the category flag first. Coordinates
	 * are needed when the sort order ends in "distance" or when a search sets needGPSPos. In every
	 * case both lists are cleared, so the next load starts at offset 0 with the new order.
	 */
	private boolean isSortListReady()
	{
		boolean newData = false;
		SortItem sortItem = null;
		
		if (mHorseMarket.sortList)
		{
			mHorseMarket.sortList = false;
			sortItem = mHorseMarket.sortItem;			
		}
		else 
			if (mHorseMarket.sortListSearch)
			{
				mHorseMarket.sortListSearch = false;
				sortItem = mHorseMarket.sortItemSearch;
			}
		
		if ((sortItem != null && sortItem.sortOrderReq.endsWith("distance")) ||
			(mParentActivity == ActivityType.act_search && mHorseMarket.searchParam != null && mHorseMarket.searchParam.needGPSPos))		
		{
			getGeo();			
			geoStart(); // -> onResumeData(false)
		}
		else
		{
			deleteGeo();
			newData = true;
		}
		
		// Cleared even while waiting for a location, so GeoTask's callback finds an empty list and
		// loads the first page.
		resetAllHorseLists();
		
		return newData;
	}
	
	private void resetAllHorseLists()
	{
		// Reset list
		mHorseAdverts.clear();
		
		if (mParentActivity == ActivityType.act_horse_category)
		{
			resetHorseList();
		}
		else
			if (mParentActivity == ActivityType.act_search)
			{
				resetHorseListSearch();
			}
	}
	
	/**
	 * Resets the offset and the end flag so that loadData requests from the start again.
	 */
	private void resetHorseList()
	{
		mHorseMarket.horseAdverts.clear();
		mHorseMarket.noMoreData = false;
		mHorseMarket.offset = 0;
	}
	
	private void resetHorseListSearch()
	{
		mHorseMarket.HorseAdvertsSearch.clear();
		mHorseMarket.noMoreDataSearch = false;
		mHorseMarket.offsetSearch = 0;
	}
	
	/**
	 * The selected advert is handed over through the application, since the intent carries only
	 * the mode. The parent must be the matching stack activity for the cast to succeed.
	 */
	@Override  
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		super.onListItemClick(listView, view, position, id);  
		Intent startIntent = new Intent();
		startIntent.putExtra("activity", mParentActivity);
		startIntent.setClass(this, HorseAdvertDetailsActivity.class);
		
		if (mParentActivity == ActivityType.act_horse_category)
		{			
			mHorseMarket.ActHorseAdvert_HC = mHorseAdverts.get(position);
			((ActivityStackHorseMarket)getParent()).push("HorseAdvertDetailsActivity", startIntent, true);
		}		
		else
			if (mParentActivity == ActivityType.act_search)
			{
				mHorseMarket.ActHorseAdvert_Search = mHorseAdverts.get(position);
				((ActivityStackSearch)getParent()).push("HorseAdvertDetailsActivity", startIntent, true);
			}
	}
	
	/**
	 * Walks up the parent chain to the topmost activity, whose layout holds the title bar, and
	 * returns null if that view is not found there.
	 */
	private TextView getTitleBarText(Activity activity, int id)
	{
	    if (activity.getParent() != null)
	        return getTitleBarText(activity.getParent(), id);
	    else
	        return (TextView)activity.findViewById(id);
	}	
	
	/**
	 * A null or empty message shows the default loading text. The dialog is attached to the parent
	 * because this activity is embedded.
	 */
	private void setStatusBar(String msgText)
	{
		String status = getString(R.string.msg_info_descr_loadin_please_weit);
		if (msgText != null && msgText.length() > 0)
		{
			status = msgText;
		}
		mProgressDialog = ProgressDialog.show(getParent(), "", status, true); 
	}
	
	/**
	 * When offline and dialog is true, offers two choices. Settings sets WaitForConnection so the
	 * next onResume polls for a connection; Cancel finishes this screen. The return value is the
	 * state at call time and is not changed by the dialog.
	 */
	private boolean isOnline(Context context, boolean dialog)
	{
		boolean online = mCWebAPI.isOnline(context);
		
		if (!online && dialog)
		{	
			AlertDialog.Builder builder = new AlertDialog.Builder(context);	
			builder.setCancelable(true);
			builder.setMessage(R.string.msg_warning_descr_no_network_conn);
			builder.setTitle(R.string.msg_warning_title_no_network_conn);
			builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which )
				{					
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));	
					// -> onResume()
					mHorseMarket.WaitForConnection = true;						
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
			{	
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});	
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{			
				// Key on start screen BACK button pressed
				public void onCancel(DialogInterface dialog)
				{	
				}			
			});	
			builder.show();	
		}    			
		
		return online;
	}
	
	/**
	 * Stores the new offset and end flag in the mode's application fields, which loadData reads
	 * for the next page.
	 */
	private void setNewOffset(int newOffset, boolean NoMoreData)
	{
		if (mParentActivity == ActivityType.act_horse_category)
		{
			mHorseMarket.offset = newOffset; 
			mHorseMarket.noMoreData = NoMoreData;
		}		
		else
			if (mParentActivity == ActivityType.act_search)
			{
				mHorseMarket.offsetSearch = newOffset; 
				mHorseMarket.noMoreDataSearch = NoMoreData;
			}
	}
	
	/**
	 * Requests the next page for the current mode from its stored offset; nothing happens once the
	 * end is reached or when offline. A running task is left alone, so repeated onScroll calls
	 * during a request send no duplicates. A finished task is replaced.
	 */
	private void loadData(boolean showAlertMessage, boolean showProgressDialog)
	{
		int offset = 0;
		boolean noMoreData = true;
		
		if (mParentActivity == ActivityType.act_horse_category)
		{
			offset = mHorseMarket.offset;
			noMoreData = mHorseMarket.noMoreData;
		}		
		else
			if (mParentActivity == ActivityType.act_search)
			{
				offset = mHorseMarket.offsetSearch;
				noMoreData = mHorseMarket.noMoreDataSearch;
			}						
		
		// isOnline shows its dialog only when showAlertMessage is true, so scroll-triggered loads
		// stop silently while offline.
		if (noMoreData == false && isOnline(mContextParent, showAlertMessage))
		{	
			if (mJSONLoadTask != null && mJSONLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				if (mJSONLoadTask.getStatus() == AsyncTask.Status.PENDING)
				{
					if (showProgressDialog) setStatusBar(null);
					mJSONLoadTask.setRequestParams(this, mQ, offset, mNum, mLocale, mSortOrderReq, mLongitude, mLatitude, mParentActivity);
					mJSONLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			else
			{
				if (showProgressDialog) setStatusBar(null);
				mJSONLoadTask = new JSONLoadTask();
				mJSONLoadTask.setRequestParams(this, mQ, offset, mNum, mLocale, mSortOrderReq, mLongitude, mLatitude, mParentActivity);
				mJSONLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * A cancelled AsyncTask does not run onPostExecute, so no page is appended afterwards.
	 */
	private void CancelJSONLoadTask()
	{
		if (mJSONLoadTask != null)
		{
			mJSONLoadTask.cancel(true);
			mJSONLoadTask = null;
		}
	}
	
	// Image loader task
	private ImageLoadTask mImageLoadTask;
	
	/**
	 * Starts the thumbnail download unless one is already running; when offline nothing happens
	 * and no dialog is shown.
	 */
	private void loadImages()
	{
		if (isOnline(mContextParent, false))
		{
			if (mImageLoadTask != null && mImageLoadTask.getStatus() != Status.FINISHED)
			{
				if (mImageLoadTask.getStatus() == Status.PENDING)
				{
					mImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			else
			{
				mImageLoadTask = (ImageLoadTask)new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	private void CancelImageLoadTask()
	{
		if (mImageLoadTask != null)
		{
			mImageLoadTask.cancel(true);
			mImageLoadTask = null;
		}
	}
	
	// Wait for connection task
	private WaitForConnectionTask mWaitForConnectionTask;
	
	/**
	 * Uses the same start-once pattern as loadData. The loading dialog shows a connecting message
	 * until the task's onPostExecute cancels it.
	 */
	private void StartWaitForConnectionTask()
	{
		if (mWaitForConnectionTask != null && mWaitForConnectionTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			if (mWaitForConnectionTask.getStatus() == AsyncTask.Status.PENDING)
			{
				setStatusBar(getString(R.string.msg_info_descr_connecting));
				mWaitForConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else
		{
			setStatusBar(getString(R.string.msg_info_descr_connecting));
			mWaitForConnectionTask = (WaitForConnectionTask)new WaitForConnectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
	}
	
	private void CancelWaitForConnectionTask()
	{
		if (mWaitForConnectionTask != null)
		{
			mWaitForConnectionTask.cancel(true);
			mWaitForConnectionTask = null;
		}
	}
	
	// OnScrollListener
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount)
	{
		// Example: first visible 5, 6 visible and 10 in total gives 11 >= 10, so a load starts.
		// The totalItemCount > 0 check stops an empty list from triggering a load; the first page
		// comes from onResumeData.
		boolean loadMore = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
		
		if (loadMore)
		{
			// Query scroll_down to load more horse data
			loadData(false, false);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}	
	
	// Loads the horse list from the web API
		  public class JSONLoadTask extends AsyncTask<Void, Void, Void> 
	{			
		  		// Updated for each request
		  		private HorseAdvertsActivity mActivity;
				private String mQ;
				private int mOffset = 0;
				private int mNum = 0;
				private String mLocale;
				private String mOrder;
				private double mLongitude = 0.0;
				private double mLatitude = 0.0;
				private boolean mNoMoreData = false;
				private SearchParam mSearchParam;
				
		   		private String mLastErrorMessage = null;
		   		private JSONArray mHorseListJSONArray; 
		   		
		   		private ActivityType mActivityMode = ActivityType.act_null;
		   		
	   			/**
	   			 * Runs off the main thread with the parameters from setRequestParams. It first
	   			 * stops the thumbnail task, which walks the same list that onPostExecute appends
	   			 * to; loadImages restarts it afterwards. An exception leaves the array null, which
	   			 * onPostExecute treats as the end of the data.
	   			 */
	   			protected Void doInBackground(Void... params)
	   			{					
					try
					{						
						CancelImageLoadTask();
						CaballoWebAPI mCWebAPI = new CaballoWebAPI();
						
						// Ignore search param, when the activity does not match
						mSearchParam = mActivityMode != ActivityType.act_search ? null : mHorseMarket.searchParam;						
						
						mHorseListJSONArray = mCWebAPI.getHorseList(mActivity, mQ, mOffset, mNum, mLocale, mOrder, mLongitude, mLatitude, mSearchParam);
						mLastErrorMessage = mCWebAPI.getLastErrorMessage();					
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
	   			}
	   			
	   			/**
	   			 * Must be called before execute. The values are copied, so later changes to the
	   			 * activity's fields do not affect a request that is already running.
	   			 */
	   			public void setRequestParams(HorseAdvertsActivity activity, String q, int offset, int num, String locale, String order, double longitude, double latitude, ActivityType activityMode)
	   			{
	   				mActivity = activity;
	   				mQ = q;
	   				mOffset = offset;
	   				mNum = num;
	   				mLocale = locale;
	   				mOrder = order;
	   				mLongitude = longitude;
	   				mLatitude = latitude;
	   				mActivityMode = activityMode;
	   			}
	   			
	   			/**
	   			 * Skipped when the task is cancelled or the adapter is gone. Example with mNum 10:
	   			 * a reply of 10 adverts leaves more to load, while 7 marks the end. The new offset
	   			 * is the list size after appending, for instance 10 and then 17.
	   			 */
	   			protected void onPostExecute(Void result)
	   			{
	   				super.onPostExecute(result);
	   				if (!isCancelled() && mHorseListAdapter != null && mActivity != null)
	   				{
	   					// Notify horse adverts more
	   					if (mHorseListJSONArray == null || mHorseListJSONArray.length() < mNum)
	   					{
	   						mNoMoreData = true;
	   					}
	   					
	   					mHorseAdverts.Add(mHorseListJSONArray);
	   					mOffset = mHorseAdverts.size();	   					
	   					
	   					mHorseListAdapter.setNoMoredata(mNoMoreData);
	   					mHorseListAdapter.notifyDataSetChanged();
	   					
	   					// The dialog is non-null only for loads that showed one. The empty-list
	   					// text and icon are set here, so they appear only after such a load has
	   					// completed.
	   					if (mProgressDialog != null)
	   					{
		   					mProgressDialog.dismiss();
		   					mProgressDialog = null;
		   					mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_favorites, 0, 0);
		   					mTvEmpty.setText(R.string.msg_info_descr_horse_advert_empty);
	   					}
	   					
	   					mActivity.setNewOffset(mOffset, mNoMoreData);
	   					
	   					// Load thumbs images by a separate task
		   				loadImages();
	   					
	   					// An API error is reported after the list update, using the parent
	   					// context.
	   					if (mLastErrorMessage != null && mLastErrorMessage.length() > 0)
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContextParent);
							alertDialog.setTitle(getString(R.string.msg_error_title_error));
							alertDialog.setMessage(mLastErrorMessage);
							alertDialog.setPositiveButton(getString(R.string.btn_ok), null);
							alertDialog.show();
						}
					}							
		   		}

   }
		  
	// Loads the thumbnail images of the horse adverts
	  public class ImageLoadTask extends AsyncTask<Void, Void, Void> 
		{				
			/**
			 * Walks every advert, caching each thumbnail under the thumbs directory as the verbose
			 * id plus ".jpg". A file that already exists is reused without downloading. Each new
			 * file saved publishes progress so the list redraws. An I/O error skips only that
			 * advert, and cancellation is checked after each advert.
			 */
			protected Void doInBackground(Void... params)
			{					
				try
				{
					for (HorseAdvert horseAdvert : mHorseAdverts)
					{
						String fileName = CABALLO_DIR_THUMBS + horseAdvert.getIdVerbose() + ".jpg";
						File file = new File(fileName);
						
						if (!file.exists())
						{
							if (horseAdvert.getGalleryThumbUrl() != null)							
							{
								try
								{
								    // Decoded thumbnails are stored as JPEG at quality 75; data that decodes
								    // to no image is skipped.
								    InputStream is = new URL(horseAdvert.getGalleryThumbUrl()).openStream();
								    Bitmap bm = BitmapFactory.decodeStream(is);
								    is.close();
								    if (bm != null)
								    {
								    	FileOutputStream fos = new FileOutputStream(fileName);
								    	bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
								    	fos.close();
							
								    	horseAdvert.setGalleryThumbFile(fileName);
								    	publishProgress();
								    }
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							horseAdvert.setGalleryThumbFile(fileName);
						}
						
						// Cancel this task
						if (isCancelled())
						{
							this.finalize();
							return null;
						}							
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				return null;
			}
			
			/**
			 * Runs on the main thread after each saved thumbnail, refreshing the rows so they pick
			 * up the new file.
			 */
			protected void onProgressUpdate(Void... progress)
			{
				super.onProgressUpdate(progress);
				
				if (!isCancelled())
				{
					if (mHorseListAdapter != null)
						mHorseListAdapter.notifyDataSetChanged();
				}
			}
			
			/**
			 * A final refresh covers adverts whose files were already cached, since those publish
			 * no progress.
			 */
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				if (!isCancelled())
				{
					if (mHorseListAdapter != null)
						mHorseListAdapter.notifyDataSetChanged();
				}
			}			
	  }
	  
	  public class WaitForConnectionTask extends AsyncTask<Void, Void, Void>
	  {
	  	    /**
	  	     * Polls every 500 ms while the elapsed total is within CONNECT_TIMEOUT: checks at 0,
	  	     * 500 … 15000 ms give up to 31 checks, about 15.5 s. It stops early once online or
	  	     * cancelled.
	  	     */
	  	    protected Void doInBackground(Void... params)
	  	    {	  	    	
	  	    	CaballoWebAPI caballoWeb = new CaballoWebAPI();
	  			int msWaitSum = 0;
	  			int msWaitPart = 500;
	  			while(msWaitSum <= CONNECT_TIMEOUT && !isCancelled())
	  			{
	  				if (caballoWeb.isOnline(mContext)) break;				
	  				msWaitSum += msWaitPart;
	  				SystemClock.sleep(msWaitPart);
	  			}
	  			
	  			return null;
	  	    }
	  	    
			/**
			 * Closes the connecting dialog and re-enters onResume with the flag cleared, so
			 * onResumeData(true) runs whatever the outcome. If the device is still offline,
			 * loadData shows the offline dialog.
			 */
			protected void onPostExecute(Void result)
			{  
				super.onPostExecute(result);				
				
				if (mProgressDialog != null) mProgressDialog.cancel();				
				
				onResume();
			}	  	    
	  }
	  
	  public class GeoTask extends AsyncTask<Void, Void, Void> 
		{		
		  	    @Override
		        protected Void doInBackground(Void... arg)
		  	    {
		  			try
		  			{
		  				int msWaitSum = 0;
		  				int msWaitPart = 100;
		  				
		  				while(msWaitSum <= GEO_DATA_TIMEOUT && geoEmpty() && !isCancelled())
		  				{
		  					Thread.sleep(msWaitPart);
		  					msWaitSum += msWaitPart;
		  				}
		  			}
		  			catch (Exception e)
		  			{
		  				e.printStackTrace();
		  			}
		  			return null;
		  	    }
		  	  	  		
		  		/**
		  		 * With a fix, loading resumes without a refresh, so the new coordinates are kept.
		  		 * Otherwise an error dialog is shown, and the cleared list stays empty until the
		  		 * next resume.
		  		 */
		  		protected void onPostExecute(Void result)
		  		{	
		  			super.onPostExecute(result);				
		  			
		  			if (mProgressDialogGeo != null) mProgressDialogGeo.dismiss();				
		  			
		  			if (!geoEmpty())
		  			{		
		  				onResumeData(false);
		  			}
		  			else
		  			{
		  				AlertDialog.Builder msgDialog = new AlertDialog.Builder(getParent());
			  			msgDialog.setTitle(getString(R.string.msg_error_geo_not_determined_tite));
			  			msgDialog.setMessage(getString(R.string.msg_error_geo_not_determined));
			  			msgDialog.setPositiveButton(getString(R.string.btn_ok), null);
			  			msgDialog.create().show();
		  			}
		  		}
	  } // mGeoTask
}
