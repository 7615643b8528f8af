/*
 * Holds one constant: the package-scoped C2D_MESSAGE permission name string.
 */
package com.da.policymanager;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.da.policymanager.permission.C2D_MESSAGE";
    }
}
