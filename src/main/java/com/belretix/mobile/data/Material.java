/*
 * Extends the shared Material value with Android plumbing. It can be built from a database cursor,
 * a master-material response or another Material. getContentValues writes the same seven columns
 * back, under the names the cursor constructor reads: id, company, seq, allocationType, desc,
 * leedMethod and materialType. equals compares all seven values, and toString includes all seven,
 * so hashCode, which is built from toString, matches for equal materials.
 */
package com.belretix.mobile.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.belretix.values.mobile.response.MasterMaterialResponse;

public class Material extends com.belretix.values.Material
{

	/**
	 * The cursor must already be positioned on a row; getColumnIndexOrThrow throws
	 * IllegalArgumentException if any of the seven columns is missing from the query.
	 */
	public Material(Cursor cursor)
	{
		super();

		this.setCode(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		this.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));
		this.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("seq")));
		this.setAllocationType(cursor.getString(cursor.getColumnIndexOrThrow("allocationType")));
		this.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
		this.setLeedMethod(cursor.getString(cursor.getColumnIndexOrThrow("leedMethod")));
		this.setMaterialType(cursor.getString(cursor.getColumnIndexOrThrow("materialType")));
	}

	public Material()
	{
		super();
	}

	/**
	 * Reads every field from the nested material that the response carries.
	 */
	public Material(MasterMaterialResponse material)
	{
		this.setCode(material.getMaterial().getCode());
		this.setCompany(material.getMaterial().getCompany());
		this.setDescription(material.getMaterial().getDescription());
		this.setSequence(material.getMaterial().getSequence());
		this.setAllocationType(material.getMaterial().getAllocationType());
		this.setLeedMethod(material.getMaterial().getLeedMethod());
		this.setMaterialType(material.getMaterial().getMaterialType());
	}
	
	/**
	 * Copy constructor that sets the same seven values from the source material.
	 */
	public Material(Material material)
	{
		this.setCode(material.getCode());
		this.setCompany(material.getCompany());
		this.setSequence(material.getSequence());
		this.setAllocationType(material.getAllocationType());
		this.setDescription(material.getDescription());
		this.setLeedMethod(material.getLeedMethod());
		this.setMaterialType(material.getMaterialType());
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean bEquals = false;

		if(o instanceof Material)
		{
			Material that = (Material)o;

			if(this.getCode().equals(that.getCode())
					&& this.getSequence() == that.getSequence()
					&& this.getCompany().equals(that.getCompany())
					&& this.getAllocationType().equals(that.getAllocationType())
					&& this.getDescription().equals(that.getDescription())
					&& this.getLeedMethod().equals(that.getLeedMethod())
					&& this.getMaterialType().equals(that.getMaterialType()))
			{
				bEquals = true;
			}
		}

		return bEquals;
	}

	/**
	 * Column names must stay in step with the cursor constructor. Allocation type, LEED method and
	 * material type are stored as their toString text, and seq is stored as an integer.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();

		values.put("id", this.getCode());
		values.put("company", this.getCompany());
		values.put("seq", this.getSequence());
		values.put("allocationType", this.getAllocationType().toString());
		values.put("desc", this.getDescription());
		values.put("leedMethod", this.getLeedMethod().toString());
		values.put("materialType", this.getMaterialType().toString());

		return values;
	}

	@Override
	public int hashCode()
	{
		// toString covers every field that equals compares, so equal materials produce the same
		// text and therefore the same hash.
		return this.toString().hashCode();
	}

	public boolean isLeedMaterial()
	{
		// Compares by identity against the AllocationType.LEED constant.
		return this.getAllocationType() == AllocationType.LEED;
	}
	
	public boolean isPrimary()
	{
		// True only for MaterialType.PRIMARY.
		return this.getMaterialType() == MaterialType.PRIMARY 
			|| this.getMaterialType() == MaterialType.PRIMARY;
	}

	@Override
	public String toString()
	{
		// Includes every field, because this text also serves as the source for hashCode.
		StringBuilder sb = new StringBuilder();

		sb.append("Material ");
		sb.append(" Company [").append(getCompany()).append("]");
		sb.append(" Code [").append(getCode()).append("]");
		sb.append(" Description [").append(getDescription()).append("]");
		sb.append(" AllocationType [").append(getAllocationType()).append("]");
		sb.append(" LeedMethod [").append(getLeedMethod()).append("]");
		sb.append(" MaterialType [").append(getMaterialType()).append("]");
		sb.append(" Sequence [").append(getSequence()).append("]");

		return sb.toString();
	}
}
