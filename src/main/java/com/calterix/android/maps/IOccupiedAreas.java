/*
 * Accepts a POIOccupiedAreas instance through a single setter.
 */
package com.calterix.android.maps;

interface IOccupiedAreas
{
	public void setOccupiedAreas(POIOccupiedAreas occupiedAreas);
}
