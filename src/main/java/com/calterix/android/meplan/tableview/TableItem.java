/*
 * One list row, made of a fixed kind, a tag object and a property map keyed by TableItemProperty
 * and filled by chained add calls. Getters return their default only when a key is absent;
 * otherwise they cast the stored value, so reading a key with the wrong type throws
 * ClassCastException.
 */
package com.calterix.android.meplan.tableview;

import java.util.ArrayList;
import java.util.TreeMap;

public class TableItem {
	public ArrayList<TableItem> subItems=new ArrayList<TableItem>();
	
	public final TableItemKind itemKind;
	public final Object obj;
	
	public TableItem(TableItemKind itemKind,Object obj){
		this.obj=obj;
		this.itemKind=itemKind;
	}
	
	/**
	 * Returns this for chaining; adding an existing key replaces its value.
	 */
	public TableItem add(TableItemProperty key,Object val){
		propertiesByID.put(key, val);
		return this;
	}
	
	public int getInt(TableItemProperty key,int defaultValue){
		// A key stored with a null value unboxes to a NullPointerException here, as in getFloat.
		return propertiesByID.containsKey(key)?(Integer)propertiesByID.get(key):defaultValue;
	}
	
	public float getFloat(TableItemProperty key,float defaultValue){
		return propertiesByID.containsKey(key)?(Float)propertiesByID.get(key):defaultValue;
	}
	
	public int getInt(TableItemProperty key){
		return getInt(key,0);
	}
	
	public float getFloat(TableItemProperty key){
		return getFloat(key,0.0f);
	}
	
	/**
	 * A key present with a null value returns null, not the default; social media rows without a
	 * URL behave this way.
	 */
	public String getString(TableItemProperty key,String defaultValue){
		return propertiesByID.containsKey(key)?(String)propertiesByID.get(key):defaultValue;
	}
	
	public String getString(TableItemProperty key){
		return getString(key,"");
	}
	
	public Object getObject(TableItemProperty key){
		return propertiesByID.containsKey(key)==false?null:propertiesByID.get(key);
	}
	
	public Boolean getBoolean(TableItemProperty key,boolean defaultValue){
		return propertiesByID.containsKey(key)==false?Boolean.valueOf(defaultValue):(Boolean)propertiesByID.get(key);
	}
	
	/**
	 * A TreeMap orders the keys by enum declaration order.
	 */
	private TreeMap<TableItemProperty, Object> propertiesByID = new TreeMap<TableItemProperty, Object>();

}
