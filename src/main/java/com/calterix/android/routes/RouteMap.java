/*
 * Holds one map's routing graph, built from a Deserializer: vertices, edges and links to other
 * maps. deserialize reads its fields in a fixed order and then calls linkEdges. linkEdges turns
 * each edge's stored vertex IDs into object references, and only after that can edges be followed.
 */
package com.calterix.android.routes;

import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

class RouteMap {


	/**
	*   ******************************************************************
	*   SER_ID is used for checking if the current element to deserialize is really a RouteMap
	*   This ID is automated by the GOinHash.GetHash method:
	*/
	private static final int SER_ID = GOinHash.GetHash("RouteMap");
	
	public boolean changed=false;
	
	
	/**
	*   ******************************************************************
	*   Properties START
	*/
	private int id;
	private String name="";
	private RectF rect=null;
	private final ArrayList<RouteVertex> vertices=new ArrayList<RouteVertex>();;
	private final ArrayList<RouteEdge> edges=new ArrayList<RouteEdge>();;
	private final ArrayList<RouteMapLink> mapLinks=new ArrayList<RouteMapLink>();
	/**
	 * Index from vertex ID to vertex, rebuilt by linkEdges. When IDs repeat, the later vertex in
	 * the list wins.
	 */
	private final TreeMap<Integer,RouteVertex> verticesByID = new TreeMap<Integer,RouteVertex>();
	/*   Properties END
	*   ******************************************************************
	*/	
	
	
	public TreeMap<Integer,RouteVertex> getVerticesByID() {return verticesByID;}

	public int getId() {return this.id;}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() { return this.name; }
	public void setName(String name) {
		this.name = name;
	}

	public RectF getRect() {return this.rect;}
	public void setRect(RectF rect) {
		this.rect = rect;
	}
	
	public ArrayList<RouteVertex> getVertices() {return this.vertices;}
	
	public ArrayList<RouteEdge> getEdges() {return this.edges;}	
	
	public ArrayList<RouteMapLink> getMapLinks() {return this.mapLinks;}
	
	
	/**
	 * Each edge is added only to its start vertex's edge list, so vertex adjacency is outgoing
	 * only. Map links are not linked here.
	 */
	protected void linkEdges(){
	    this.verticesByID.clear();
	    for(RouteVertex vertex:this.vertices) {
	    	this.verticesByID.put( vertex.getId(), vertex );
	    }
	    for(RouteEdge edge:this.edges) {
	    	RouteVertex v1 = this.verticesByID.get( edge.getStartVertexID() );
	    	RouteVertex v2 = this.verticesByID.get( edge.getEndVertexID() );
	    	edge.setStartVertex( v1 );
	    	edge.setEndVertex( v2 );
	    	v1.getEdges().add( edge );
	    }
	}

	/**
	*   ******************************************************************
	*   Deserializes the RouteMap from the current stream position of the Deserializebuffer des
	*   returns: true = success, false = failed
	*/
	public boolean deserialize(Deserializer des) {

		boolean result=false;
		// An IOException at any point is caught and the result stays false.
		try{

			// If the hash ID does not match, nothing is read into the map and false is returned.
			if(des.readAndTestObjectHashID(SER_ID)) {
				
				// The version is read only to advance the stream.
				des.readVersion();
				
				this.id = des.readInt();
				this.name = des.readUnicodeString();
				this.rect = des.readRectF();
				
				// Items are appended to the existing lists, so a second deserialize on the same
				// object adds to them. A failing element returns false at once, keeping earlier
				// items and skipping linkEdges.
				int countOfVertices = des.readCount();
				for (int ind = 0; ind < countOfVertices; ind++){
					RouteVertex item=new RouteVertex(this);
					if(!item.deserialize(des)) return false;
					this.vertices.add(item);
				}
				
				int countOfEdges = des.readCount();
				for (int ind = 0; ind < countOfEdges; ind++){
					RouteEdge item=new RouteEdge();
					if(!item.deserialize(des)) return false;
					this.edges.add(item);
				}
				
				int countOfMapLinks = des.readCount();
				for (int ind = 0; ind < countOfMapLinks; ind++){
					RouteMapLink item=new RouteMapLink();
					if(!item.deserialize(des)) return false;
					this.mapLinks.add(item);
				}
				
				// Must come after all three reads, because edges refer to vertices by ID.
				this.linkEdges();
				
				result=true;
			}
			
		}catch(IOException e){}
		return result;
	}
		
}
