package com.calterix.android.routes;

import java.io.IOException;

/**
 * An edge that leads into another map, identified by destMapID.
 */
class RouteMapLink extends RouteEdge {

	/**
	*   ******************************************************************
	*   SER_ID is used for checking if the current element to deserialize is really a RouteMapLink
	*   This ID is automated by the GOinHash.GetHash method:
	*/
	private static final int SER_ID = GOinHash.GetHash("RouteMapLink");

	
	public RouteMapLink(){
		super();
	}
	
	
	/**
	*   ******************************************************************
	*   Properties START
	*/
	private int destMapID = 0;
	/*  Properties END
	*   ******************************************************************
	*/
	
	public int getDestMapID() {return this.destMapID;}
	public void setDestMapID(int destMapID){ this.destMapID = destMapID; }
	
	
	/**
	*   ******************************************************************
	*   Deserializes the RouteMapLink from the current stream position of the Deserializebuffer des
	*   returns: true = success, false = failed
	*/
	@Override
	public boolean deserialize(Deserializer des){
		boolean result=false;
		try{
			if(des.readAndTestObjectHashID(SER_ID)){
				des.readVersion();
				// The stream holds this class's hash ID, version and destMapID before the full
				// RouteEdge record. The result is the edge's own deserialize result.
				this.destMapID = des.readInt();
				result=super.deserialize(des);				
			}
		}catch(IOException e){}
		return result;
	}
	
	
}
