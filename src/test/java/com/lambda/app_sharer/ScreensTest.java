/*
 * Checks two screens reached from the main activity: the settings screen, where ticking the
 * system-apps option makes the system app appear once the main list resumes, and the help screen,
 * whose back key closes it only when the caller asked for that. Each test starts from the fake
 * device that TestDevice.setUp builds.
 */
package com.lambda.app_sharer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.fonts.CustomTypefaceSpan;
import com.lambda.app_sharer.activities.HelpActivity;
import com.lambda.app_sharer.activities.MainActivity;
import com.lambda.app_sharer.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
    }

    @Test
    public void settingsShowSystemApps() {
        // setup() takes the activity through create, start and resume. The system app installed by
        // TestDevice is not listed by default.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(TestDevice.titles(main.get()).contains("System Clock 9"));
        // The settings entry is reached through the overflow menu, and pressing it only records
        // the started intent, which is then checked.
        main.get().findViewById(R.id.overflow_menu).performClick();
        main.get().findViewById(R.id.settings_group).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBoxPreference show = (CheckBoxPreference) settings.findPreference("showSystemApps");
        assertFalse(show.isChecked());
        // The system-apps option starts unticked and the cache option starts ticked.
        assertTrue(((CheckBoxPreference) settings.findPreference("deleteCacheOnstart")).isChecked());
        Spanned title = (Spanned) show.getTitle();
        // The option's title must carry exactly one custom typeface span.
        assertEquals(1, title.getSpans(0, title.length(), CustomTypefaceSpan.class).length);

        ListView list = settings.getListView();
        // Clicking adapter position 1 must toggle the system-apps box, since the test then expects
        // it ticked.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(show.isChecked());

        // Pausing and resuming the same main activity must rebuild its list with the new setting,
        // after which the system app's row appears.
        main.pause().resume();
        assertTrue(TestDevice.titles(main.get()).contains("System Clock 9"));
    }

    @Test
    public void helpBackClosesOnlyWhenCancelable() {
        MainActivity main = TestDevice.startMain();
        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // Help opened from the menu is marked cancelable through the canCancel extra.
        assertTrue(intent.getBooleanExtra("canCancel", false));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The help text is the first child of the scroll view that fills the content frame.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
        help.onBackPressed();
        assertTrue(help.isFinishing());

        // Without the extra, getBooleanExtra falls back to false, so back must leave the screen
        // open.
        help = Robolectric.buildActivity(HelpActivity.class, new Intent(main, HelpActivity.class)).setup().get();
        help.onBackPressed();
        assertFalse(help.isFinishing());
    }
}
