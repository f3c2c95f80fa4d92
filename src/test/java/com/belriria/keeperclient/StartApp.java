/*
 * Launches the app for a look at the screen it reaches: builds SplashActivity against a
 * StandInBackend, lets 4 s of delayed posts run, then prints the top activity's name, whether a
 * dialog shows and its visible texts. It also draws that view into target/start.png. Native
 * graphics mode lets savePng draw real pixels.
 */
package com.belriria.keeperclient;

import android.app.Activity;
import android.view.View;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.ui.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the stand-in backend, launches the app from its launcher
 * SplashActivity, prints the screen it reaches and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StandInBackend.start(0);
        // Set before SplashActivity is built, so the app's calls go to this backend.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 4 s of delayed posts covers the 3 s splash delay that StartJobTest pins down.
        Screen.idleFor(4000);
        Activity top = ActivityManager.getInstance().getTopActivity();
        // Screen.top prefers a showing dialog's decor view over the activity's.
        View view = Screen.top(top);
        System.out.println("Screen: " + top.getClass().getSimpleName()
                + (Screen.dialog() != null ? " with a dialog" : ""));
        System.out.println("Texts: " + Screen.texts(view));
        File png = new File("target/start.png");
        Screen.savePng(view, png);
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
