/*
 * Fuel amount that can be changed through setAmount; the editable flag is fixed at construction
 * and is false when the one-argument constructor is used.
 */
package com.belretix.mobile.data;

public class Fuel
{
	private double amount;
	private final boolean editable;
	
	public Fuel(double aAmount)
	{
		this.amount = aAmount;
		this.editable = false;
	}
	
	public Fuel(double aAmount, boolean aEditable)
	{
		this.amount = aAmount;
		this.editable = aEditable;
	}
	
	public double getAmount()
	{
		return amount;
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	public void setAmount(double amount)
	{
		this.amount = amount;
	}
}
