/*
 * Exercises login and the password screens in Robolectric against a StandInBackend started once
 * per class with its default data, which the app reaches through the system property set in
 * startBackend. Package-level helpers do the shared steps: loginPage opens RegisterLoginActivity
 * on its login fragment, login fills and submits that form and waits for a started activity or a
 * toast, open asserts and builds the next screen, and page, type and str look up views and
 * strings. The tests then check what lands in MMKVUtils, in JPushInterface and at the backend:
 * stored session keys, tokens and passwords. Tests that need a fresh account add one under their
 * own mobile.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.ui.activity.AccountSecurityActivity;
import com.belriria.keeperclient.ui.activity.CreateNurseActivity;
import com.belriria.keeperclient.ui.activity.ForgetPasswordActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PublicBrowserActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.ResetPasswordActivity;
import com.belriria.keeperclient.ui.activity.SplashActivity;
import com.belriria.keeperclient.ui.activity.UpdateLoginPasswordActivity;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.belriria.keeperclient.utils.MMKVUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Issue 9: logging in, and the forgot / reset / change password screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Shared by every test of the class; accounts added and passwords changed in one test stay for
     * the rest.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() {
        // Started with no data file, so the seed account the tests log in with, 13800138000 with
        // password 123456, comes from the backend's own defaults.
        backend = StandInBackend.start(0);
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void reset() {
        // Alias and registration state kept by JPushInterface is cleared before each test, so
        // currentAlias reflects only the current test's login.
        JPushInterface.reset();
    }

    /**
     * Expected toasts are read from the app's string resources, so they follow the resource text.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the activity an intent names, as Android would. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        // A null intent means the previous step started no activity; the message says so before
        // the class check runs.
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup creates, starts and resumes the activity with the intent, so its extras reach the
        // screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first matching fragment; when none is attached an AssertionError
        // names the missing type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Sets the text on the view directly; the id must name a TextView or a subclass such as
     * EditText.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The login page as the app opens it (RegisterLoginActivity on its login tab). */
    static RegisterLoginActivity loginPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterLoginActivity.class)
                .putExtra("fragmentClass", LoginFragment.class);
        return Robolectric.buildActivity(RegisterLoginActivity.class, intent).setup().get();
    }

    /** Types and taps login; waits for the next screen or the toast. */
    static Intent login(RegisterLoginActivity activity, String mobile, String password, boolean remember)
            throws Exception {
        View root = page(activity, LoginFragment.class);
        type(root, R.id.et_phone_number, mobile);
        type(root, R.id.pet_password, password);
        ((CheckBox) root.findViewById(R.id.cb_tick_remember_password)).setChecked(remember);
        ((CheckBox) root.findViewById(R.id.cb_tick)).setChecked(true);
        // Toasts from earlier steps are cleared so only a toast caused by this tap can end the
        // wait.
        ShadowToast.reset();
        Screen.tap(root.findViewById(R.id.tv_login));
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the intent it pulls.
        Intent[] next = new Intent[1];
        // Pulling the intent inside the condition takes it off the shadow's queue, so callers see
        // it only through the return value; the result is null when the tap ended in a toast
        // alone.
        Screen.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return next[0];
    }

    @Test
    public void logInFromTheLauncher() throws Exception {
        MMKVUtils.get().setInt("MemberId", 10001);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen shows a dialog first; confirming it lets the launch go on.
        Screen.tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        // After three seconds of clock the splash screen must have started RegisterLoginActivity,
        // since open asserts a started intent.
        Screen.idleFor(3000);
        RegisterLoginActivity activity = open(shadowOf(splash).getNextStartedActivity(), RegisterLoginActivity.class);
        // Page 1 of the register/login pager is the login page the launcher path lands on.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.svp_register_login)).getCurrentItem());

        // The mobile is typed in 3-4-4 groups with spaces; the stored LoginMobile below is
        // 13800138000 with them removed.
        Intent next = login(activity, "138 0013 8000", "123456", false);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MMKVUtils kv = MMKVUtils.get();
        assertEquals(backend.tokenOf("13800138000"), kv.getString("LoginToken", ""));
        assertEquals(10001, kv.getInt("MemberId", 0));
        assertEquals(20001, kv.getInt("LoginUid", 0));
        assertEquals("13800138000", kv.getString("LoginMobile", ""));
        // Remember was off, so LoginPassword is written as empty; the default "x" makes an absent
        // key fail the check.
        assertEquals("", kv.getString("LoginPassword", "x"));
        // Any YESEN_ prefix on the stored value is dropped before comparing, so the check holds
        // with or without it.
        assertEquals("8C1F64A2B7E0", kv.getString("DeviceAP", "").replace("YESEN_", ""));
        assertEquals("13800138000", JPushInterface.currentAlias());
        // Registration ID and nickname arrive after the login screen has moved on, so the test
        // waits for both instead of asserting at once.
        Screen.waitFor(() -> JPushInterface.getRegistrationID(null).equals(backend.account("13800138000").regId)
                && "李秀英".equals(kv.getString("Nickname", "")));
    }

    @Test
    public void loginChecksAndBranches() throws Exception {
        RegisterLoginActivity activity = loginPage();
        View root = page(activity, LoginFragment.class);
        String token = backend.tokenOf("13800138000");
        // Each row is mobile, password, agreement flag (non-empty means ticked) and expected
        // toast; the last row is complete but unticked, so its toast must come from the agreement
        // check.
        String[][] cases = {
                {"", "123456", "y", str(R.string.input_mobile_hint)},
                {"12345", "123456", "y", str(R.string.input_mobile_format_error)},
                {"13800138000", "", "y", str(R.string.input_password_hint)},
                {"13800138000", "123456", "", str(R.string.tick_clause)},
        };
        for (String[] c : cases) {
            type(root, R.id.et_phone_number, c[0]);
            type(root, R.id.pet_password, c[1]);
            ((CheckBox) root.findViewById(R.id.cb_tick)).setChecked(!c[2].isEmpty());
            Screen.tap(root.findViewById(R.id.tv_login));
            // No request is expected, so a fixed 500 ms idle is used instead of waiting for one.
            Screen.idleFor(500);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The token is compared with the one read before the loop; the message names the
        // expectation that none of the four cases reached the backend.
        assertEquals("nothing sent", token, backend.tokenOf("13800138000"));

        // A wrong password ends in a toast, so login returns null and the page stays open.
        assertNull(login(activity, "13800138000", "654321", false));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // an account with no device goes on to create the cared-for person; remembered password
        backend.addAccount("13700000001", "pass01");
        Intent next = login(activity, "13700000001", "pass01", true);
        assertEquals(CreateNurseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pass01", MMKVUtils.get().getString("LoginPassword", ""));
        // Reopening the login page shows the remembered mobile in 3-4-4 form, 137 0000 0001, with
        // the password and the remember box restored.
        View again = page(loginPage(), LoginFragment.class);
        assertEquals("137 0000 0001", ((TextView) again.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals("pass01", ((TextView) again.findViewById(R.id.pet_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_tick_remember_password)).isChecked());

        // agreement links
        Spanned agreement = (Spanned) ((TextView) root.findViewById(R.id.tv_agreement)).getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《服务协议》", agreement.subSequence(agreement.getSpanStart(links[0]), agreement.getSpanEnd(links[0])).toString());
        // onClick is called on the span directly with root as the widget, rather than tapping at
        // text coordinates.
        links[1].onClick(root);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").endsWith("protocol?type=用户隐私政策"));

        // visitor
        Screen.tap(root.findViewById(R.id.tv_visitor_login));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Visitor login writes LoginUid 0; the default -1 shows the key was written rather than
        // missing.
        assertEquals(0, MMKVUtils.get().getInt("LoginUid", -1));
    }

    @Test
    public void forgotResetAndChangePassword() throws Exception {
        // Its own account, so changing its password leaves the seed account untouched.
        backend.addAccount("13700000002", "old001");
        RegisterLoginActivity activity = loginPage();
        Screen.tap(page(activity, LoginFragment.class).findViewById(R.id.tv_forget_password));
        ForgetPasswordActivity forget = open(shadowOf(activity).getNextStartedActivity(), ForgetPasswordActivity.class);
        type(forget.getWindow().getDecorView(), R.id.et_phone_number, "13700000002");
        TextView getCode = forget.findViewById(R.id.tv_get_sms_code);
        Screen.tap(getCode);
        Screen.waitFor(() -> str(R.string.send_sms_code).equals(ShadowToast.getTextOfLatestToast()));
        // After the send toast the code button is disabled and shows a 60 s countdown.
        assertFalse(getCode.isEnabled());
        assertEquals("60 s", getCode.getText().toString());
        // The code the backend issued for this mobile, read straight from it.
        String code = backend.lastCode("13700000002");

        View root = forget.getWindow().getDecorView();
        // Picks a code sure to be wrong: 111111 when the real code is 000000, otherwise 000000.
        type(root, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        Screen.tap(forget.findViewById(R.id.tv_next_step));
        Screen.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.et_sms_code, code);
        Screen.tap(forget.findViewById(R.id.tv_next_step));
        Intent[] next = new Intent[1];
        Screen.waitFor(() -> (next[0] = shadowOf(forget).getNextStartedActivity()) != null);
        ResetPasswordActivity reset = open(next[0], ResetPasswordActivity.class);
        type(reset.getWindow().getDecorView(), R.id.pet_login_password, "new001");
        type(reset.getWindow().getDecorView(), R.id.pet_repeat_login_password, "new002");
        Screen.tap(reset.findViewById(R.id.tv_confirm));
        // Mismatched new passwords are caught on the screen, so the toast is read without waiting
        // for any request.
        assertEquals(str(R.string.login_password_differ), ShadowToast.getTextOfLatestToast());
        type(reset.getWindow().getDecorView(), R.id.pet_repeat_login_password, "new001");
        Screen.tap(reset.findViewById(R.id.tv_confirm));
        Screen.waitFor(reset::isFinishing);
        // Confirming the reset closes both the reset screen and the forget screen behind it.
        assertTrue(forget.isFinishing());

        // The backend now refuses the old password and accepts the new one.
        assertNull(login(activity, "13700000002", "old001", false));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(login(activity, "13700000002", "new001", false));

        // change it from account security, the old one checked
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        Screen.tap(security.findViewById(R.id.tv_update_password));
        UpdateLoginPasswordActivity update = open(shadowOf(security).getNextStartedActivity(), UpdateLoginPasswordActivity.class);
        root = update.getWindow().getDecorView();
        type(root, R.id.pet_login_old_password, "wrong01");
        type(root, R.id.pet_login_new_password, "new003");
        type(root, R.id.pet_re_login_new_password, "new003");
        Screen.tap(update.findViewById(R.id.tv_finish));
        // The old-password check is made by the backend, so the test waits for its toast.
        Screen.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.pet_login_old_password, "new001");
        Screen.tap(update.findViewById(R.id.tv_finish));
        Screen.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's stored password shows the change reached it, not only the success toast.
        assertEquals("new003", backend.account("13700000002").password);
    }
}
