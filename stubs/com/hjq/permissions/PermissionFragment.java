// Stand-in for XXPermissions (com.hjq.permissions, not served): checks and requests runtime permissions.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks for the permissions once its activity is resumed, passes the answer
 * to the callback and removes itself.
 */
public final class PermissionFragment extends Fragment {

    static final int REQUEST_CODE = 1025;

    private static final String KEY_PERMISSIONS = "permissions";

    private OnPermissionCallback mCallback;
    private boolean mRequested;

    static void launch(FragmentManager manager, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(KEY_PERMISSIONS, new ArrayList<>(permissions));
        fragment.setArguments(arguments);
        fragment.mCallback = callback;
        manager.beginTransaction().add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            // Restored after the activity was recreated: nobody waits for the answer.
            removeSelf();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequested || mCallback == null) {
            return;
        }
        mRequested = true;
        requestPermissions(getPermissions().toArray(new String[0]), REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        OnPermissionCallback callback = mCallback;
        mCallback = null;
        FragmentActivity activity = requireActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : getPermissions()) {
            int index = indexOf(permissions, permission);
            boolean isGranted = index >= 0 && index < grantResults.length
                    ? grantResults[index] == PackageManager.PERMISSION_GRANTED
                    : XXPermissions.isGranted(activity, permission);
            (isGranted ? granted : denied).add(permission);
        }
        removeSelf();
        // An empty answer means the request was interrupted, not refused for good.
        XXPermissions.dispatchResult(activity, granted, denied, grantResults.length > 0, callback);
    }

    private List<String> getPermissions() {
        Bundle arguments = getArguments();
        List<String> permissions = arguments != null ? arguments.getStringArrayList(KEY_PERMISSIONS) : null;
        return permissions != null ? permissions : new ArrayList<>();
    }

    private static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    private void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
