/*
 * Builds the horse category menu as a scrolling list of fixed rows grouped under three headings.
 * Each row is tagged with a HorseCategoryData holding its category enum, query string and title. A
 * tap reads that tag and pushes the advert list onto the parent ActivityStackHorseMarket. The
 * scroll offset is written to private shared preferences on pause and read back on resume, so it
 * outlasts the activity instance. The title bar text is set on the outermost ancestor activity.
 */
package com.belneren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belneren.horsemarket.HorseCategoryData;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.OverScrollDisabler;
import com.belneren.horsemarket.R;

public class HorseCategorysActivity extends Activity implements View.OnClickListener 
{	
	/**
	 * Name of the private preferences file and the keys under which the scroll offsets are saved.
	 */
	private static final String PREFS_NAME = "HorseCategorysActivity";
	private static final String PREFS_X_POSITION = "x_position";
	private static final String PREFS_Y_POSITION = "y_position";

	private ScrollView mSvHorseCat;

	/**
	 * These hold the offsets read in onResume until the posted scroll runs.
	 */
	private int mScrollViewX;
	private int mScrollViewY;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horse_categorys);

		// Over-scroll is switched off only on Gingerbread or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    {
			View viewList = this.findViewById(R.id.sv_horse_categorys);     		
								
			OverScrollDisabler.disableOverScroll(viewList);
	    }
		
		mSvHorseCat = (ScrollView) findViewById(R.id.sv_horse_categorys);

		LinearLayout llCat = (LinearLayout) findViewById(R.id.ll_horse_categorys);
		// Cleared before filling so that only the rows added below appear. Each addView index
		// equals the row's final position, so the indices must stay consecutive from 0 when rows
		// are inserted, or addView throws.
		llCat.removeAllViews();		

		llCat.addView(getViewItemHorse(R.drawable.ic_tc_all_horses, R.string.tv_category_all_title, R.string.tv_category_all_descr, "all", HorseCategoryData.HorseCategory.hc_all_horses), 0);					
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_popular_horses, R.string.tv_category_popular_title, R.string.tv_category_popular_descr, "popular", HorseCategoryData.HorseCategory.hc_popular), 1);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_new_horses, R.string.tv_category_new_title, R.string.tv_category_new_descr, "new", HorseCategoryData.HorseCategory.hc_new), 2);					

		// Section headings have no tag and no click listener, so only category rows reach onClick.
		llCat.addView(getViewItemTitle(R.string.tv_category_type), 3);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_draft_horses, R.string.tv_category_drafthorses_title, R.string.tv_category_drafthorses_descr, "drafthorses", HorseCategoryData.HorseCategory.hc_drafthorses), 4);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_warmblood_horses, R.string.tv_category_warmblood_title, R.string.tv_category_warmblood_descr, "warmblood", HorseCategoryData.HorseCategory.hc_warmblood), 5);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_thoroughbred_horses, R.string.tv_category_thoroughbred_title, R.string.tv_category_thoroughbred_descr, "thoroughbred", HorseCategoryData.HorseCategory.hc_thoroughbred), 6);					

		llCat.addView(getViewItemTitle(R.string.tv_category_ridingstyle), 7);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_dressage_horses, R.string.tv_category_dressage_title, R.string.tv_category_dressage_descr, "dressage", HorseCategoryData.HorseCategory.hc_dressage), 8);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_leisure_horses, R.string.tv_category_leisure_title, R.string.tv_category_leisure_descr, "leisure", HorseCategoryData.HorseCategory.hc_leisure), 9);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_jumping_horses, R.string.tv_category_jumping_title, R.string.tv_category_jumping_descr, "jumping", HorseCategoryData.HorseCategory.hc_jumping), 10);					
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_eventing_horses, R.string.tv_category_eventing_title, R.string.tv_category_eventing_descr, "eventing", HorseCategoryData.HorseCategory.hc_eventing), 11);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_western_horses, R.string.tv_category_western_title, R.string.tv_category_western_descr, "western", HorseCategoryData.HorseCategory.hc_western), 12);

		llCat.addView(getViewItemTitle(R.string.tv_category_further), 13);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_foal_horses, R.string.tv_category_foals_title, R.string.tv_category_foals_descr, "foals", HorseCategoryData.HorseCategory.hc_foals), 14);
		llCat.addView(getViewItemHorse(R.drawable.ic_tc_pony_horses, R.string.tv_category_ponies_title, R.string.tv_category_ponies_descr, "ponies", HorseCategoryData.HorseCategory.hc_ponies), 15);
	}	

	@Override
	public void onClick(View v) 
	{
		// A view without a HorseCategoryData tag is ignored.
		HorseCategoryData horseCategoryData = (HorseCategoryData) v.getTag();

		if (horseCategoryData != null)
		{    		
			Intent intent = new Intent();
			intent.putExtra("HorseCategoryData", horseCategoryData);
			// Marks act_horse_category as the source, so screens opened from the advert list know
			// which tab they belong to.
			intent.putExtra("activity", HorseMarket.ActivityType.act_horse_category);
			intent.setClass(HorseCategorysActivity.this, HorseAdvertsActivity.class);
			((ActivityStackHorseMarket) getParent()).push("HorseAdvertsActivity", intent, false);			    	    								
		}  
	}

	/**
	 * Inflates one row without a parent and fills in its icon, title and description. It stores
	 * the category, the query string q and the resolved title text in the tag that onClick reads.
	 */
	private View getViewItemHorse(int iconId, int stringIdTitle, int stringIdDescription, String q, HorseCategoryData.HorseCategory horseCatgory)
	{		
		String title = this.getString(stringIdTitle);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);									
		View view = inflater.inflate(R.layout.horse_category_item, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_thumbnail);
		imageView.setImageResource(iconId);

		TextView textView = (TextView) view.findViewById(R.id.tv_title);
		textView.setText(title);

		textView = (TextView) view.findViewById(R.id.tv_description);
		textView.setText(this.getString(stringIdDescription));

		view.setOnClickListener(this);
		HorseCategoryData horseCategoryData = new HorseCategoryData();
		horseCategoryData.horseCatgory = horseCatgory;
		horseCategoryData.q = q;
		horseCategoryData.title = title;
		view.setTag(horseCategoryData);		

		return view;
	}

	/**
	 * Inflates a plain section heading with only its title text.
	 */
	private View getViewItemTitle(int stringIdTitle)
	{		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);									
		View view = inflater.inflate(R.layout.horse_category_title, null);

		TextView textView = (TextView) view.findViewById(R.id.tv_category_title);
		textView.setText(this.getString(stringIdTitle));

		return view;
	}

	@Override
	protected void onResume() 
	{		
		super.onResume();

		// Looked up on the outermost activity; a null result simply leaves the title unchanged.
		TextView textView = getTextView(this, R.id.tv_titlebar_text);

		if (textView != null)
		{
			textView.setText(getString(R.string.tab_horses_market));
		}

		// The stored position defaults to 0,0 the first time.
		SharedPreferences settings = getSharedPreferences(HorseCategorysActivity.PREFS_NAME, MODE_PRIVATE);    	
		mScrollViewX = settings.getInt(HorseCategorysActivity.PREFS_X_POSITION, 0);
		mScrollViewY = settings.getInt(HorseCategorysActivity.PREFS_Y_POSITION, 0);

		// Posted so the scroll runs after layout; an immediate scrollTo could be limited while the
		// list is still unmeasured.
		mSvHorseCat.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				mSvHorseCat.scrollTo(mScrollViewX, mScrollViewY);
			}
		});
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		SharedPreferences settings = getSharedPreferences(HorseCategorysActivity.PREFS_NAME, MODE_PRIVATE);    	
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(HorseCategorysActivity.PREFS_X_POSITION, mSvHorseCat.getScrollX());
		editor.putInt(HorseCategorysActivity.PREFS_Y_POSITION, mSvHorseCat.getScrollY());						
		// commit writes synchronously, so the offsets are stored before onPause returns.
		editor.commit();
	}
	
	/**
	 * Follows getParent links up to the outermost activity and searches only that activity's
	 * views, returning null when the id is absent there. For example, from a child two levels down
	 * it looks in the grandparent's layout.
	 */
	public TextView getTextView(Activity activity,int textViewId)
	{	    
		if (activity.getParent() != null)
		{	    		    		
			return getTextView(activity.getParent(),textViewId);
		}
		else
		{
			return (TextView) activity.findViewById(textViewId);		
		}  
	}	
}
