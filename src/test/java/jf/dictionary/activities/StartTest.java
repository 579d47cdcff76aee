/*
 * Checks the launch routing done by JFfirstLoad. On the first start, or when the stored version
 * code differs from the app's, it writes the version code and defaults and sends the user to the
 * splash screen; otherwise it goes straight to home. The Screens rule starts each activity, and
 * each next-started intent is passed to the following screen, so the test walks through splash,
 * home and a second launch in the order a user would.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.adapter.JFdb;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final Screens screens = new Screens();

    private Intent startFromLauncher() {
        // The package's launcher intent makes JFfirstLoad start as it would from the launcher; the
        // helper returns the intent it starts next.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jf.dictionary");
        screens.start(JFfirstLoad.class, launch);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsSplashWhoseOkOpensHomeAndNextStartGoesStraightHome() {
        Intent next = startFromLauncher();
        assertEquals(JFsplash.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        // The first start writes version code "25" and a default font size of 22, and leaves the
        // dictionary database with entries.
        assertEquals("25", prefs.getString("jf_version_code", null));
        assertEquals(22, prefs.getInt("font_size", 0));
        assertNotNull(JFdb.getInstance(RuntimeEnvironment.getApplication()).getRandomEntry());

        ActivityController<JFsplash> splash = screens.start(JFsplash.class, next);
        splash.get().findViewById(R.id.button).performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JFactivity.class.getName(), home.getComponent().getClassName());

        ActivityController<JFactivity> main = screens.start(JFactivity.class, home);
        ShadowLooper.idleMainLooper();
        // Idling lets the home screen attach its main content fragment.
        assertNotNull(main.get().getSupportFragmentManager().findFragmentById(R.id.content_main));

        // The version code now matches, so a second launch skips the splash.
        assertEquals(JFactivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void versionChangeShowsSplashAgainAndKeepsTheSettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", Context.MODE_PRIVATE).edit()
                .putString("jf_version_code", "24").putInt("font_size", 30).apply();

        assertEquals(JFsplash.class.getName(), startFromLauncher().getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        assertEquals("25", prefs.getString("jf_version_code", null));
        assertEquals(30, prefs.getInt("font_size", 0));
    }
}
