/*
 * Receiver for map events, each given as an untyped event type and parameter.
 */
package com.calterix.android.maps;

interface IMapEventHandler
{
	public void notify(Object eventType, Object param);
}
