/*
 * Stores BundleLocationInfo items in a list that can be serialized. The stream holds a version
 * header, an item count and then each item with its own version header.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

class BundleLocationInfos extends ArrayList<BundleLocationInfo> implements ISerialize
{
    private static final long serialVersionUID = 1L;

    /**
     * Appends to what the list already holds, without clearing it first. If an item fails partway,
     * the method returns false, and the items read before it stay in the list.
     */
    public boolean deserialize(Deserializer des)
    {
        try
        {
            des.readAndTestVersion(this.getSerializeVersion());
            int count = des.readCount();
            for (int ind=0;ind < count;ind++)
            {
                BundleLocationInfo item = new BundleLocationInfo();
                if (!item.deserialize(des))
                {
                    return (false);
                }
                this.add(item);
            }
            return (true);
        }
        catch (Exception ex)
        {
            return (false);
        }
    }
    public boolean serialize(Serializer ser)
    {
        ser.writeVersion(this.getSerializeVersion());

        int count=this.size();
        // The count comes before the items so that deserialize knows how many to read back.
        ser.writeCount(count);
        for (BundleLocationInfo item : this)
        {
            item.serialize(ser);
        }

        return (true);
    }
    public short getSerializeVersion()
    {
        return (1);
    }

}
