package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
* Relative maps projection
*/
public class RelProjection {
    private final MatrixD matrix;
    private final RelPoint centre;
    private final double scale;
    private final double rotationInDegrees;
    private final double mapWidthInPixels;
    private final double mapHeightInPixels;
    private Matrix matrixPerspective; // value of perfective matrix
    private Matrix matrixPerspectiveInverse; // inverted perfective matrix

    /**
     * Getter
     * @return perspective matrix value
     */
    public Matrix getMatrixPerspective() {
        return matrixPerspective;
    }

    /**
     * Setter
     * @param matrixPerspective new perspective matrix value
     */
    public void setMatrixPerspective(Matrix matrixPerspective) {
        this.matrixPerspective = matrixPerspective;

        this.matrixPerspectiveInverse = new Matrix();
        matrixPerspective.invert(this.matrixPerspectiveInverse);
    }

    /**
     * Getter
     * @return projections hash value
     */
    public int getProjectionHash() {
        int hash = 0;
        try {
            hash = HashTools.GetHash(new Object[] {
                    this.matrixPerspective,
                    this.matrix,
                    this.mapWidthInPixels,
                    this.mapHeightInPixels,
                    this.centre,
                    this.scale,
                    this.rotationInDegrees,
            });
        } catch (Exception e) {
            // Just ignore exception
        }
        return hash;

    }

    /**
     * Initialization.
     * @param centre relative center of current view
     * @param scale scale of current view
     * @param mapWidthInPixels as double
     * @param mapHeightInPixels as double
     * @param rotationInDegrees used for mapview rotation with given degree
     */
    public RelProjection(RelPoint centre, double scale, double mapWidthInPixels, double mapHeightInPixels, double rotationInDegrees) {
        this.centre = centre;
        this.scale = scale;
        this.mapWidthInPixels = mapWidthInPixels;
        this.mapHeightInPixels = mapHeightInPixels;
        this.rotationInDegrees = rotationInDegrees;

        this.matrix = createMatrix();
    }

    /**
     * Creates the translated, scaled and rotated matrix
     * @return transformed matrix
     */
    private MatrixD createMatrix() {
        MatrixD m = new MatrixD();
        m.postTranslate(-this.centre.x, -this.centre.y);

        double relWidth = (this.mapWidthInPixels / 256) * this.scale;
        double relHeight = (this.mapHeightInPixels / 256) * this.scale;

        m.postScale(this.mapWidthInPixels/relWidth, this.mapHeightInPixels/relHeight);
        m.postTranslate(this.mapWidthInPixels / 2, this.mapHeightInPixels / 2);
        if (this.rotationInDegrees != 0) {
            m.postRotate(this.rotationInDegrees, this.mapWidthInPixels / 2, this.mapHeightInPixels / 2);
        }
        return m;
    }

    /**
     * Getter
     * @return matrix object includes translated, scaled and rotated matrix
     */
    private MatrixD getMatrix() {
        return matrix;
    }

    /**
     * Extend matrix scale values for x- and y-axis by given values
     * @param sx extended scale value for x-axis
     * @param sy extended scale value for y-axis
     * @param dx x coordinate of the scaling pivot
     * @param dy y coordinate of the scaling pivot
     */
    public void postScale(double sx, double sy, double dx, double dy) {
        this.matrix.postScale(sx, sy, dx, dy);
    }

    /**
     * Method translation matrix values for x- and y-axis by given values
     * @param dx translation value for x-axis
     * @param dy translation value for y-axis
     */
    public void postTranslate(double dx, double dy) {
        this.matrix.postTranslate(dx, dy);
    }

    /**
     * Converts in pixel filled x,y coordinates to a relative point
     * @param x value of x-axis
     * @param y value of y-axis
     * @return relative point
     */
    public RelPoint screenToRelPoint(float x, float y) {
        PointF posNonePerspective = this.fromPerspectiveScreenPoint(new PointF(x, y));

        MatrixD m = new MatrixD();
        this.getMatrix().invert(m);

        PointD pos = m.transformPoint(posNonePerspective.x, posNonePerspective.y);
        return new RelPoint(pos.x, pos.y);
    }

    /**
     * Apply the inverted perspective matrix to transform from perspective screen coordinates to non perspective coordinates
     * @param f perspective screen coordinates
     * @return transformed coordinates
     */
    protected PointF fromPerspectiveScreenPoint(PointF f) {
        if (this.matrixPerspectiveInverse != null) {
            float[] pts = new float[] {f.x, f.y};
            this.matrixPerspectiveInverse.mapPoints(pts);
            return new PointF(pts[0], pts[1]);
        }
        else {
            return f;
        }
    }

    /**
     * Apply transformation of perfective matrix to transform from non perspective screen to perfective coordinates
     * @param pt screen coordinates
     * @return transformed perfective coordinates
     */
    protected PointF toPerspectiveScreenPoint(PointF pt) {
        if (this.matrixPerspective == null) {
            return pt;
        }
        float[] pts = new float[] {pt.x, pt.y};
        this.getMatrixPerspective().mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * Converts the double point values to float
     * @param pts array of double point values
     * @return array of float point values
     */
    private float[] toFloatPoints(double[] pts) {
        float[] pts2 = new float[pts.length];
        for (int i = 0; i < pts2.length; i++) {
            pts2[i] = (float)pts[i];
        }
        return pts2;
    }

    /**
     * Converts double point values to perfective screen points
     * @param pts array of double point values
     * @return points x,y coordinates that are converted to perspective
     */
    protected float[] toPerspectiveScreenPoints(double[] pts) {
        float[] pts2 = toFloatPoints(pts);
        if (this.matrixPerspective != null) {
            this.getMatrixPerspective().mapPoints(pts2);
        }

        return pts2;
    }

    /**
     * Converts a relative point to a perspective screen point
     * @param x relative x-axis value
     * @param y relative y-axis value
     * @return point object that includes x and y position
     */
    public PointF relPointToScreen(double x, double y) {
        PointD resultD = this.getMatrix().transformPoint(x, y);
        PointF result = new PointF((float)resultD.x, (float)resultD.y);

        return this.toPerspectiveScreenPoint(result);
    }

    /**
     * @param relPoint relative position on the map as x,y coordinate inside
     * @return point object that includes x and y position
     */
    public PointF relPointToScreen(RelPoint relPoint) {
        return this.relPointToScreen(relPoint.x, relPoint.y);
    }

    /**
     * @param pts relative points as alternating x,y-axis values
     * @return perspective screen points as alternating x,y-axis values
     */
    public float[] relPointsToScreenPoints(double[] pts) {
        double[] result = this.getMatrix().transformPointsXY(pts);
        return this.toPerspectiveScreenPoints(result);
    }

    /**
     * Generates point object that includes x and y position
     * @param relPoint relative position on the map as x,y coordinate inside
     * @return point object that includes x and y position
     */
    public PointF relPointToScreenWithoutPerspective(RelPoint relPoint) {
        return this.relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
    }

    /**
     * @param x relative x-axis value
     * @param y relative y-axis value
     * @return point object that includes x and y position
     */
    public PointF relPointToScreenWithoutPerspective(double x, double y) {
        PointD resultD = this.getMatrix().transformPoint(x, y);
        return new PointF((float)resultD.x, (float)resultD.y);
    }
}
