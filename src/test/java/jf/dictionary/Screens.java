/*
 * A JUnit rule that records every activity a test starts through it and, after the test, pauses,
 * stops and destroys each one in start order. It then sets the default night mode back to off.
 * That mode is static, process-wide state and would otherwise carry a theme switch into the next
 * test. waitFor polls a condition while letting the main looper run.
 */
package jf.dictionary;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The screens a test opens: each is ended after the test and the night mode reset, so that a theme
 * switch does not reach the next test.
 */
public class Screens extends ExternalResource {

    /**
     * Every controller created by start, including those reached through open, so that after() can
     * end them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts a screen with the intent as Android would, up to resumed. */
    public <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Starts a screen and runs what it posted to the main looper. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = start(type, intent);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds. Each round sleeps so background threads
        // can progress and then runs what they posted to the main looper. If the condition still
        // fails, the assertion fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
