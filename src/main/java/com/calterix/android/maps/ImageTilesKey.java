/*
 * Identifies a tile by level of details, x, y and level, with equality, hashing and ordering all
 * taken from a generated name string. sort is a mutable priority read by the cache's queue
 * comparator and takes no part in equality, so keys with different priorities count as the same
 * tile.
 */
package com.calterix.android.maps;

/**
 * Provides a simple key for tiles<br>
 */
class ImageTilesKey implements Comparable<ImageTilesKey> {

    private final int levelOfDetails;
    private final int x;
    private final int y;
    private final int level;

    protected float sort;

    private final String asString;

    public ImageTilesKey(int levelOfDetails, int x, int y, int level) {
        this.levelOfDetails = levelOfDetails;
        this.x = x;
        this.y = y;
        this.level = level;
        this.asString = genTileName(levelOfDetails, x, y, level);
    }

    public int getLevelOfDetails() {
        return levelOfDetails;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLevel() {
        return level;
    }
    
    /**
     * Generates the Tile-Name
     */
    private static String genTileName(int levelOfDetails, int x, int y, int z) {
        // For example, (3, 10, 20, 5) becomes Tile3_Meter_10_20_5.
        return "Tile" + levelOfDetails + "_Meter_" + x + "_" + y + "_" + z;
    }

    public int hashCode() {
        return asString.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        boolean equals;

        if (obj instanceof ImageTilesKey) {
            ImageTilesKey other = (ImageTilesKey) obj;
            equals = this.asString.equals(other.asString);
        } else {
            equals = super.equals(obj);
        }

        return equals;
    }

    public String toString() {
        return this.asString;
    }

    @Override
    public int compareTo(ImageTilesKey another) {
        // Compares the name strings as text, so Tile10 sorts before Tile2. This is the order
        // loadedBitmaps uses.
        return this.asString.compareTo(another.asString);
    }
}
