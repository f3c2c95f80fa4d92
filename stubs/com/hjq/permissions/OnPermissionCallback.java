// Stand-in for XXPermissions (com.hjq.permissions, not served): checks and requests runtime permissions.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of a permission request, on the main thread. When some are granted and some denied, both
 * methods are called.
 */
public interface OnPermissionCallback {

    /**
     * @param permissions the granted ones
     * @param all         whether every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the denied ones
     * @param never       whether one of them was denied for good (no system dialog any more)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
