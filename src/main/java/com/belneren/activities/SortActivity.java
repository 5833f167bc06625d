/*
 * Lets the user pick one of ten sort orders, either for the category list or for the search list,
 * depending on the "activity" extra. Each caller has its own fields in the shared application
 * object for the starting index, the chosen item and a change flag. A back button matching the
 * caller is shown only while this screen is in front. The choice is saved only when the screen
 * finishes, and only if it differs from the starting one.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.HorseMarket.ActivityType;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.SortItem;
import com.belneren.horsemarket.SortItem.SortOrder;
import com.belneren.horsemarket.SortItems;
import com.belneren.horsemarket.SortListAdapter;

public class SortActivity extends ListActivity {
	private HorseMarket mHorseMarket;
	
    private SortListAdapter  mSLA;
	private SortItems mSA;
	
	private int mSortOrderIdx;
    private Button mBtnGoBack;
    private Button mBtnGoBackSearch;
    
    private ActivityType mParentActivity;
    
	private TextView mTitlebarText;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The title text view may belong to an enclosing parent activity, so it is looked up
        // through the parent chain.
        mTitlebarText = getTitleBarText(this, R.id.tv_titlebar_text);
        mHorseMarket = (HorseMarket)getApplication();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mParentActivity = (ActivityType) extras.getSerializable("activity");
		}
		
		// With no extras or an unrecognised caller, no back button is set up, the starting index
		// stays 0 and nothing is saved on finish.
		if (mParentActivity == ActivityType.act_horse_category) {
	        mBtnGoBack = mHorseMarket.getButton(SortActivity.this, R.id.btn_go_back);
	        mBtnGoBack.setVisibility(View.VISIBLE);
			mBtnGoBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
	        mSortOrderIdx = mHorseMarket.sortOrderIdx;
		} else if (mParentActivity == ActivityType.act_search) {
	        mBtnGoBackSearch = mHorseMarket.getButton(SortActivity.this, R.id.btn_go_back_search);
	        mBtnGoBackSearch.setVisibility(View.VISIBLE);
	        mBtnGoBackSearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
	        mSortOrderIdx = mHorseMarket.sortOrderIdxSearch;
		}
		
		mSA = new SortItems();
		// Entries come in pairs: the plain key is ascending and the same key with a leading minus
		// is descending. The list position is what gets stored, so 0 and 1 are date and 8 and 9
		// are age.
		mSA.add(new SortItem("newest", getString(R.string.li_sort_date), SortOrder.ascending));
        mSA.add(new SortItem("-newest", getString(R.string.li_sort_date), SortOrder.descending));
        mSA.add(new SortItem("distance", getString(R.string.li_sort_distance), SortOrder.ascending));
        mSA.add(new SortItem("-distance", getString(R.string.li_sort_distance), SortOrder.descending));
        mSA.add(new SortItem("price", getString(R.string.li_sort_price), SortOrder.ascending));
        mSA.add(new SortItem("-price", getString(R.string.li_sort_price), SortOrder.descending));
        mSA.add(new SortItem("height", getString(R.string.li_sort_height), SortOrder.ascending));
        mSA.add(new SortItem("-height", getString(R.string.li_sort_height), SortOrder.descending));
        mSA.add(new SortItem("age", getString(R.string.li_sort_age), SortOrder.ascending));
        mSA.add(new SortItem("-age", getString(R.string.li_sort_age), SortOrder.descending));

        mSLA = new SortListAdapter(this, mSA);
        mSLA.setSelectedIndex(mSortOrderIdx);
     	setListAdapter(mSLA);

     }

     @Override
     protected void onResume() {
     	super.onResume();
     	mTitlebarText.setText(getString(R.string.tv_sort));
		if (mParentActivity == ActivityType.act_horse_category) {
			if(mBtnGoBack != null) {
				mBtnGoBack.setVisibility(View.VISIBLE);
			}
	    } else if (mParentActivity == ActivityType.act_search) {
			if(mBtnGoBackSearch != null) {
				mBtnGoBackSearch.setVisibility(View.VISIBLE);
			}
	    }
     }
     
     @Override
     protected void onPause() {
       	super.onPause();
		{
			// Hides the caller's back button whenever this screen leaves the front; onResume shows
			// it again.
			if (mParentActivity == ActivityType.act_horse_category) {
				if(mBtnGoBack != null) {
					mBtnGoBack.setVisibility(View.GONE);
				}
		    } else if (mParentActivity == ActivityType.act_search) {
				if(mBtnGoBackSearch != null) {
					mBtnGoBackSearch.setVisibility(View.GONE);
				}
		    }
		}
		
		if (isFinishing()) {
	        // Example: opened from a category with index 0 stored, choosing the fifth row saves
	        // index 4, the ascending "price" item, and sets sortList. Keeping index 0, or having
	        // no selection, saves nothing.
	        if (mSLA.getSelectedIndex() >= 0 && mSortOrderIdx != mSLA.getSelectedIndex()) {
	    		if (mParentActivity == ActivityType.act_horse_category) {
				   mHorseMarket.sortOrderIdx = mSLA.getSelectedIndex();
				   mHorseMarket.sortItem = mSA.get(mHorseMarket.sortOrderIdx);
				   mHorseMarket.sortList = true;
				   
				} else if (mParentActivity == ActivityType.act_search) {
				   mHorseMarket.sortOrderIdxSearch = mSLA.getSelectedIndex();
				   mHorseMarket.sortItemSearch = mSA.get(mHorseMarket.sortOrderIdxSearch);
				   mHorseMarket.sortListSearch = true;
				}
		    }
		}
	}
     
    /**
     * Climbs to the top-most parent activity and searches its views for the id. An activity with
     * no parent searches its own views.
     */
    private TextView getTitleBarText(Activity activity, int textViewId) {
    	if (activity.getParent() != null) {
    		return getTitleBarText(activity.getParent(), textViewId);
    	} else {
    		return (TextView) activity.findViewById(textViewId);
    	}
    }
}
