package com.calterix.android.geoitems;

/**
 * Several math methods and formulas.
 *
 */
class GeoMath {
    /**
     * Checks if a point lays inside a closed polygon
     * @param p Point that needs to be checked
     * @param poly a closed polygon
     * @return 1 for inside polygon, 0 for on an edge, -1 for outside or an empty polygon,
     * otherwise the winding number in quarter turns
	 */
    public static int isInsidePolygon( Pos2D p, Pos2D[] poly ) {
        // An empty polygon skips the test and returns -1.
        int result = -1;
        
        int n = poly.length;
        
        if ( n != 0 ) {
            // Coordinates are truncated to whole units before testing, so fractions are dropped: a
            // point at (2.7, 3.9) is tested as (2, 3).
            int px = (int)(p.x * 1.0f);
            int py = (int)(p.y * 1.0f);
            
            int[] x = new int[n];
            int[] y = new int[n];
            for( int i=0; i<n; ++i ) {
                Pos2D v = poly[i];
                
                // Vertices are shifted so the tested point becomes the origin, and all quadrants
                // and cross products below are relative to it.
                x[i] = (int)(v.x * 1.0f - px);
                y[i] = (int)(v.y * 1.0f - py);
            }
            
            // winding number in quarter turns
            int sum = 0;
            
            // Starting from the last vertex makes the first pass handle the closing edge back to
            // vertex 0, so poly need not repeat its first point.
            int x1 = x[n - 1];
            int y1 = y[n - 1];
    
            // quadrant of the last vertex relative to the point
            int q1;
            // Quadrants run 0 to 3 in cyclic order around the origin. A vertex on an axis counts
            // on the <= 0 side.
            if (y1 <= 0) {
                if (x1 <= 0) {
                    q1 = 0;
                } else {
                    q1 = 1;
                }
            } else {
                if (x1 <= 0) {
                    q1 = 3;
                } else {
                    q1 = 2;
                }
            }
            int q2;
            for (int i = 0; i < n; ++i) {
                int x2 = x[i];
                int y2 = y[i];
                
                // Compute quadrant number
                if (y2 <= 0) {
                    if (x2 <= 0) {
                        q2 = 0;
                    } else {
                        q2 = 1;
                    }
                } else {
                    if (x2 <= 0) {
                        q2 = 3;
                    } else {
                        q2 = 2;
                    }
                }
                
                // Count the quadrant change of the edge
                switch (q2 - q1 & 3) {
                case 1:
                    ++sum;
                    break;
    
                case 3:
                    --sum;
                    break;
    
                case 2:
                    // edge jumps to the opposite quadrant: the point may lie on it
                    if ((x2 - x1) * y2 == (y2 - y1) * x2) {
                        return 0;
                    }
    
                    int qs;
                    
                    // For a half turn, the sign tests pick an intermediate quadrant qs on the side
                    // where the edge passes the origin, which sets the direction of the turn.
                    if ((q1 != 2) && (q1 != 0)) {
                        if (((x1 - x2) * y2 + (y2 - y1) * x2 < 0 ? -1
                                : 1)
                                * (x1 - x2 + y2 - y1 < 0 ? -1 : 1) > 0) {
                            qs = 2;
                        } else {
                            qs = 0;
                        }
                    } else {
                        if (((x1 - x2) * y2 + (y2 - y1) * x2 < 0 ? -1
                                : 1)
                                * (x1 - x2 + y1 - y2 < 0 ? -1 : 1) > 0) {
                            qs = 3;
                        } else {
                            qs = 1;
                        }
                    }
    
                    // The direction from q1 to qs adds or removes two quarter turns.
                    switch (qs - q1 & 3) {
                    case 1:
                        sum += 2;
                        break;
    
                    case 3:
                        sum -= 2;
                        break;
    
                    default:
                        break;
                    }
                    break;
                }
    
                x1 = x2;
                y1 = y2;
                q1 = q2;
            }
    
            // Zero is outside, and plus or minus 4 is one full turn in either orientation. Other
            // multiples of 4 are returned as they are, and any other sum throws
            // IllegalArgumentException.
            if (sum == 0) {
                result = -1;
            } else {
                switch (sum) {
                case 4:
                case -4:
                    result = 1;
                    break;
    
                default:
                    if( (sum & 3) != 0) {
                        throw new IllegalArgumentException();
                    }
                    result = sum;
                    break;
                }
            }
		}
        
	    return result;
	}  
}
