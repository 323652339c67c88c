/*
 * Holds an app-specific permission name as a string constant in a nested class.
 */
package com.weltaren.collectors;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.weltaren.collectors.permission.C2D_MESSAGE";
    }
}
