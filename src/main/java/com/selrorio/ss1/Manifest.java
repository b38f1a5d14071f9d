package com.selrorio.ss1;

/**
 * Permission name built from the package name com.selrorio.ss1.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selrorio.ss1.permission.C2D_MESSAGE";
    }
}
