/*
 * Shows SortItems as list rows, each with text, a direction arrow and a radio button, and tracks a
 * single selected row. The selection lives in the adapter as mSelectedPosition plus mSelectedRB,
 * the button last known to be checked, because row views are recycled and a button cannot keep its
 * own row's state. getView rebinds every row from these two fields. Clicks update both fields and
 * uncheck the previously checked button.
 */
package com.belneren.horsemarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class SortListAdapter extends ArrayAdapter<SortItem> {

	private final Context mContext;
	private SortItems mSortItems;
	/**
	 * -1 means no row is selected; getSelectedIndex returns this value unchanged.
	 */
	private int mSelectedPosition = -1 ;	
	private RadioButton mSelectedRB;
	private LayoutInflater mInflater;
		

	private class ViewHolder {
		public TextView sortText;
		public ImageView sortDir;
		public RadioButton radioBtn;
	}	
	
	public SortListAdapter(Context context, SortItems sortItems) {
		super(context, R.layout.sort_item, sortItems);
		mContext = context;
		mSortItems = sortItems;
		mInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
        // A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
        // findViewById lookups.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
    		convertView = mInflater.inflate(R.layout.sort_item, null);
    		viewHolder = new ViewHolder();
    		viewHolder.sortText = (TextView) convertView.findViewById(R.id.tv_sort_text);
    		viewHolder.sortDir = (ImageView) convertView.findViewById(R.id.iv_sort_dir);
    		viewHolder.radioBtn = (RadioButton) convertView.findViewById(R.id.rb_sort);
    		viewHolder.radioBtn.setSelected(false);
    		convertView.setTag(viewHolder);
        }
		
		// The listener is set again on every bind so that it captures the row's current position,
		// not the position the view was first created for.
		viewHolder.radioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				/* select the click by RadioButton and update the RadioButton selection */
				if(position != mSelectedPosition && mSelectedRB != null){
			    	mSelectedRB.setChecked(false);
				}
				mSelectedPosition = position;
				mSelectedRB = (RadioButton)v;	
			}
		});
		
		// The checked state is set from mSelectedPosition on every bind, since a recycled button
		// may still show another row's check.
		if(mSelectedPosition != position){
			viewHolder.radioBtn.setChecked(false);
        } else {
        	viewHolder.radioBtn.setChecked(true);
        	// When the selected row is drawn, its bound button replaces the one set by
        	// setSelectedIndex, so a later click on another row unchecks the visible button.
        	if(mSelectedRB != null && viewHolder.radioBtn != mSelectedRB ){
        		mSelectedRB = viewHolder.radioBtn;
        	}
        }
		
		SortItem si = mSortItems.get(position);
		viewHolder.sortText.setText(si.sortText);
		if ( si.sortOrder == SortItem.SortOrder.ascending) {
			viewHolder.sortDir.setImageResource(R.drawable.ic_arrow_up);
			viewHolder.sortDir.setVisibility(View.VISIBLE);
		}
		else if ( si.sortOrder == SortItem.SortOrder.descending) {
			viewHolder.sortDir.setImageResource(R.drawable.ic_arrow_down);
			viewHolder.sortDir.setVisibility(View.VISIBLE);
		}
		else {
			// A recycled row shows its arrow again in the branches above.
			viewHolder.sortDir.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public int getSelectedIndex() {
		return mSelectedPosition;
	}
	
	public void setSelectedIndex(int index) {
		// Makes mSelectedRB a new detached RadioButton so it is non-null; getView swaps in the
		// real button when the row at index is drawn. The list is not refreshed here.
		mSelectedRB = new RadioButton(mContext);
		mSelectedPosition = index;
	}
}
