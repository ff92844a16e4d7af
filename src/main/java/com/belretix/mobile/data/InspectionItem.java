/*
 * Holds one inspection checklist entry: a fixed id, description and type, plus a result and a
 * remark that can change. The instance initializer sets result to UNSET before either constructor
 * body runs, so the first constructor keeps UNSET and the second overwrites it with its argument.
 */
package com.belretix.mobile.data;

import android.text.TextUtils;

import com.belretix.mobile.features.inspection.InspectionResult;

public class InspectionItem
{	
	private final int id;
	private final String description;
	private String remark;
	private final String type;
	private int charLimit;
	private InspectionResult result;
	
	{
		this.result = InspectionResult.UNSET;
	}
	
	public InspectionItem(int id, String description, String type, int charLimit)
	{
		this.id = id;
		this.description = description;
		this.type = type;
		this.charLimit = charLimit;
		this.remark = "";
	}
	
	/**
	 * Leaves charLimit at 0, because only the first constructor sets it.
	 */
	public InspectionItem(int id, String description, InspectionResult result, String remark, String type)
	{
		this.id = id;
		this.description = description;
		this.remark = remark;		
		this.type = type;
		this.result = result;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getRemark()
	{
		return remark;
	}
	
	public InspectionResult getResult()
	{
		return result;
	}
	
	public String getType()
	{
		return type;
	}
	
	public int getCharLimit()
	{
		return charLimit;
	}
	
	public boolean isReasonRequired()
	{
		// True only when the type is exactly "S"; the comparison is case-sensitive.
		return this.type.equals("S");
	}
	
	public boolean hasRemark()
	{
		// Null and "" both count as having no remark.
		return !TextUtils.isEmpty(remark);
	}
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
	public void setResult(InspectionResult result)
	{
		this.result = result;
	}
}
