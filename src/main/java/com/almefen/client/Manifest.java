/*
 * Holds the permission name string under a nested permission class.
 */
package com.almefen.client;

public final class Manifest {
    public static final class permission {
        public static final String client="getui.permission.GetuiService.com.almefen.client";
    }
}
