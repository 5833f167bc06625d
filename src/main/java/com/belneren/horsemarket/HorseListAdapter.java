/*
 * Feeds a ListView from a shared HorseAdverts list using two row layouts: a horse summary row and
 * a progress-bar row. The progress bar takes the last position while the caller has not yet called
 * setNoMoredata(true). Rows are built in getView, which inflates by view type and tags each new
 * view with its type. A recycled view is then bound by reading that tag back. Horse rows show a
 * thumbnail read from a local file path, a video marker, an optional distance and headline, breed,
 * gender, age and price text.
 */
package com.belneren.horsemarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class HorseListAdapter extends ArrayAdapter<HorseAdvert> {
	/**
	 * getViewTypeCount returns the count of these types, so the ListView keeps separate recycle
	 * pools and never hands a progress view to a horse position.
	 */
	private static final int TYPE_ITEM_HORSE = 0;
    private static final int TYPE_ITEM_PROGRESSBAR = 1;
    private static final int TYPE_MAX_COUNT = 2;

	private final Context mContext;
	/**
	 * The same list object is given to the superclass, so adding adverts to it shows up here once
	 * the adapter is notified.
	 */
	private HorseAdverts mHorseAdverts;
	/**
	 * When true, the distance label is always hidden.
	 */
	private boolean mFavorite;
	
	private LayoutInflater mInflater;
	/**
	 * False by default, so a freshly built adapter reserves the last row for the progress bar.
	 */
	private boolean mNoMoreData;
	
	public HorseListAdapter(Context context, HorseAdverts horseAdverts, boolean favorite) {
		super(context, R.layout.horse_adverts_item_horse, horseAdverts);
		
		mContext = context;
		mHorseAdverts = horseAdverts;
		mFavorite = favorite;
		
	    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       
	}

	/**
	 * Example: 20 adverts with mNoMoreData false gives positions 0 to 18 horse rows and position
	 * 19 the progress row; once it is true, all 20 are horse rows.
	 */
	@Override
	public int getItemViewType(int position) {

		// The last row shows a progress bar while more data can be loaded
		return (getCount() - 1 != position) || mNoMoreData ? TYPE_ITEM_HORSE : TYPE_ITEM_PROGRESSBAR;
	}
	
	@Override
	public int getCount() {
		
		// A null list yields zero rows instead of a NullPointerException.
		return this.mHorseAdverts != null ? this.mHorseAdverts.size() : 0;
	}
	
	/**
	 * Only stores the flag; rows already on screen change only when the list next asks for views.
	 */
	public void setNoMoredata(boolean bNoMoreData){
		mNoMoreData = bNoMoreData;
	}

	@Override
	public HorseAdvert getItem(int position) {
		
		return mHorseAdverts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across list changes.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		View view = null;
		
		int type;
		
		// New views are tagged with their type as an Integer, which the recycled branch below
		// casts back.
		if (convertView == null) {
			
			type = getItemViewType(position);
			
            switch (type) {
                case TYPE_ITEM_HORSE:
                    // Inflated without a parent, so layout params from the root of the row layout
                    // are not applied.
                    view = mInflater.inflate(R.layout.horse_adverts_item_horse, null);
                    
                    view.setTag(TYPE_ITEM_HORSE);
                    
            		break;
    					
                case TYPE_ITEM_PROGRESSBAR:
                    view = mInflater.inflate(R.layout.horse_adverts_item_progressbar, null);
                    
                    view.setTag(TYPE_ITEM_PROGRESSBAR);
                    
    				break;
    			default:
    				break;
                
            }
                            
        }
        else {
            view = convertView;
            // Safe to trust the tag because the ListView only recycles a view into a position of
            // the same view type.
            type = (Integer)convertView.getTag();
        }
		
        if (type == TYPE_ITEM_HORSE) {
        	if(getCount() >= position)
        	{
	        	
	        	ImageView ivThumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
	    		TextView tvHeadline = (TextView)view.findViewById(R.id.tv_headline);
	    		TextView tvBreed = (TextView)view.findViewById(R.id.tv_breed);
	    		TextView tvGenderAge = (TextView)view.findViewById(R.id.tv_gender_age);
	    		TextView tvPrice = (TextView)view.findViewById(R.id.tv_price);
	    		TextView tvTV = (TextView)view.findViewById(R.id.tv_tv);
	    		TextView tvSortInfo = (TextView)view.findViewById(R.id.tv_sort_info);
	    		
	    		HorseAdvert horseAdvert = mHorseAdverts.get(position);
	    		
	    		//Load thumb
	    		if(horseAdvert.getGalleryThumbFile() != null && horseAdvert.getGalleryThumbFile().length() != 0){
	
	    			try{
	        			File imgFile = new  File(horseAdvert.getGalleryThumbFile());
	        			
	        			if(imgFile.exists()){
	        				
	        				System.gc();
	
	        				// Decodes the full file with no downsampling; any Error thrown, such
	        				// as running out of memory, falls to the catch, which shows the
	        				// placeholder.
	        				Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	        				
	        				ivThumbnail.setImageBitmap(bitmap);
	        			}
	        			else
	        			{
	        				ivThumbnail.setImageResource(R.drawable.ic_no_image_available);
	        			}
	    			}catch(Error e)
	    			{
	    				System.gc();
	    				e.printStackTrace();
	    				
	    				ivThumbnail.setImageResource(R.drawable.ic_no_image_available);
	    			}
	    		}
	    		else
	    		{
	    			ivThumbnail.setImageResource(R.drawable.ic_no_image_available);
	    		}
	    		
	    		// The TV marker shows only when at least one video URL exists; INVISIBLE keeps its
	    		// space, so the row layout does not shift.
	    		if (horseAdvert.getVideoUrls() != null)
	    		{
	    			if (horseAdvert.getVideoUrls().size() > 0)
	    			{
	    				tvTV.setVisibility(View.VISIBLE);
	    			}
	    			else
	    			{
	    				tvTV.setVisibility(View.INVISIBLE);
	    			}
	    			
	    		}
	    		else
	    		{
	    			tvTV.setVisibility(View.INVISIBLE);
	    		}
	    		
	    		// A distance of 12 shows "(12 km)"; a negative distance, or any row in the
	    		// favourites list, hides the label.
	    		if(mFavorite == false && horseAdvert.getDistance() >= 0)
	    		{
	    			tvSortInfo.setVisibility(View.VISIBLE);
	    			tvSortInfo.setText("(" + horseAdvert.getDistance() + " km)");
	    		}
	    		else
	    		{
	    			tvSortInfo.setVisibility(View.INVISIBLE);
	    		}
	    			
	    		tvHeadline.setText(horseAdvert.getHeadline());
	    		tvBreed.setText(horseAdvert.getBreed());
	    		
	    		int age;
	    		String sAge;
	    		
	    		age = horseAdvert.getAge();
	    		
	    		// Age 0 shows the foal string, 1 uses the singular unit, and any other value such
	    		// as 5 gives "5" plus the plural unit.
	    		if (age == 0)
	    			sAge = this.getContext().getString(R.string.tv_foal);           			 
	    		else if (1 == age)
	    		{
	    			sAge = age + " " + this.getContext().getString(R.string.tv_year);
	    		}
	    		else
	    			sAge = age + " " + this.getContext().getString(R.string.tv_years);
	    		       		
	    		tvGenderAge.setText(horseAdvert.getGender() + ", " + sAge);
	    		tvPrice.setText(horseAdvert.getPrice());
        	}
        }
		
		// Progress rows are returned as inflated, with no binding.
		return view;
	}
	
	
}
