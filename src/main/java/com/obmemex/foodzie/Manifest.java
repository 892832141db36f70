/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.obmemex.foodzie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obmemex.foodzie.permission.C2D_MESSAGE";
    }

}
