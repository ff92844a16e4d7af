/*
 * Adds Parcelable support and a bounded quantity change to the shared MaterialBreakdown value.
 * This lets a material name and a quantity, which changeAmount keeps between 0 and 100, be passed
 * through a Parcel. The no-argument constructor starts with an empty material name instead of
 * whatever the parent leaves.
 */
package com.belretix.mobile.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MaterialBreakdown extends com.belretix.values.MaterialBreakdown implements Parcelable
{
    public MaterialBreakdown()
    {
    	super();
        
        this.setMaterial("");
    }

    /**
     * Reads the material string and then the quantity int, the same order in which writeToParcel
     * writes them. Changing one order without the other corrupts the values.
     */
    public MaterialBreakdown(Parcel in)
    {
    	super(in.readString(),
    		  in.readInt());
    }

    public static final Creator<MaterialBreakdown> CREATOR = new Creator<MaterialBreakdown>()
    {
		@Override
		public MaterialBreakdown createFromParcel(Parcel source)
		{
			return new MaterialBreakdown(source);
		}

		@Override
		public MaterialBreakdown[] newArray(int size)
		{
			return new MaterialBreakdown[size];
		}
    };

    // Clamps the quantity to 0..100; returns false when clamping was needed
    public boolean changeAmount(int aDelta)
    {
        boolean bWithinBounds = true;

        // For example, quantity 95 with delta 10 gives 105, which is stored as 100 and returns
        // false. Quantity 95 with delta -20 gives 75 and returns true.
        int iAmount = this.getQuantity() + aDelta;

        if (iAmount > 100)
        {
        	iAmount = 100;
        	            	
        	bWithinBounds = false;
        }

        if (iAmount < 0)
        {        	
        	iAmount = 0;
        	
        	bWithinBounds = false;
        }

        this.setQuantity(iAmount);
        
        return bWithinBounds;
    }

    @Override
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(this.getMaterial());
    	sb.append(" ");
    	sb.append(this.getQuantity());
    	
        return sb.toString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.getMaterial());
        dest.writeInt(this.getQuantity());
    }
}
