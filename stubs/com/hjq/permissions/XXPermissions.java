// Stand-in for XXPermissions (com.hjq.permissions, not served): checks and requests runtime permissions.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@code XXPermissions.isGranted(context, ..)} checks; {@code XXPermissions.with(activity)
 * .permission(..).request(callback)} asks the missing ones through a headless fragment of the
 * activity (answers at once when all are already granted).
 */
public final class XXPermissions {

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (permission != null && !mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> permissions = new ArrayList<>(mPermissions);
        if (isGranted(mActivity, permissions.toArray(new String[0]))) {
            callback.onGranted(permissions, true);
            return;
        }
        if (mActivity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (!manager.isStateSaved() && !manager.isDestroyed()) {
                PermissionFragment.launch(manager, permissions, callback);
                return;
            }
        }
        // No way to hear the answer: ask anyway and report what is missing now.
        ActivityCompat.requestPermissions(mActivity, permissions.toArray(new String[0]), PermissionFragment.REQUEST_CODE);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(mActivity, permission) ? granted : denied).add(permission);
        }
        dispatchResult(mActivity, granted, denied, false, callback);
    }

    /** True when every given permission is granted (also for none). */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the callback which permissions are granted and which are denied.
     *
     * @param checkNever whether a denial after the system dialog may count as for good
     */
    static void dispatchResult(Activity activity, List<String> granted, List<String> denied,
                               boolean checkNever, OnPermissionCallback callback) {
        boolean never = false;
        if (checkNever) {
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(Collections.unmodifiableList(granted), denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(Collections.unmodifiableList(denied), never);
        }
    }

}
