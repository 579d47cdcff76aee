/*
 * Exercises both home-screen widgets under Robolectric. Each test places a widget through the
 * shadow AppWidgetManager, clicks one of its views, and checks which activity that click starts.
 * The typed-word test then builds that screen, submits blank input and expects a toast, then
 * submits padded input and expects JFactivity to start with the trimmed word. The voice test
 * expects the screen to start speech recognition as soon as it is set up, feeds back a list of
 * results, and expects the first entry to be looked up. started() consumes the application's queue
 * of started intents, so the order of calls decides which intent each check sees.
 */
package jf.dictionary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jf.dictionary.R;
import jf.dictionary.activities.JFactivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Each call removes and returns the oldest not-yet-taken intent from the shadow application's
     * started-activity queue, so two calls check two different starts.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Places a widget of the provider and taps the view with the given id on it. */
    private static Intent tap(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int target) {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(provider, layout);
        View widget = shadowOf(manager).getViewFor(id);
        widget.findViewById(target).performClick();
        Intent intent = started();
        // The intent the click starts must carry the id of the widget that was tapped; -1 is only
        // the default that comes back when the extra is absent.
        assertEquals(id, intent.getIntExtra("appWidgetId", -1));
        // The flag is tested with a bitwise AND, so other flags may be set alongside NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private static void assertLooksUp(String word) {
        Intent home = started();
        assertEquals(JFactivity.class.getName(), home.getComponent().getClassName());
        assertEquals(word, home.getStringExtra(JFactivity.EXTRA_WORD));
    }

    @Test
    public void typedWidgetOpensItsScreenWhichLooksUpTheTypedWord() {
        Intent open = tap(JFWidgetProvider.class, R.layout.widget_word_lookup, R.id.widget_search_icon);
        assertEquals(JFWidgetConfigureActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<JFWidgetConfigureActivity> screen = Robolectric.buildActivity(JFWidgetConfigureActivity.class, open).setup();
        EditText input = screen.get().findViewById(R.id.widget_word_input);
        // Whitespace-only input must be refused with this toast and must start nothing; otherwise
        // the next started() in assertLooksUp would receive that stray intent and fail on its
        // word.
        input.setText("   ");
        screen.get().findViewById(R.id.widget_ok_button).performClick();
        assertEquals("Eng thu nge i zawn duh?", ShadowToast.getTextOfLatestToast());

        // Padding is expected to be stripped, so " happy " must arrive at JFactivity as "happy".
        input.setText(" happy ");
        screen.get().findViewById(R.id.widget_ok_button).performClick();
        assertLooksUp("happy");
        assertTrue(screen.get().isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down before the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void voiceWidgetListensAndLooksUpTheFirstWordHeard() {
        Intent open = tap(JFTTSWidgetProvider.class, R.layout.widget_tts, R.id.tts_widget_mic);
        assertEquals(JFTTSWidgetActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<JFTTSWidgetActivity> screen = Robolectric.buildActivity(JFTTSWidgetActivity.class, open).setup();
        // setup() alone must launch the recognizer; this intent is taken here so that
        // receiveResult below answers that exact request.
        Intent listen = started();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", listen.getAction());
        ArrayList<String> heard = new ArrayList<>(java.util.List.of("zebra", "zebras"));
        // Two candidates come back as the recognizer's result; only the first, "zebra", may be
        // looked up.
        shadowOf(screen.get()).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", heard));
        assertLooksUp("zebra");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
