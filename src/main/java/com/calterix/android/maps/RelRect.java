package com.calterix.android.maps;

/**
* Holds a rect with relative map coordinates
*/
class RelRect {
    public double left;
    public double top;
    public double right;
    public double bottom;

    /**
     * Checks if x- and y-coordinate are inside current rect
     * @param x value of x-axis
     * @param y value of y-axis
     * @return true if x and y are inside this rect, otherwise false.
     */
    public boolean contains(double x, double y) {
        return !(x < left || x > right || y < top || y > bottom);
    }

    /**
     * Checks if x- and y-coordinate of the other rect are inside current rect
     * @param relRect other rect object
     * @return true if x- and y-coordinate of the other rect are inside current rect
     */
    public boolean contains(RelRect relRect) {
        return this.contains(relRect.left, relRect.top) && this.contains(relRect.right, relRect.bottom);
    }

    /**
     * Checks if other rect intersects with current rect
     * @param relRect other rect
     * @return true if other rect intersects with current rect
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean intersects(RelRect relRect) {
        //Note:currently this is not a exact check!
        return  (this.contains(relRect) || relRect.contains(this)) ||
                this.contains(relRect.left, relRect.top) ||//top-left
                this.contains(relRect.left, relRect.bottom) ||//bottom-left
                this.contains(relRect.right, relRect.top) ||//top-right
                this.contains(relRect.right, relRect.bottom) ||//bottom-right
                relRect.contains(this.left, this.top) || //top-left
                relRect.contains(this.left, this.bottom) || //bottom-left
                relRect.contains(this.right, this.top) || //top-right
                relRect.contains(this.right, this.bottom); //bottom-right
    }

    @Override
    public String toString() {
        return "RelRect{[(" + left + "|" + top + ")->(" + right + "|" + bottom + ")]}";
    }
}
