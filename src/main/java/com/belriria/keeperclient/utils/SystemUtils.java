package com.belriria.keeperclient.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Checks of the system switches the device needs (notifications, location, background running)
 * and shortcuts into the matching settings pages.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        // getSystemService may return null, and then location counts as off.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // LocationManager.isLocationEnabled exists from Android 9. Before that, either the GPS or
        // the network provider being on counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Android has no common self-start switch; the nearest real check is whether the user has
     * restricted the app's background work (Android 9+). Older versions have no such restriction.
     */
    public static boolean isAutoStartEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.app.ActivityManager manager =
                    (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // When no manager is available, background work is taken as not restricted.
            return manager == null || !manager.isBackgroundRestricted();
        }
        return true;
    }

    /**
     * Opens a settings page for this app: 1 self-start (the app's info page, where vendors put
     * the switch), 2 notifications, 3 battery optimisation. Falls back to the app's info page when
     * the device has no such screen.
     */
    public static void openAppInfoSetting(Context context, int type) {
        String packageName = context.getPackageName();
        Intent intent;
        // The per-app notification page exists from Android 8. Below that, type 2 opens the app's
        // info page.
        if (type == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This screen lists every app's battery optimisation, not only this app's.
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent = appInfoIntent(packageName);
        }
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.err(e.toString());
            // If the info page is missing too, ActivityNotFoundException reaches the caller.
            start(context, appInfoIntent(packageName));
        }
    }

    private static Intent appInfoIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context without NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
