/*
 * Pairs a location ID with a display name. It writes itself to a Serializer as a version header,
 * the int ID and the string name, and reads the fields back in the same order.
 */
package com.calterix.android.routes;

class BundleLocationInfo implements ISerialize
{
    private int locationID;
    private String locationName;

    public int getLocationID()
    {
        return this.locationID;
    }

    public void setLocationID(int locationID)
    {
        this.locationID = locationID;
    }

    public String getLocationName()
    {
        return this.locationName;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    /**
     * Reads in the same order serialize writes. Any exception, including one thrown by
     * readAndTestVersion, makes it return false, and fields already read keep their new values.
     */
    public boolean deserialize(Deserializer des)
    {
        try
        {
            des.readAndTestVersion(this.getSerializeVersion());
            this.locationID = des.readInt();
            this.locationName = des.readString();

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

        ser.writeInt(this.locationID);
        ser.writeString(this.locationName);

        return (true);

    }
    /**
     * Written as the header by serialize and checked against the header by deserialize.
     */
    public short getSerializeVersion()
    {
        return (1);
    }

    public BundleLocationInfo()
    {
        this.locationID = 0;
        this.locationName = "";
    }
}
