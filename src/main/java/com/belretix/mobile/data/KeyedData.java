/*
 * Pairs a key with display text and a flag for whether the key is shown. toString builds the
 * visible label from these values, and equals and hashCode both depend on all three.
 */
package com.belretix.mobile.data;

import android.text.TextUtils;

public class KeyedData
{
    
    /**
     * Shared placeholders with an empty key, so their labels are just the data text.
     */
    public static final KeyedData NO_DATA = new KeyedData("", "No Data Loaded");
    public static final KeyedData SELECTION = new KeyedData("", "Make Selection");
    
    private boolean bShowCode = true;
    private String sData;
    private String sKey;

    public KeyedData(String aKey, String aData)
    {
        this(aKey, aData, true);
    }

    public KeyedData(String aKey, String aData, boolean aShowCode)
    {
        setKey(aKey);
        setData(aData);
        showCode(aShowCode);
    }

    @Override
    public boolean equals(Object o)
    {
    	boolean status = false;
    	
    	if(o instanceof KeyedData)
    	{
    		KeyedData data = (KeyedData) o;
    		
    		if(data.getData().equals(this.getData()) &&
    			data.getKey().equals(this.getKey()) &&
    			data.isCodeShown() == this.isCodeShown())
    		{
    			status = true;
    		}
    	}
    	
        return status;
    }

    public String getData()
    {
        return sData;
    }

    public String getKey()
    {
        return sKey;
    }

    @Override
    public int hashCode()
    {
        // Hashing the label keeps hashCode consistent with equals, because equal key, data and
        // flag always produce the same label.
        return this.toString().hashCode();
    }

    public boolean isCodeShown()
    {
        return bShowCode;
    }

    public void setData(String aData)
    {
        sData = aData;
    }

    public void setKey(String aKey)
    {
        sKey = aKey;
    }
    
    public void showCode(boolean aShow)
    {
        bShowCode = aShow;
    }

    @Override
    public String toString()
    {   
        // A null or empty key shows only the data. Otherwise, key "12" with data "Bin" gives
        // "12-Bin" when the code is shown, and "Bin" when it is not.
        if (TextUtils.isEmpty(this.getKey()))
        {
            return this.getData();
        }
        
        if (this.isCodeShown())
        {
            return this.getKey() + "-" + this.getData();
        }
        
        return this.getData();
    }
}
