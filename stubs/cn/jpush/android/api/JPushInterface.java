// Plain stand-in for JPush's JPushInterface (cn.jpush.android, the push SDK is not served by any registry).
// No push server is reached: it keeps in memory whether the SDK was initialised, the registration id made
// at the first init, and the current alias, for a run or a test to read.
package cn.jpush.android.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean sDebugMode;
    private static boolean sInitialised;
    /** Empty until the first init, as in the SDK before registration. */
    private static String sRegistrationId = "";
    private static int sRegistrationCount;
    private static String sAlias;
    private static int sLastAliasSequence;

    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * Initialises the SDK. The first init registers the app: the registration id is made from the
     * package name and a per-process counter, and stays the same on later inits.
     */
    public static synchronized void init(Context context) {
        // Here the id is made locally and at once. The SDK gets it from the push server after
        // init, so there it can still be empty right after init.
        if (TextUtils.isEmpty(sRegistrationId)) {
            sRegistrationCount++;
            sRegistrationId = String.format(Locale.ROOT, "%08x%011d",
                    context.getPackageName().hashCode(), sRegistrationCount);
        }
        sInitialised = true;
        if (sDebugMode) {
            Log.d(TAG, "init, registration id " + sRegistrationId);
        }
    }

    public static synchronized String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    /** Binds the alias to this install; ignored before init or for an empty alias. */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        if (!sInitialised) {
            Log.w(TAG, "setAlias(" + sequence + ") before init: ignored");
            return;
        }
        if (TextUtils.isEmpty(alias)) {
            Log.w(TAG, "setAlias(" + sequence + ") with an empty alias: ignored");
            return;
        }
        // Takes effect at once with no result callback, unlike the SDK, which reports alias
        // results later to its receiver.
        sAlias = alias;
        sLastAliasSequence = sequence;
    }

    /** Removes the alias; ignored before init. */
    public static synchronized void deleteAlias(Context context, int sequence) {
        if (!sInitialised) {
            Log.w(TAG, "deleteAlias(" + sequence + ") before init: ignored");
            return;
        }
        sAlias = null;
        sLastAliasSequence = sequence;
    }

    // ---- For a run or a test (not members of the SDK) ----

    public static synchronized boolean isInitialised() {
        return sInitialised;
    }

    public static synchronized boolean isDebugMode() {
        return sDebugMode;
    }

    /** The alias now bound, or null (never set, or deleted). */
    public static synchronized String currentAlias() {
        return sAlias;
    }

    /** The sequence number of the last alias operation that took effect (0 if none). */
    public static synchronized int lastAliasSequence() {
        return sLastAliasSequence;
    }

    /** Back to a fresh install: not initialised, no registration id, no alias. */
    public static synchronized void reset() {
        sDebugMode = false;
        sInitialised = false;
        sRegistrationId = "";
        sAlias = null;
        sLastAliasSequence = 0;
    }
}
