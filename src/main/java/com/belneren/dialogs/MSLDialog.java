/*
 * Dialog fragment for picking several items, with one tab of available items, filterable through a
 * text field, and one tab of items picked so far. The items and title come from the fragment
 * arguments. Checking a row in either tab goes through onItemChecked, which keeps mSelectedItem
 * sorted and both adapters refreshed. OK hands mSelectedItem to the host activity, which must
 * implement MultiSelectListDialogFragmentListener. While the dialog is built, the activity's
 * orientation is locked to the current one, and onPause restores it.
 */
package com.belneren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.util.Collections;

public class MSLDialog extends DialogFragment implements MSLAdapter.ItemCheckedListener
{
	public static final String KEY_MSL_ITEMS = "MSL_ITEMS";
	public static final String KEY_MSL_TITLE = "MSL_TITLE";

	MultiSelectListDialogFragmentListener mListener;
    MSLItems mAvailableItems;
    /**
     * Holds the very MSLItem objects passed to onItemChecked, so a change to IsChecked on one
     * shows in both tabs.
     */
    MSLItems mSelectedItem = new MSLItems(MSLItems.ListType.lt_SelectedItems);
    Context mContext;
	/**
	 * The orientation the activity requested before the lock, given back by resetOritation.
	 */
	int mRequestedOrientation;
    MSLAdapter mAvaDataAdapter;
    MSLAdapter mSelDataAdapter;
    /**
     * Makes the tab sizes match only once per fragment instance, even though each resume registers
     * a new listener.
     */
    boolean mListViewsSync = false;
    private HorseMarket mHorseMarket;

	@Override
	public void onResume()
	{
	  super.onResume();

	  final LinearLayout ll_ai = (LinearLayout) getDialog().findViewById(R.id.tab_available_items);
	  final LinearLayout ll_si = (LinearLayout) getDialog().findViewById(R.id.tab_selected_items);

	  ll_ai.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	  {
	    @Override
	    public void onGlobalLayout()  // Make All tabs in the TabHost equal
	    {
	      // Removed at once, so the listener that each resume adds does not stay behind.
	      ll_ai.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	      if(!mListViewsSync)
	      {
	        mListViewsSync = true;
	        // The same LayoutParams object is given to both tabs, so both take the available tab's
	        // measured size; for example, 600 by 900 pixels measured gives 600 by 900 for each.
	        ViewGroup.LayoutParams layoutParams = ll_si.getLayoutParams();
	        layoutParams.width = ll_ai.getWidth();
	        layoutParams.height = ll_ai.getHeight();
	        ll_si.setLayoutParams(layoutParams);
	        ll_ai.setLayoutParams(layoutParams);
	      }
	    }
	  });
	}

	// Use this instance of the interface to deliver action events
	public interface MultiSelectListDialogFragmentListener
	{
		void onMSLPositiveClick(DialogFragment dialog, MSLItems selectedItems);
	}

	// Override the Fragment.onAttach() method to instantiate the
	// MultiSelectListDialogFragmentListener
	@Override
	public void onAttach(Activity activity)
	{
	    super.onAttach(activity);
	    // Verify that the host activity implements the callback interface
	    try
	    {
	        // Instantiate the MultiSelectListDialogFragmentListener so we can send events to
	    	// the host
	        mListener = (MultiSelectListDialogFragmentListener) activity;
	    } 
	    catch (ClassCastException e)
	    {
	        // The activity doesn't implement the interface, throw exception
	        throw new ClassCastException(activity.toString() + " must implement ListDialogFragmentListener");
	    }
	}

	private void setOrientation()
	{
		// Any configuration other than portrait maps to landscape, and the activity is then fixed
		// to that orientation while the dialog is shown.
		mRequestedOrientation = getActivity().getRequestedOrientation();

		int orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		                   ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		                   : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		getActivity().setRequestedOrientation(orientation);
	}


	private void resetOritation()
	{
	  getActivity().setRequestedOrientation(mRequestedOrientation);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		// Called first, so the orientation is fixed before the view is built.
		setOrientation();

        // Use the Builder class for convenient dialog construction
        Bundle dataBundle = getArguments();
        String title = "";

        // Missing arguments, or arguments without a list, leave an empty available list; without a
        // bundle the dialog has no title text.
        if(dataBundle != null)
        {
            mAvailableItems = dataBundle.getParcelable(KEY_MSL_ITEMS);
            title = dataBundle.getString(KEY_MSL_TITLE);
        }

        if(mAvailableItems == null)
        {
            mAvailableItems = new MSLItems();
        }
        
        mHorseMarket = (HorseMarket)getActivity().getApplication();
        mContext = mHorseMarket.getRootActivity(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater(); 

        View v = inflater.inflate(R.layout.msl_dialog, null);
		builder.setTitle(title)
               .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       // Send the positive button event back to the host activity
                       mListener.onMSLPositiveClick(MSLDialog.this, mSelectedItem);
                   }
               })
               .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       MSLDialog.this.getDialog().cancel();
                   }
               });

        // Building the available adapter already calls onItemChecked for pre-checked items before
        // mAvaDataAdapter or mSelDataAdapter is assigned. That is why onItemChecked tests both
        // adapters for null.
        setAdapters(v, inflater);
        createTabs(v);
        setFilterListener(v);

        AlertDialog dialog = builder.create();
        // Zero spacing on all four sides lets the custom layout fill the dialog body.
        dialog.setView(v, 0, 0, 0, 0);

        return dialog;
    }

    private void setFilterListener(final View v)
    {
		EditText et = (EditText)v.findViewById(R.id.et_filter);
        et.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
                // Each keystroke refilters the available list from its full contents; the selected
                // list is never filtered.
                if(mAvaDataAdapter != null)
                {
                    mAvaDataAdapter.getFilter().filter(s);
                }
			}
        });
    }


    private View getEmptyView(LayoutInflater inflater, CharSequence emptyText)
    {
        // The empty view is added to the list's parent because setEmptyView only toggles the
        // visibility of a view that is already in the layout.
        View emptyView = inflater.inflate(R.layout.msl_empty, null, false);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_msl_empty);
        tv.setText(emptyText);
        return emptyView;
      }

    private void setAdapters(View v, LayoutInflater inflater)
    {
        ListView lv_av = (ListView) v.findViewById(R.id.lv_available_items);
        mAvaDataAdapter = new MSLAdapter(mContext, this, mAvailableItems, MSLItems.ListType.lt_AvailableItems);
        lv_av.setAdapter(mAvaDataAdapter);

        ListView lv_sel = (ListView) v.findViewById(R.id.lv_selected_items);
        mSelDataAdapter = new MSLAdapter(mContext, this, mSelectedItem, MSLItems.ListType.lt_SelectedItems);
        lv_sel.setAdapter(mSelDataAdapter);

        // The available tab shows "no matches found" when the filter leaves nothing; the selected
        // tab shows "nothing selected" while mSelectedItem is empty.
        View emptyView = getEmptyView(inflater, getText(R.string.msl_no_matches_found));
        ((ViewGroup)lv_av.getParent()).addView(emptyView);
        lv_av.setEmptyView(emptyView);

        emptyView = getEmptyView(inflater, getText(R.string.msl_nothing_selected));
        ((ViewGroup)lv_sel.getParent()).addView(emptyView);
        lv_sel.setEmptyView(emptyView);
    }

    private void createTabs(final View v)
    {
      TabHost tabhost = (TabHost) v.findViewById(R.id.tabhost);
      // setup() must run before addTab when the TabHost comes from an inflated layout rather than
      // a TabActivity.
      tabhost.setup();

      TabHost.TabSpec spec = tabhost.newTabSpec("available_items");
      spec.setContent(R.id.tab_available_items);
      spec.setIndicator(getString(R.string.msl_available));
      tabhost.addTab(spec);

      spec = tabhost.newTabSpec("selected_items");
      spec.setContent(R.id.tab_selected_items);
      spec.setIndicator(getString(R.string.msl_selected));
      tabhost.addTab(spec);

      tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
      {
        @Override
        public void onTabChanged(String tabId)
        {
            // Hides the keyboard opened by the filter field whenever the user switches tabs.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);           
        }
      });
    }

    /**
     * Removes the first entry with the same Id. The loop condition stops right after the removal,
     * so the index shift caused by remove never matters, and no match leaves the list unchanged.
     */
    private void removeSelectedItem(MSLItem item)
    {
    	int listCount = mSelectedItem.size();
        boolean found = false;

        for(int i = 0; i < listCount && found == false; i++)
        {
        	MSLItem listItem = mSelectedItem.get(i);
            if(listItem.Id == item.Id)
            {
                found = true;
            }
            else
            {
                found = false;
            }

            if(found)
            {
            	mSelectedItem.remove(i);
            }
        }
    }

    private void addSelectedItem(MSLItem item)
    {
        // MSLItems.add throws IllegalArgumentException if this Id is already in the selected list;
        // sorting uses MSLItem.compareTo, ordering by Value with the locale collator.
        item.IsChecked = true;
        mSelectedItem.add(item);
        Collections.sort(mSelectedItem);
    }

    /**
     * Puts the given object at the position of the first available item with the same Id, so the
     * available tab shows the new checked state.
     */
    private void checkItem(MSLItem item)
    {
    	int listCount = mAvailableItems.size();
        boolean found = false;

        for(int i = 0; i < listCount && found == false; i++)
        {
        	MSLItem listItem = mAvailableItems.get(i);
            if(listItem.Id == item.Id)
            {
                found = true;
            }
            else
            {
                found = false;
            }

            if(found)
            {
            	mAvailableItems.set(i, item);
            }
        }
    }

    @Override
    public void onItemChecked(MSLItem item, MSLItems.ListType listType)
    {
        // Example: unchecking an item in the selected tab stores it back into the available list,
        // refreshes that list and then removes the item from the selected list. Unchecking in the
        // available tab only removes it.
        if(item.IsChecked)
        {
            addSelectedItem(item);
        }
        else
        {
            if(listType == MSLItems.ListType.lt_SelectedItems)
            {
                checkItem(item);

                if(mAvaDataAdapter != null)
                {
                    mAvaDataAdapter.notifyDataSetChanged();
                }
            }
            removeSelectedItem(item);
        }

        if(mSelDataAdapter != null)
        {
            mSelDataAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onPause()
	{
	    super.onPause();
	    // Gives back the orientation the activity requested before setOrientation locked it.
	    resetOritation();
	}
}
