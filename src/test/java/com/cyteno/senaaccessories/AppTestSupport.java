package com.cyteno.senaaccessories;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.WdsUnits;
import standin.WebServer;

/**
 * What the tests share: the phone's Wi-Fi on this machine, the stand-ins on loopback, the app
 * started as a phone would, and waiting for the app's background work in real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected WdsUnits units;
    protected WebServer web;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @After
    public void stopStandIns() {
        if (units != null) {
            units.close();
        }
        if (web != null) {
            web.close();
        }
    }

    protected static SharedPreferences preferences() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), 0);
    }

    /** Saves "terms accepted, don't show again", as an earlier start would have. */
    protected static void acceptTermsBefore() {
        preferences().edit().putBoolean(MainActivity.KEY_SHOW_TERMS_AND_CONDITIONS_ON_START_UP, false)
                .putBoolean(MainActivity.KEY_TERMS_AND_CONDITIONS_ACCEPTED, true).commit();
    }

    /** Starts the WDS unit stand-in with these units (its config format). */
    protected void startUnits(String config) throws java.io.IOException {
        units = WdsUnits.start(config);
    }

    /** Joins Wi-Fi network "Home" on loopback and starts MainActivity as a phone would. */
    protected MainActivity startApp() {
        Phone.joinWifi("Home");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper in steps until the condition holds, letting real threads work between. */
    protected static void runUntil(String what, BooleanSupplier condition) {
        runUntil(what, 20, condition);
    }

    protected static void runUntil(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dialog on screen, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
