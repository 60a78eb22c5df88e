/*
 * A routing graph node: a position with an ID, string properties, outgoing edges and the map that
 * owns it. distance, predecessor and tag are search state that RouteProvider resets and fills.
 * deserialize checks the type hash, reads the version, ID, x, y, z and properties, and returns
 * false on a mismatch or an IOException.
 */
package com.calterix.android.routes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

class RouteVertex extends Pos3D {
	private static final int SER_ID = GOinHash.GetHash("RouteVertex");

	public float distance;
	public RouteVertex predecessor = null;
	public Object tag;
	
	private int id;
	
	private TreeMap<String, String> propertiesByKey = new TreeMap<String, String>();
	private final ArrayList<RouteEdge> edges = new ArrayList<RouteEdge>();
	
	public final RouteMap map;
	
	public RouteVertex(RouteMap map) {
		this.map = map;
	}

	public ArrayList<RouteEdge> getEdges() {
		return edges;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public TreeMap<String, String> getPropertiesByKey() {
		return propertiesByKey;
	}

	public boolean deserialize(Deserializer des) {
		boolean success = false;
		try {
			if (des.readAndTestObjectHashID(SER_ID)) {
				des.readVersion();
				id = des.readInt();
				x = des.readFloat();
				y = des.readFloat();
				this.z = des.readFloat();
				propertiesByKey = des.readProperties();
				success = true;
			}
		} catch (IOException e) {
		}
		return success;
	}
}
