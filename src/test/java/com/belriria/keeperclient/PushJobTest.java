package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.service.MyAppService;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SplashActivity;
import com.belriria.keeperclient.ui.activity.TaDeviceSettingActivity;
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

import cn.jpush.android.api.JPushInterface;

/** Issue 19: push is set up only after consent, the login binds the alias, unbinding deletes it. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * The account the login types in; backend.account(MOBILE) must know it, and the alias is
     * expected to equal it after login.
     */
    private static final String MOBILE = "13800138000";
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start(0);
        // The backend's base URL is published under the AppApplication.HOST_SETTING key before any
        // activity is built.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freshInstall() {
        // Clears the push SDK's state before every test, so the second test can assert it starts
        // uninitialised.
        JPushInterface.reset();
    }

    @Test
    public void consentAndLoginBindTheAliasAndUnbindingDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Confirming the consent dialog is what is expected to initialise push, as the next
        // assertion checks.
        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertTrue(JPushInterface.isInitialised());

        // start only queues the intent on the application; the shadow hands it back so the
        // activity is built with its extras and shows LoginFragment.
        RegisterLoginActivity.start(app, LoginFragment.class);
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View login = null;
        // The login page is found by scanning the attached fragments; if none is a LoginFragment,
        // login stays null and the lines below throw.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) {
                login = fragment.getView();
            }
        }
        ((TextView) login.findViewById(R.id.et_phone_number)).setText(MOBILE);
        ((TextView) login.findViewById(R.id.pet_password)).setText("123456");
        ((CompoundButton) login.findViewById(R.id.cb_tick)).setChecked(true);
        // Login talks to the backend asynchronously, so the test polls until the SDK's
        // registration id equals the one the backend stored for the account.
        login.findViewById(R.id.tv_login).performClick();
        Screen.waitFor(() -> JPushInterface.getRegistrationID(app).equals(backend.account(MOBILE).regId));
        assertEquals(MOBILE, JPushInterface.currentAlias());

        TaDeviceSettingActivity settings = Robolectric.buildActivity(TaDeviceSettingActivity.class).setup().get();
        // Unbinding first shows a warning dialog; the wait holds until its message view exists
        // before the confirm button is pressed.
        settings.findViewById(R.id.tv_unbind_device).performClick();
        Screen.waitFor(() -> Screen.dialog() != null && Screen.dialog().findViewById(R.id.tv_warn_message) != null);
        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        // The unbind is treated as complete once MMKV holds MemberId 0; the alias must be gone and
        // the last alias call must carry sequence 10001.
        Screen.waitFor(() -> MMKVUtils.get().getInt("MemberId", -1) == 0);
        assertNull(JPushInterface.currentAlias());
        assertEquals(10001, JPushInterface.lastAliasSequence());
    }

    @Test
    public void withoutConsentNothingIsInitialised() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no click, the consent dialog stays open and push must still be uninitialised.
        assertNotNull(Screen.dialog());
        assertFalse(JPushInterface.isInitialised());

        // Next start-up with consent stored: the Application sets push up itself
        Application app = RuntimeEnvironment.getApplication();
        MMKVUtils.get().setBoolean("ShowPrivacyPolicyClause", true);
        // onCreate is called again on the same Application object, rerunning its start-up with the
        // consent flag now true.
        app.onCreate();
        assertTrue(JPushInterface.isInitialised());

        // The push SDK's service is declared and can be created
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, MyAppService.class), 0));
        // Beyond the manifest entry checked above, the service is built through Robolectric's
        // lifecycle to show that its creation runs without throwing.
        assertNotNull(Robolectric.buildService(MyAppService.class).create().get());
    }
}
