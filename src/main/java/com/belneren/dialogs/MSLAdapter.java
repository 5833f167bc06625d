/*
 * List adapter for one side of the multi-select dialog. It shows MSLItem rows with a checkbox and
 * reports each check change to an ItemCheckedListener, together with the list type it serves. It
 * keeps the full list in mListDataDB and the currently shown list in mListDataWork; filtering
 * builds a narrowed list from the full one and swaps it into the working list. Checkbox clicks
 * write the new state straight into the MSLItem object, so every list holding that object sees the
 * change.
 */
package com.belneren.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belneren.horsemarket.R;

import java.util.Locale;

public class MSLAdapter extends BaseAdapter implements Filterable
{
    ItemCheckedListener mItemCheckedListener;

    /**
     * Starts as the same object as mListDataDB and is replaced by each filter result; getCount,
     * getItem and getView all read from it.
     */
    private MSLItems mListDataWork;
    private MSLItems mListDataDB;
    private LayoutInflater mInflater;
    private MSLItems.ListType mListType;

    public interface ItemCheckedListener
    {
        void onItemChecked(MSLItem item, MSLItems.ListType listType);
    }

    public MSLAdapter(Context context, ItemCheckedListener itemCheckedListener, MSLItems listData, MSLItems.ListType listType)
    {
        mItemCheckedListener = itemCheckedListener;
        mListDataDB = listData;
        mListDataWork = listData;
        mListType = listType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For the available list, items that arrive already checked are reported at once, so the
        // listener can fill its selected list before any user action.
        if(mListType == MSLItems.ListType.lt_AvailableItems)
        {
        	setSelectedLitems();
        }
    }
    
    private void setSelectedLitems()
    {
    	int listSize = mListDataDB.size();
        for(int i = 0; i < listSize; i++)
        {
        	MSLItem item = mListDataDB.get(i);
        	if(item.IsChecked)
        	{
        		mItemCheckedListener.onItemChecked(item, mListType);
        	}
        }    	
    }

    @Override
    public int getCount()
    {
        return mListDataWork.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListDataWork.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MSLItem listItem = mListDataWork.get(position);
        
        View v = mInflater.inflate(R.layout.msl_row, null);
        
        TextView tv = (TextView)v.findViewById(R.id.tv);
        tv.setText(listItem.Value);
        CheckBox cb = (CheckBox)v.findViewById(R.id.cb);
        // The tag carries the row's item to the click handler, which only receives the clicked
        // view.
        cb.setTag(listItem);
        cb.setChecked(listItem.IsChecked);
        cb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MSLItem listItem = (MSLItem)v.getTag();
                listItem.IsChecked = ((CheckBox) v).isChecked();

                mItemCheckedListener.onItemChecked(listItem, mListType);
            }
        });

        return v;
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				MSLItems dataResult = new MSLItems();
				int length = constraint.length();

				// An empty constraint returns the full list object itself, not a copy. Otherwise
				// matching is a case-insensitive substring test in the default locale, so "ara"
				// matches "Arabian". Matches go into a new MSLItems, whose add rejects duplicate
				// Ids.
				if (constraint.length() == 0)
				{
					dataResult = mListDataDB;
				}
				else
				{
			        String lowerContraint = constraint.toString().toLowerCase(Locale.getDefault());
			        int listSize = mListDataDB.size();
			        for(int i = 0; i < listSize; i++)
			        {
			        	MSLItem listItem = mListDataDB.get(i);
			        	
			            if (listItem.Value.toLowerCase(Locale.getDefault()).contains(lowerContraint) || length == 0)
			            {
			            	dataResult.add(listItem);
			            }
			        }
				}

                filterResults.count = dataResult.size();
                filterResults.values = dataResult;

                return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
	            // Only the working list is replaced; mListDataDB stays the full source for the
	            // next filter pass.
	            mListDataWork = (MSLItems) results.values;
	            notifyDataSetChanged();
			}
        };

        return filter;
    }
}
