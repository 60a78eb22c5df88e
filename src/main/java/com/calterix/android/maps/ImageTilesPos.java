/*
 * Tile address made of column, row and level of detail, compared by value.
 */
package com.calterix.android.maps;

class ImageTilesPos {
	public int tileX;
	public int tileY;
	public int levelOfDetails;
	
	public ImageTilesPos(int tileX, int tileY, int levelOfDetails) {
		super();
		this.tileX = tileX;
		this.tileY = tileY;
		this.levelOfDetails = levelOfDetails;
	}

	/**
	 * Copy constructor that copies all three fields.
	 */
	public ImageTilesPos(ImageTilesPos imageTilesPos) {
		super();
		this.tileX = imageTilesPos.tileX;
		this.tileY = imageTilesPos.tileY;
		this.levelOfDetails = imageTilesPos.levelOfDetails;
	}

	@Override
	public boolean equals(Object anObject) {
		// Two positions are equal only when column, row and level all match; any other type, and
		// null, is unequal.
		if (anObject instanceof ImageTilesPos) {
			ImageTilesPos other = (ImageTilesPos) anObject;
			return (tileX == other.tileX) && 
					(tileY == other.tileY) && 
					(levelOfDetails == other.levelOfDetails);
		}
		return false;
	}
}
