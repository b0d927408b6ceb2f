/*
 * Exposes the package's custom permission name as a static string constant under permission.
 */
package com.quariren.getoriginalapk;

public final class Manifest {
    public Manifest()
    {
    }

    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.quariren.getoriginalapk.permission.C2D_MESSAGE";
    }

}
