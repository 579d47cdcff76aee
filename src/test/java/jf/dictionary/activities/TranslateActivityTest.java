/*
 * Exercises the translate screen against LocalServer: translating in both directions, swapping
 * languages, copying and sharing the result, and the daily limit of five translations. The limit
 * is stored in jf_settings as a day and a count. Each test seeds the day and count before opening
 * the screen, then types, taps Translate and polls until the loading indicator hides. Stopping the
 * server shows that failed requests do not use up a translation.
 */
package jf.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jf.dictionary.R;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    private ActivityController<TranslateActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Starts LocalServer, which answers the screen's translation requests in these tests.
        LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Starts the server again, so a test that stopped it does not leave it down.
        LocalServer.start();
    }

    private void open(String day, int used) {
        // commit() makes the seeded day and count visible before the screen reads them in setup().
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", Context.MODE_PRIVATE).edit()
                .putString("translate_date", day).putInt("translate_daily_count", used).commit();
        controller = Robolectric.buildActivity(TranslateActivity.class).setup();
    }

    private String text(int id) {
        return controller.get().<TextView>findViewById(id).getText().toString();
    }

    /** Types the text, taps Translate and waits for the request to end; returns the result shown. */
    private String translate(String source) throws InterruptedException {
        controller.get().<EditText>findViewById(R.id.source_input).setText(source);
        controller.get().findViewById(R.id.translate_btn).performClick();
        View loading = controller.get().findViewById(R.id.loading_progress);
        // Waits up to 300 × 10 ms, about three seconds, idling the looper so the response reaches
        // the screen; if loading never showed, the result is read at once.
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return text(R.id.translation_result);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Test
    public void translatesMizoThenAfterSwapEnglishCountingDownAndCopiesAndSharesTheResult() throws Exception {
        // No stored day and no uses, so the first translation leaves 4 of 5.
        open("", 0);
        assertEquals("thank you", translate("Ka lawm e"));
        assertTrue(text(R.id.usage_counter).startsWith("4 of 5 "));
        assertEquals("how are you?", translate("I dam em?"));
        assertTrue(text(R.id.usage_counter).startsWith("3 of 5 "));

        controller.get().findViewById(R.id.swap_btn).performClick();
        // Swapping makes English the source language and moves the last result into the input.
        assertEquals("English", text(R.id.source_language_label));
        assertEquals("how are you?", text(R.id.source_input));
        assertEquals("ka lawm e", translate("Thank you"));
        assertTrue(text(R.id.usage_counter).startsWith("2 of 5 "));

        controller.get().findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ka lawm e", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        controller.get().findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        // The share text is the source, a blank line, the result, a blank line and a closing line,
        // sent as EXTRA_TEXT inside a chooser intent.
        assertEquals("Thank you\n\nka lawm e\n\n— Translated by JF Dictionary",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void onlyShownTranslationsCountAndTheSixthOfADayShowsTheLimitDialogUntilTheDayTurns() throws Exception {
        // Today's date with 4 used leaves 1 of 5.
        open(today(), 4);
        assertTrue(text(R.id.usage_counter).startsWith("1 of 5 "));
        LocalServer.stop();
        // With the server down, the result stays empty and the count stays at 1, so only
        // translations that are shown are counted.
        assertEquals("", translate("Chibai"));
        assertTrue(text(R.id.usage_counter).startsWith("1 of 5 "));

        LocalServer.start();
        assertEquals("hello", translate("Chibai"));
        assertTrue(text(R.id.usage_counter).startsWith("0 of 5 "));
        // The sixth try shows the limit dialog and leaves the previous result, "hello", on screen.
        assertEquals("hello", translate("Ka lawm e"));
        assertEquals("Daily Limit Reached",
                ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.tvDialogTitle).getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();
        RuntimeEnvironment.getApplication().getSharedPreferences("jf_settings", Context.MODE_PRIVATE).edit()
                .putString("translate_date", "2000-01-01").commit();
        assertEquals("thank you", translate("Ka lawm e"));
        assertTrue(text(R.id.usage_counter).startsWith("4 of 5 "));
    }
}
