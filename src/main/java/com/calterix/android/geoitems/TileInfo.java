package com.calterix.android.geoitems;

/**
 * One tile of a GetTilesByBoundingBox answer.
 */
public class TileInfo {
	private int locationID;
	private String tilename = "";
	private int revision;
	private String url = "";

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public String getTilename() {
		return tilename;
	}

	public void setTilename(String tilename) {
		this.tilename = tilename;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
