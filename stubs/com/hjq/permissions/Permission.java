// Stand-in for XXPermissions (com.hjq.permissions, not served): checks and requests runtime permissions.
package com.hjq.permissions;

/**
 * Names of the runtime permissions the app asks for (compile-time constants: used in annotations).
 */
public final class Permission {

    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private Permission() {
    }
}
