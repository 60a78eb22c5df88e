/*
 * Holds an array of GeoItem objects and can rebuild it from a Deserializer stream. Reading checks
 * this object's hash ID and version, reads an item count, then picks the concrete subtype for each
 * entry from the hash ID at the head of that entry.
 */
package com.calterix.android.maps;

import android.util.Log;

class GeoItems
{
	/**
	 * The default constructor leaves this as an empty array rather than null.
	 */
	private GeoItem[] items=new GeoItem[0];
	
	public GeoItems(GeoItem[] items)
	{
		this.items=items;
	}
	
	public GeoItems()
	{
		
	}
	
	public GeoItem[] getItems()
	{
		return items;
	}
	
	public void setItems(GeoItem[] items)
	{
		this.items=items;
	}

	// ---------------------------------------------------- SERIALIZATION METHODS ----------------------------------------------------
	private static final int SER_ID=HashTools.GetHash("GeoItems");
	
	public short getSerializeVersion()
	{
		return 1;
	}
	
	public boolean deserialize(Deserializer des)
	{
		try
		{
			// A different object ID stops reading at once and returns false.
			if(!des.readAndTestObjectHashID(SER_ID)) return false;
			des.readAndTestVersion(getSerializeVersion());
			int count=des.readCount();
			items=new GeoItem[count];
			for(int i=0;i<count;i++)
			{
				// The item's own deserialize starts by reading and testing its hash ID, so this
				// value must be left in the stream for it.
				int itemHash=des.peekInt();
				if(itemHash==GeoPosItem.SER_ID)
				{
					GeoPosItem item=new GeoPosItem();
					item.deserialize(des);
					items[i]=item;
				}
				else if(itemHash==GeoAreaItem.SER_ID)
				{
					GeoAreaItem item=new GeoAreaItem();
					item.deserialize(des);
					items[i]=item;
				}
				else
				{
					// An unknown ID returns false and leaves the slots from here on null.
					Log.d("ERROR","UNKNOW");
					return false;
				}
			}
		}
		catch(Exception e)	{	return false;	}
		return true;
	}

}
