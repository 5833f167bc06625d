/*
 * Application subclass holding the state that activities share for the process lifetime. The
 * category list and search results each keep their own adverts, paging offset, end flag, scroll
 * position, sort choice and selected advert. Each tab also has its own stack of ActivityStack
 * entries. onCreate builds the external storage paths, empties the thumbnail cache and creates the
 * lookup tables and favourites. The helper methods climb an activity's parent chain, so code in a
 * nested activity can reach the top activity's views or a tab container.
 */
package com.belneren.horsemarket;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneren.activities.ActivityStackFavorites;
import com.belneren.activities.ActivityStackHorseMarket;
import com.belneren.activities.ActivityStackMore;
import com.belneren.activities.ActivityStackSearch;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

@SuppressWarnings("serial")
public class HorseMarket extends Application {
	
	public boolean firstImageViewInUse;

	public static ActivityStackHorseMarket activityStackHorseMarket;
	public static ActivityStackSearch activityStackSearch;
	public static ActivityStackFavorites activityStackFavorites;
	public static ActivityStackMore activityStackMore;
	
	public enum ActivityType implements Serializable{
		act_null,
		act_horse_category,
		act_favorites,
		act_search,
		act_more,
	}
	
	/**
	 * Read once when the class loads, so a later locale change is not reflected.
	 */
	public static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	
	public enum HttpMethodType implements Serializable{
		hmt_null,
		hmt_GET,
		hmt_POST
	}
	
	public static final String ORDER_BY_DISTANCE = "distance";
		

	public double latitude;
	public double longitude;

	public double latitudeSearch;
	public double longitudeSearch;
	
	//BackToExit
	public static final int EXIT_TIME_BACK_BUTTON = 4000;
	public static final int TAB_DOUBLE_CLICK = 500;
	
	//Preferences
	public static final String PREF_FILE_NAME = "caballo_pref";
	public static final String PREF_APP_VERSION = "AppVersion";
	
	public static final String PREF_STARTUP_MESSAGE = "StartupMessage";
	public static final String PREF_STARTUP_TITLE = "StartupTitle";
	public static final String PREF_STARTUP_ID = "StartupID";
	public static final String	PREF_MSG_NAME = "MsgName";
	public static final String	PREF_MSG_EMAIL = "MsgEMail";	
	public static final String	PREF_MSG_MESSAGE = "MsgMessage";
	public static final String	PREF_MSG_FIRST_MESSAGE = "MsgFirstMessage";
	public static final String	PREF_MSG_USE_TEMPLATE = "MsgUseTemplate";

	public int currScrollPosHorseAdverts;
	public int currScrollPosHorseAdvertsSearch;
	public int currScrollPosFavorites;
	
	public boolean sortList = false;
	public boolean sortListSearch = false;

	//Orientation change
	public boolean orientationChange = false;
	
	/**
	 * Separate lists keep category browsing and search results apart; each pairs with its own
	 * offset, noMoreData and scroll fields below.
	 */
	public HorseAdverts horseAdverts = new HorseAdverts();
	public HorseAdverts HorseAdvertsSearch = new HorseAdverts();
	
	public boolean updateChecked = false;
	
	public boolean WaitForConnection = false;
	
	public int actGalleryIndex;
	public ArrayList<ImageItem> imageGalerry = new ArrayList<ImageItem>();
	
	public int hada_ScrollViewX;
	public int hada_ScrollViewY;

	public int offset;
	public int offsetSearch;
	
	public boolean noMoreData;	
	public boolean noMoreDataSearch;
	
	public HorseAdvert ActHorseAdvert_HC;

	public HorseAdvert ActHorseAdvert_Fav;
	
	public HorseAdvert ActHorseAdvert_Search;
	
    /**
     * One back stack per tab, so leaving a tab keeps its navigation history.
     */
    public Stack<ActivityStack> stackHorseMarket = new Stack<ActivityStack>();
    public Stack<ActivityStack> stackFavorites = new Stack<ActivityStack>();
    public Stack<ActivityStack> stackSearch = new Stack<ActivityStack>();
    public Stack<ActivityStack> stackMore = new Stack<ActivityStack>();
    
	public boolean vgTitleBarVisible = true;
	
	public HorseColours horseColours;
	public HorseRidingStyles horseRiddingStyls;
	public HorseBreeds horseBreeds;
	public HorseGenders horseGenders;
	public Countries countries;	
	public Favorites favorites;
	
	//SORT
	
	public SortItem sortItem = null;
	public SortItem sortItemSearch = null;
	
	/**
	 * Both start at -1, which is not a valid list index.
	 */
	public int sortOrderIdx = -1;
	public int sortOrderIdxSearch = -1;
	
	//SEARCH
	public SearchParam searchParam = null;
	
	//PACKAGE
	public static String PACKAGE_NAME;
	/**
	 * These paths stay null until onCreate runs, so code reading them before then gets null.
	 */
	public static String CABALLO_FOLDER;
	public static String CABALLO_DIR_FILES;
	public static String CABALLO_DIR_CACH;
	public static String CABALLO_DIR_THUMBS;
	public static final String THUMBNAILS_EXTENSION = ".jpg";
	
	@Override
	public void onCreate() {
		super.onCreate();
         
		PACKAGE_NAME = this.getApplicationContext().getPackageName();
		
		// With a package name pkg the thumbnails directory becomes <external
		// storage>/Android/data/pkg/cach/thumbs/, the trailing slash kept for file-name
		// concatenation.
		CABALLO_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + PACKAGE_NAME;		
		CABALLO_DIR_FILES = CABALLO_FOLDER + "/files";
		CABALLO_DIR_CACH = CABALLO_FOLDER + "/cach";
		CABALLO_DIR_THUMBS = CABALLO_DIR_CACH +  "/thumbs/";	
		
		//Delete the cached thumbnails
		deleteThumbs();
		
		horseColours = new HorseColours();
		horseRiddingStyls = new HorseRidingStyles();
		horseBreeds = new HorseBreeds();
		horseGenders = new HorseGenders();
		countries = new Countries();
		favorites = new Favorites();
	}
	
	@Override
	protected void finalize() throws Throwable {
		deleteThumbs();
		super.finalize();
	}

	/**
	 * Deletes each entry directly inside the thumbnails directory, or creates it with any missing
	 * parents if absent; a null listing from list() simply ends the loop.
	 */
	private void deleteThumbs(){
		
		File dir_thumbs = new File(HorseMarket.CABALLO_DIR_THUMBS);
		
		if (dir_thumbs.exists()) {
			
			String[] children = dir_thumbs.list();
			
			for (int i = 0; children != null && i < children.length; i++) {
				// File.delete does not remove a non-empty subdirectory; a failed delete returns
				// false and is ignored.
				new File(dir_thumbs, children[i]).delete();
			}
	    } 
		else 
		{
			dir_thumbs.mkdirs();
	    }
	}
	
	/**
	 * Follows getParent until it is null and returns that topmost activity; an activity with no
	 * parent is returned itself.
	 */
	public Activity getRootActivity(Activity activity){

		 if(activity.getParent() != null){
			 return getRootActivity(activity.getParent());
		 }
		 else
		 {
			 return activity;
		 }	
		
	}
	
	/**
	 * Returns the activity itself or its nearest ancestor of this container type, or null when the
	 * chain ends without one.
	 */
	public Activity getActivityStackHorseMarket(Activity activity){

		 Activity activity_result;
		
		 if(!(activity instanceof com.belneren.activities.ActivityStackHorseMarket)){
			 
			 if(activity.getParent() != null)
				 activity_result = getActivityStackHorseMarket(activity.getParent());
			 else
				 activity_result = null;

		 }
		 else
		 {
			 activity_result = activity;
		 }
		 
		 return activity_result;
	}
	/**
	 * Same climb as the method above, matching ActivityStackSearch instead.
	 */
	public Activity getActivityStackSearch(Activity activity){

		 Activity activity_result;
		
		 if(!(activity instanceof com.belneren.activities.ActivityStackSearch)){
			 			 
			 if(activity.getParent() != null)
				 activity_result = getActivityStackSearch(activity.getParent());
			 else
				 activity_result = null;

		 }
		 else
		 {
			 activity_result = activity;
		 }
		return activity_result;
	}
	
	/**
	 * Always looks the id up in the topmost ancestor's layout, never in the given activity; it
	 * returns null if not found, and the cast throws ClassCastException if the id names another
	 * view type.
	 */
	public TextView getTextView(Activity activity, int id){

		if(activity.getParent() != null){
				return getTextView(activity.getParent(), id);
		}
		else 
			return (TextView)activity.findViewById(id);
	
	}
	
	public Button getButton(Activity activity, int id){		
		
		if(activity.getParent() != null){
			return getButton(activity.getParent(), id);
		}
		else 
			return (Button)activity.findViewById(id);
	}
	
	public RelativeLayout getRelativeLayout(Activity activity, int id){
		
		if(activity.getParent() != null){
			return getRelativeLayout(activity.getParent(), id);
		}
		else 
			return (RelativeLayout)activity.findViewById(id);
	}

	public View getView(Activity activity, int id){
		
		if(activity.getParent() != null){
			return getView(activity.getParent(), id);
		}
		else 
			return activity.findViewById(id);
	}

}
