/*
 * Represents a queued request with its packet number, packet type and the time it was added. It is
 * built either from a stored row, reading the columns url, packet, packetType and timeAdded, or
 * from a request object, in which case timeAdded stays 0. Two tasks are equal when their request
 * text and packet number match; packet type and time are ignored.
 */
package com.belretix.mobile.data;

import android.database.Cursor;

import com.belretix.values.mobile.request.MobilePakRequest;
import com.belretix.values.mobile.request.PacketType;

public class QueuedTask 
{
	private String request;
	private int packet;
	private PacketType packetType;
	private long timeAdded;
	
	public QueuedTask(Cursor cursor)
	{
		super();
		
		this.setRequest(cursor.getString(cursor.getColumnIndexOrThrow("url")));
		this.setPacket(cursor.getInt(cursor.getColumnIndexOrThrow("packet")));
		this.setPacketType(PacketType.fromString(cursor.getString(cursor.getColumnIndexOrThrow("packetType"))));
		this.setTimeAdded(cursor.getLong(cursor.getColumnIndexOrThrow("timeAdded")));
	}
	
	public QueuedTask(MobilePakRequest mobilePakRequest)
	{
		// Stores the request's toString text, casts its packet number to int, and takes the packet
		// type from the request's data.
		this(mobilePakRequest.toString(),
				(int)mobilePakRequest.getPacket(),
				mobilePakRequest.getData().getType());
	}
	
	public QueuedTask(String aRequest, int aPacket, PacketType aPacketType)
	{
		this.setRequest(aRequest);
		this.setPacket(aPacket);
		this.setPacketType(aPacketType);
	}
	
	@Override
	public boolean equals(Object o) 
	{
		boolean bEquals = false;
		
		if(o instanceof QueuedTask)
		{
			QueuedTask that = (QueuedTask)o;
			
			if(that.getRequest().equals(this.getRequest())
			   && that.getPacket() == this.getPacket())
			{
				bEquals = true;
			}
		}
		
		return bEquals;
	}

	public int getPacket()
	{
		return packet;
	}

	public PacketType getPacketType()
	{
		return packetType;
	}
	
	public String getRequest() 
	{
		return request;
	}
	
	public long getTimeAdded()
	{
		return timeAdded;
	}

	@Override
	public int hashCode()
	{
		// Uses only the request text, which equals also requires to match, so equal tasks always
		// share a hash.
		return this.toString().hashCode();
	}
	
	protected void setPacket(int packet)
	{
		this.packet = packet;
	}
	
	public void setPacketType(PacketType packetType)
	{
		this.packetType = packetType;
	}
	
	protected void setRequest(String requestUrl)
	{
		this.request = requestUrl;
	}

	public void setTimeAdded(long timeAdded)
	{
		this.timeAdded = timeAdded;
	}

	@Override
	public String toString()
	{
		return "Data Task request[" + getRequest() + "]";
	}
}
