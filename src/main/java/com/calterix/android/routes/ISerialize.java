package com.calterix.android.routes;

/**
 * An object that writes itself to a Serializer and reads itself back from a Deserializer.
 */
interface ISerialize
{
	boolean deserialize(Deserializer des);

	boolean serialize(Serializer ser);

	short getSerializeVersion();
}
