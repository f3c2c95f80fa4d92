/*
 * Covers the launch from SplashActivity under Robolectric: the privacy dialog on first start,
 * agreeing (consent stored in MMKV, JPush initialised, GuideActivity after 3 s) and exiting
 * (refusal stored, splash finished, System.exit reached). It also covers the routes to login or
 * home taken when consent with a member id or a token is stored, and GuideActivity's three pages,
 * indicator and buttons. route builds a splash with no dialog and returns the intent it starts
 * after 3 s. assertOpens checks which RegisterLoginActivity tab a guide button asks for.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.belriria.keeperclient.ui.activity.GuideActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SplashActivity;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.belriria.keeperclient.ui.fragment.RegisterFragment;
import com.belriria.keeperclient.utils.MMKVUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Issue 8: the launch from SplashActivity (privacy dialog, its two answers, the three routes) and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void freshInstall() {
        // Clears JPush's initialised flag, so each test starts as if push was never set up.
        JPushInterface.reset();
    }

    @Test
    public void agreeStoresConsentInitsPushAndOpensGuideAfter3s() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No consent is stored yet, so setup alone shows the privacy dialog.
        List<String> texts = Screen.texts(Screen.dialog().getWindow().getDecorView());
        assertTrue(texts.contains("温馨提示") && texts.contains("退出") && texts.contains("同意并继续"));

        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertTrue(MMKVUtils.get().getBoolean("ShowPrivacyPolicyClause", false));
        assertTrue(JPushInterface.isInitialised());
        // 2900 ms starts nothing, while the next 100 ms, reaching 3000 ms, starts the guide: the
        // delay is exactly 3 s.
        Screen.idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Screen.idleFor(100);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitStoresRefusalClosesTheAppAndAsksAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View exit = Screen.dialog().findViewById(R.id.tv_ui_cancel);
        // System.exit would end the test JVM; this manager turns the exit into a SecurityException
        // the test can catch, allows every other permission so the test keeps running, and the
        // previous one comes back in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            // The exception thrown from checkExit leaves performClick, so what is checked next is
            // what the handler did before calling exit.
            assertThrows(SecurityException.class, exit::performClick);
        } finally {
            System.setSecurityManager(previous);
        }
        // The default passed is true, so false here proves the refusal was written.
        assertFalse(MMKVUtils.get().getBoolean("ShowPrivacyPolicyClause", true));
        assertTrue(splash.isFinishing());
        assertFalse(JPushInterface.isInitialised());

        // After a refusal, a new splash asks again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(Screen.dialog().findViewById(R.id.tv_ui_confirm));
    }

    @Test
    public void storedMemberOpensLoginAndStoredTokenOpensHome() {
        // Consent stored, so no dialog; a member id without a token routes to the login tab.
        MMKVUtils.get().setBoolean("ShowPrivacyPolicyClause", true);
        MMKVUtils.get().setInt("MemberId", 10001);
        Intent next = route();
        assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginFragment.class, next.getSerializableExtra("fragmentClass"));

        // Adding a token routes home instead, so the token wins over the member id.
        MMKVUtils.get().setString("LoginToken", "token");
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
    }

    private static Intent route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(Screen.dialog());
        // Idles the full 3 s splash delay before reading the started intent.
        Screen.idleFor(3000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void guidePagesWithIndicatorAndOpensRegisterOrLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager2 pager = guide.findViewById(R.id.vp_guide_pager);
        ViewGroup indicator = guide.findViewById(R.id.cv_guide_indicator);
        View start = guide.findViewById(R.id.tv_start_nurse);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, indicator.getChildCount());
        // The first dot's drawable state on page 0 stands for the selected look; the same
        // ConstantState instance later marks the selected dot.
        Drawable.ConstantState selected = indicator.getChildAt(0).getBackground().getConstantState();
        // The start button stays hidden until the last page.
        assertEquals(View.INVISIBLE, start.getVisibility());

        pager.setCurrentItem(2);
        // The 1000 ms idle lets the page change and its callbacks finish.
        Screen.idleFor(1000);
        assertSame(selected, indicator.getChildAt(2).getBackground().getConstantState());
        assertNotSame(selected, indicator.getChildAt(0).getBackground().getConstantState());
        assertEquals(View.VISIBLE, start.getVisibility());
        // Showing the button starts an animation on it.
        assertNotNull(start.getAnimation());
        pager.setCurrentItem(1);
        Screen.idleFor(1000);
        assertEquals(View.INVISIBLE, start.getVisibility());

        assertOpens(guide, R.id.tv_register, RegisterFragment.class);
        assertOpens(guide, R.id.tv_login, LoginFragment.class);
        // On the last page, the start button also opens the register tab.
        assertOpens(guide, R.id.tv_start_nurse, RegisterFragment.class);
    }

    private static void assertOpens(Activity activity, int buttonId, Class<?> tab) {
        activity.findViewById(buttonId).performClick();
        // Reading the next started intent consumes it, so each call sees only its own click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tab, next.getSerializableExtra("fragmentClass"));
    }
}
