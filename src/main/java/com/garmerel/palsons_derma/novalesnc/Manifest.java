/*
 * Exposes the app's own C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.garmerel.palsons_derma.novalesnc;

public final class Manifest {
    public static final class permission {
            public static final String C2D_MESSAGE="com.garmerel.palsons_derma.novalesnc.permission.C2D_MESSAGE";
    }
}
