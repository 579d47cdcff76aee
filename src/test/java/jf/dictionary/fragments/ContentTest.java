/*
 * Robolectric tests open the main activity at given drawer positions and check the fragment placed
 * in the content_main container: the about page with its version text and ad banner, the Chanchin
 * list sized by its header array, and the report form's validation and mail intent. A separate
 * test starts the changelog activity directly and checks its list against the changelog_entries
 * array. All activities come from the Screens rule, and the content helper reads the fragment's
 * view, so it must run only after the activity is set up.
 */
package jf.dictionary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.activities.JFactivity;
import jf.dictionary.activities.JFchangeLog;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Being a JUnit rule, its setup and teardown wrap every test, and every activity in these
     * tests is obtained through it.
     */
    @Rule
    public final Screens screens = new Screens();

    /** The main activity showing the drawer entry at this position. */
    private JFactivity section(int position) {
        // The position is passed as the DRAWER_POSITION int extra of the launch intent, and the
        // tests rely on the activity reading it to pick the fragment.
        return screens.open(JFactivity.class, new Intent().putExtra("DRAWER_POSITION", position));
    }

    private static View content(JFactivity activity) {
        // requireView throws IllegalStateException when the fragment has no view yet, so a test
        // fails here instead of with a null later.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main).requireView();
    }

    @Test
    public void aboutAndChanchinShowTheirTextsAndABanner() {
        JFactivity about = section(10);
        View view = content(about);
        assertEquals("JF Dictionary v10.0", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        // Only child 0 of the ad container is checked, so the banner must be its first child.
        assertTrue(((ViewGroup) view.findViewById(R.id.adContainerView)).getChildAt(0) instanceof AdView);
        assertEquals(about.getString(R.string.about), about.getTitle().toString());

        JFactivity chanchin = section(7);
        RecyclerView sections = content(chanchin).findViewById(R.id.recyclerView);
        // One adapter item per entry of chanchin_header_array: an array of 12 strings means 12
        // rows.
        assertEquals(chanchin.getResources().getStringArray(R.array.chanchin_header_array).length,
                sections.getAdapter().getItemCount());
        assertEquals("JF Chanchin", chanchin.getTitle().toString());
    }

    @Test
    public void reportNeedsSubjectAndMessageThenMailsThemWithDeviceInfo() {
        // Validation runs in order: a missing subject is reported first, and the message is
        // checked only once the subject is filled.
        View report = content(section(8));
        TextInputLayout subject = report.findViewById(R.id.wrapperSubject);
        TextInputLayout message = report.findViewById(R.id.wrapperFeeds);
        report.findViewById(R.id.btnSendFeed).performClick();
        assertEquals("Please enter subject.", subject.getError().toString());

        ((EditText) report.findViewById(R.id.editS)).setText("Typo");
        // Setting the subject text alone, with no further click, must already turn the subject
        // error off.
        assertFalse(subject.isErrorEnabled());
        report.findViewById(R.id.btnSendFeed).performClick();
        assertEquals("Please enter your message.", message.getError().toString());

        ((EditText) report.findViewById(R.id.editMsg)).setText("zebra has a typo");
        report.findViewById(R.id.btnSendFeed).performClick();
        // With both fields filled the click starts an activity, which the application shadow
        // records; here it is a chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual mail intent travels inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // SENDTO with a mailto URI puts the recipient in the URI's scheme-specific part rather
        // than in an extra.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Typo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the message, a newline, a dashed line and a debug-info section; only this
        // prefix is fixed, and the device details after it are not compared.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("zebra has a typo\n----------\n Debug info:"));
    }

    @Test
    public void changeLogListsVersionsAndTheirChanges() {
        // The changelog activity is started directly with a null intent, not through the drawer.
        ActivityController<JFchangeLog> controller = screens.start(JFchangeLog.class, null);
        RecyclerView list = controller.get().findViewById(R.id.changelog_recycler);
        // RecyclerView creates view holders only during layout, so measuring and laying it out on
        // an 800 by 4000 area is needed before rows 0 and 1 can be fetched below.
        list.measure(0, 0);
        list.layout(0, 0, 800, 4000);
        assertEquals(controller.get().getResources().getStringArray(R.array.changelog_entries).length,
                list.getAdapter().getItemCount());
        // Row 0 shows a version header and row 1 a change line, each read from its own TextView
        // id.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Version 4.3", ((TextView) first.findViewById(R.id.changelog_version_text)).getText().toString());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Leaderboards for every game: weekly, monthly and all time.",
                ((TextView) second.findViewById(R.id.changelog_text)).getText().toString());
    }
}
