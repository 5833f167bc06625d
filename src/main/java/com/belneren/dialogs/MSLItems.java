/*
 * ArrayList of MSLItem that rejects, in add(MSLItem), an item whose Id is already present, and
 * passes itself through a Parcel as a typed list. It carries an available-or-selected list type.
 * It can give its Ids as a list or its Values joined by a separator.
 */
package com.belneren.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MSLItems extends ArrayList<MSLItem> implements Parcelable
{
    public enum ListType
    {
    	lt_AvailableItems,
    	lt_SelectedItems
    }

	private static final long serialVersionUID = 1L;
    /**
     * Not written to the parcel, so a list read back from a parcel always has lt_AvailableItems.
     */
    public ListType listType = ListType.lt_AvailableItems;

    public MSLItems(ListType newListType)
    {
    	listType = newListType;
    }
	public MSLItems()
	{
		this(ListType.lt_AvailableItems);
	}
    public void setListType(ListType newListType)
    {
    	listType = newListType;
    }

    private MSLItems(Parcel in)
    {
    	// this() sets the default list type before the items are read.
    	this();
        readFromParcel(in);
    }    

    @Override
	public boolean add(MSLItem item)
	{
		boolean result = true;
		int listCount = this.size();
		
	    // The scan does not stop at a match, so each add makes a full pass over the list. A match
	    // throws before anything is added.
	    for(int i = 0; i < listCount; i++)
	    {
	    	MSLItem listItem = this.get(i);
	    	if(listItem.Id == item.Id)
	    	{
	            result = false;
	    	}    	
	    }
	
	    if(!result)
	    {
	        throw new IllegalArgumentException("<Id> not unique.");
	    }
	
	    return super.add(item);
	}
    
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Must match the typed-list format read in readFromParcel
		dest.writeTypedList(this);
	}
	
    public static final Parcelable.Creator<MSLItems> CREATOR = new Parcelable.Creator<MSLItems>()
    {
        public MSLItems createFromParcel(Parcel in)
        {
            return new MSLItems(in);
        }

        public MSLItems[] newArray(int size)
        {
            return new MSLItems[size];
        }
    };

    private void readFromParcel(Parcel in)
    {
    	in.readTypedList(this, MSLItem.CREATOR);
    }
    
    public ArrayList<Integer> idsToArrayList()
    {
    	// Returns null, not an empty list, when there are no items, so callers must check.
    	// Example: Ids 3 and 7 give [3, 7].
    	ArrayList<Integer> result = null;
    	
        if(this.size() > 0)
        {
        	result = new ArrayList<Integer>();
            
            for(int i = 0; i < this.size(); i++)
            {
                MSLItem item = this.get(i);
                result.add(item.Id);
            }
        }
        
        return result;
    }
    
    public String valuesToStringArray(String separator)
    {
    	String result = "";
    	
        for(int i = 0; i < this.size(); i++)
        {
        	// The separator goes only between values, so "Bay" and "Grey" joined with ", " give
        	// "Bay, Grey"; an empty list gives an empty result.
        	result = result + (i == 0 ? "" : separator) + this.get(i).Value;
        }
        
        return result;
    }
}
