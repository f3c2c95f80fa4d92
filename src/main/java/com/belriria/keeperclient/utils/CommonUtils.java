package com.belriria.keeperclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.fragment.LoginFragment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import cn.jpush.android.api.JPushInterface;

/**
 * Login state, push alias, SIM-platform signing and small helpers shared by the screens.
 *
 * Stored login state (MMKVUtils keys): "LoginToken" (non-empty while a session is held; cleared
 * on logout, unbind and expiry), "MemberId" (0 = no account ever used here, -1 = logged out,
 * otherwise the member id) and "LoginUid" (0 for a visitor).
 */
public final class CommonUtils {

    /**
     * Code the care backend answers when the token is missing, wrong or expired. Never 200.
     */
    public static final int CODE_LOGIN_EXPIRED = 401;

    /**
     * One shared generator serves all transaction ids and is not reseeded per call.
     */
    private static final Random RANDOM = new Random();

    private CommonUtils() {
    }

    /**
     * True when a result code means the login has expired and the user must sign in again.
     */
    public static boolean haveLogin(int code) {
        return code == CODE_LOGIN_EXPIRED;
    }

    /**
     * Drops the stored session and opens the login page; the screens of the expired session are
     * closed after it is started, so the app always keeps a screen. Mobile and remembered
     * password stay for the login form, and MemberId stays so the next launch opens login rather
     * than the guide.
     */
    public static void backLogin(Context context) {
        // Only the token is cleared, so hasLoginByToken and hasLogin2 turn false while hasLogin
        // stays true.
        MMKVUtils.get().setString("LoginToken", "");
        RegisterLoginActivity.start(context, LoginFragment.class);
        ActivityManager.getInstance().finishAllActivities();
    }

    /**
     * True once an account has been used on this device (MemberId set by login or register, or -1
     * after a logout); false for a new user, who arrived from the guide.
     */
    public static boolean hasLogin() {
        return MMKVUtils.get().getInt("MemberId", 0) != 0;
    }

    /**
     * True while a member (not a visitor) holds a session: a token and a member id are stored.
     */
    public static boolean hasLogin2() {
        // MemberId above 0 excludes both 0 (never used) and -1 (logged out).
        return hasLoginByToken() && MMKVUtils.get().getInt("MemberId", 0) > 0;
    }

    /**
     * True while a login token is stored.
     */
    public static boolean hasLoginByToken() {
        return !TextUtils.isEmpty(MMKVUtils.get().getString("LoginToken", ""));
    }

    /**
     * Sets the push alias to the member's mobile. The member id is the request sequence, the same
     * value the logout paths pass to JPushInterface.deleteAlias.
     */
    public static void setAlias(Context context, int memberId, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        JPushInterface.setAlias(context, memberId, mobile);
    }

    /**
     * A fresh transaction id for a SIM-platform request: the time to the millisecond and six
     * random digits.
     */
    public static String getTransId() {
        // A new SimpleDateFormat is made per call, since that class is not safe to share between
        // threads. The id is 17 time digits then 6 random digits, 23 characters in all.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // nextInt(1000000) gives 0..999999, zero-padded to six digits, so 42 becomes "000042".
        return time + String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    /**
     * Signature of a SIM-platform request: the lower-case MD5 hex digest of the signed parameter
     * string followed by the request's transaction id.
     */
    public static String simSign(String params, String transId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 is fixed so non-ASCII parameters hash the same on every device.
            byte[] bytes = digest.digest((params + transId).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes from printing as ffffff.., and %02x keeps
                // the leading zero, giving 32 hex characters.
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this wraps a case not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Mean of the values, 0 for an empty or null array.
     */
    public static float calculateAverage(int[] values) {
        if (values == null || values.length == 0) {
            return 0F;
        }
        // A long sum keeps large arrays of large ints from overflowing.
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        // The float cast comes before the division so the fraction stays, and {1, 2} gives 1.5.
        return (float) sum / values.length;
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number)));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Masks the middle four digits of a mobile number: 13812345678 becomes 138****5678. Shorter
     * values are returned unchanged.
     */
    public static String hidePhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 11) {
            return phone;
        }
        // Characters after the eleventh are kept as well, since substring(7) runs to the end.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * The SN as shown to the user: the device hotspot prefix "YESEN_" is dropped.
     */
    public static String getDeviceSn(String sn) {
        if (sn == null) {
            return "";
        }
        // The value is trimmed before the prefix test, and only one leading prefix is dropped.
        String value = sn.trim();
        if (value.startsWith("YESEN_")) {
            value = value.substring("YESEN_".length());
        }
        return value;
    }

    public static boolean isInstallWeChat(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isInstallAliPay(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
