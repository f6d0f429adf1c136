/*
 * Holds the custom permission name string for this app's package.
 */
package com.unicom.mhjy;

public final class Manifest {
    public static final class permission {
        public static final String mhjy="getui.permission.GetuiService.com.unicom.mhjy";
    }
}
