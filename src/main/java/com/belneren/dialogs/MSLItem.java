/*
 * Parcelable list entry with a numeric Id, a display Value and a checked flag, sorted by Value.
 * Only those three fields go into a parcel; the collator is created anew for every instance,
 * including ones read back.
 */
package com.belneren.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;
import java.util.Locale;

public class MSLItem implements Comparable<MSLItem>, Parcelable
{
    public int Id;
	public String Value;
	public boolean IsChecked;
	private final Collator mCollator = Collator.getInstance(Locale.getDefault());

	public MSLItem(int id, String value, boolean isChecked)
	{
		Id = id;
		Value = value;
		IsChecked = isChecked;
	}

    public MSLItem(Parcel in)
    {
        readFromParcel(in);
    }

	@Override
	public int compareTo(MSLItem o)
	{
		// SECONDARY strength ignores case but not accents, so "bay" and "Bay" compare equal while
		// "e" and "é" differ.
		mCollator.setStrength(Collator.SECONDARY);
		return mCollator.compare(Value, o.Value);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(Id);
		dest.writeString(Value);
		// The flag is written as byte 1 or 0. The Id, Value and flag order must match
		// readFromParcel.
		dest.writeByte((byte) (IsChecked ? 1 : 0));		
	}

    public static final Parcelable.Creator<MSLItem> CREATOR = new Parcelable.Creator<MSLItem>()
    {
        public MSLItem createFromParcel(Parcel in)
        {
            return new MSLItem(in);
        }

        public MSLItem[] newArray(int size)
        {
            return new MSLItem[size];
        }
    };

    private void readFromParcel(Parcel in)
    {
    	this.Id = in.readInt();
    	this.Value = in.readString();
    	this.IsChecked = (in.readByte() == 1);
    }	
}
