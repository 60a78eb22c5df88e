/*
 * Holds one route-graph edge: its cost, its property map and the IDs of its two vertices, filled
 * by deserialize. Only the IDs are read. The vertex references are not touched by deserialize and
 * must be assigned through the setters.
 */
package com.calterix.android.routes;

import java.io.IOException;
import java.util.TreeMap;

class RouteEdge 
{
	/**
	 * Type tag expected at the start of each serialized edge; it must match what the writer
	 * emitted.
	 */
	private static final int SER_ID  = GOinHash.GetHash("RouteEdge");
	
	private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TreeMap<String, String> getPropertiesByKey() {
        return propertiesByKey;
    }

    public void setPropertiesByKey(TreeMap<String, String> propertiesByKey) {
        this.propertiesByKey = propertiesByKey;
    }

    private TreeMap<String, String> propertiesByKey = new TreeMap<>();

    public RouteVertex getStartVertex() {
        return startVertex;
    }

    public void setStartVertex(RouteVertex startVertex) {
        this.startVertex = startVertex;
    }

    public RouteVertex getEndVertex() {
        return endVertex;
    }

    public void setEndVertex(RouteVertex endVertex) {
        this.endVertex = endVertex;
    }

    public int getStartVertexID() {
        return startVertexID;
    }

    public void setStartVertexID(int startVertexID) {
        this.startVertexID = startVertexID;
    }

    public int getEndVertexID() {
        return endVertexID;
    }

    public void setEndVertexID(int endVertexID) {
        this.endVertexID = endVertexID;
    }

    public float getCosts() {
        return costs;
    }

    public void setCosts(float costs) {
        this.costs = costs;
    }

    private RouteVertex startVertex;

    private RouteVertex endVertex;

    private int startVertexID;

    private int endVertexID;

    private float costs;

	public boolean deserialize(Deserializer deserializer) {


        boolean result = false;

        try
        {
            // On a tag mismatch, false is returned and no field changes.
            if ( deserializer.readAndTestObjectHashID(SER_ID) )
            {
                // The version is read to advance the stream but not checked. The reads below must
                // keep the writer's order: id, cost, start ID, end ID, properties.
                deserializer.readVersion();

                this.id = deserializer.readInt();
                this.costs = deserializer.readFloat();
                this.startVertexID = deserializer.readInt();
                this.endVertexID = deserializer.readInt();

                this.propertiesByKey = deserializer.readProperties();
                result = true;
            }
        }
        catch (IOException iex)
        {

        }

        // An IOException yields false, but fields read before the failure keep their new values.
        return result;
	}
}
