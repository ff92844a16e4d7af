/*
 * Holds one stop's address lines with its cross-reference and id, plus a count of geocoding
 * attempts. The three constructors chain, each setting one more line and leaving the later lines
 * null. The counter starts at zero and can only grow, through increaseGeocodingAttempts.
 */
package com.belretix.mobile.data;

import com.belretix.values.XREF;

public class Address
{
	private XREF xref;
	private long id;
	private String line1;
	private String line2;
	private String line3;
	private int geocodingAttempts;
	
	public Address(XREF xref, long id, String line1)
	{
		this.xref = xref;
		this.id = id;
		this.line1 = line1;
	}
	
	public Address(XREF xref, long id, String line1, String line2)
	{
		this(xref, id, line1);
		this.line2 = line2;
	}
	
	public Address(XREF xref, long id, String line1, String line2, String line3)
	{
		this(xref, id, line1, line2);
		this.line3 = line3;
	}
	
	public long getId()
	{
		return id;
	}

	public XREF getXREF()
	{
		return xref;
	}
	
	public String getLine1()
	{
		return line1;
	}

	public String getLine2()
	{
		return line2;
	}

	public String getLine3()
	{
		return line3;
	}
	
	public int getGeocodingAttempts()
	{
		return geocodingAttempts;
	}
	
	public void increaseGeocodingAttempts()
	{
		geocodingAttempts += 1;
	}

	@Override
	public String toString()
	{
		// Lines that were never set print as null; for example, a one-line address ends with
		// "line2 = null, line3 = null".
		return "{ "
			+ "xref = " + xref + ", "
			+ "id = " + id + ", "
			+ "line1 = " + line1 + ", "
			+ "line2 = " + line2 + ", "
			+ "line3 = " + line3
			+ " }";
	}
}
