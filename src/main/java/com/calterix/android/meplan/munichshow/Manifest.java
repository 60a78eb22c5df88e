/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant for other code.
 */
package com.calterix.android.meplan.munichshow;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.calterix.android.meplan.munichshow.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
