/*
 * Drives the share flow on the main list. Rows are ticked, the floating share menu is opened, and
 * one of its buttons is pressed. The test then checks the chooser intent that comes out and the
 * files it points at. The background copy runs inline (set up by TestDevice), so idling the main
 * looper after the press is enough to see the result. Each test checks that the APK copies land in
 * AppSharer.shareDirectory with the expected names and the same bytes as the installed files.
 */
package com.lambda.app_sharer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;
import com.lambda.app_sharer.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * List positions of the rows used here. Position 1 is not used by these tests.
     */
    private static final int ALPHA = 0, MAIL = 2, ZETA = 3;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        activity = TestDevice.startMain();
    }

    /** Ticks a row by clicking it. */
    private void tick(int position) {
        ListView list = activity.findViewById(R.id.listview);
        // The laid-out row view is passed so the click reaches the list's item-click handling just
        // as a tap would.
        list.performItemClick(TestDevice.rows(activity).get(position), position, position);
    }

    /** Opens the share menu and presses one of its buttons; returns the intent the chooser offers. */
    private Intent share(int button) {
        FloatingActionMenu menu = activity.findViewById(R.id.button_share);
        // The menu is only visible while some row is ticked.
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getMenuIconView().performClick();
        // The menu's open state, b(), turns true only after its icon toggle animation ends, so
        // icon() has to advance the clock first.
        assertEquals(R.drawable.ic_close_white_24dp, icon(menu));
        assertTrue(menu.b());
        assertEquals(View.VISIBLE, activity.findViewById(button).getVisibility());
        activity.findViewById(button).performClick();
        // Runs the posted results of the share task before the chooser is read.
        TestDevice.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The title returning to the app name and the menu hiding show that the selection was
        // cleared after sharing.
        assertEquals("App Sharer", TestDevice.title(activity));
        assertEquals(View.GONE, menu.getVisibility());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Lets the icon toggle run; returns the menu icon's drawable resource. */
    private static int icon(FloatingActionMenu menu) {
        // Advances the main looper clock by 300 ms, so the animations driven by that clock can run
        // to their end before the icon is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(menu.getMenuIconView().getDrawable()).getCreatedFromResId();
    }

    /**
     * A single send carries one Uri in EXTRA_STREAM, while a multiple send carries a list; both
     * are returned as a list so the tests read them alike.
     */
    private static List<Uri> streams(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return Arrays.asList((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        return new ArrayList<>(intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private static void assertCopy(Uri copy, File expectedName, File source) throws Exception {
        // The copy's path must match the expected name in the share folder, and its bytes must
        // match the source. The APKs differ in content, so a copy of the wrong app fails.
        assertEquals(expectedName.getPath(), copy.getPath());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(copy.getPath()).toPath()));
    }

    @Test
    public void shareApksCopiesEachApkAndOffersThemToShareApps() throws Exception {
        tick(ALPHA);
        // Clicking the row's check box directly also ticks it, so the title counts two: " 2 "
        // followed by the selected string.
        TestDevice.rows(activity).get(MAIL).findViewById(R.id.checkBox1).performClick();
        assertEquals(" 2 " + activity.getString(R.string.selected), TestDevice.title(activity).toString());
        Intent sent = share(R.id.sharebutton);
        // A progress dialog must have been shown while the copy ran.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The send is pinned to the mail package, the only activity TestDevice registers for these
        // intents.
        assertEquals(TestDevice.SHARE_TARGET, sent.getPackage());
        List<Uri> files = streams(sent);
        // Copies are named label_versionName_package.apk, for example "Alpha
        // Notes_1.0_com.example.alpha.apk".
        assertCopy(files.get(0), new File(AppSharer.shareDirectory, "Alpha Notes_1.0_com.example.alpha.apk"), TestDevice.apk("com.example.alpha"));
        assertCopy(files.get(1), new File(AppSharer.shareDirectory, "Mail Box_2.1_com.example.mail.apk"), TestDevice.apk("com.example.mail"));
        assertEquals(2, files.size());
        // After the share, all four rows are unticked.
        assertEquals(Arrays.asList(false, false, false, false), TestDevice.checks(activity));
    }

    @Test
    public void shareLinksSendsStoreLinksAsText() {
        tick(ALPHA);
        tick(ZETA);
        Intent sent = share(R.id.sharelink);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The subject joins the ticked apps' labels with commas, in row order.
        assertEquals("Alpha Notes,Zeta Game", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.example.alpha"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.example.game"));

        // Ticking again after the share must show the menu closed with its share icon, so the
        // share left the menu closed.
        tick(ALPHA);
        FloatingActionMenu menu = activity.findViewById(R.id.button_share);
        assertEquals(R.drawable.ic_share_white_24dp, icon(menu));
        assertFalse(menu.b());
    }

    @Test
    public void shareWithExpansionAddsObbFilesAndShowsOnlyForAppsWithThem() throws Exception {
        tick(ALPHA);
        FloatingActionMenu menu = activity.findViewById(R.id.button_share);
        menu.getMenuIconView().performClick();
        // With only Alpha ticked (it has no OBB file), the expansion button stays GONE even while
        // the menu is open.
        assertEquals(View.GONE, activity.findViewById(R.id.shareWithExtension).getVisibility());
        menu.getMenuIconView().performClick();
        assertEquals(R.drawable.ic_share_white_24dp, icon(menu));
        assertFalse(menu.b());
        // Unticks Alpha so that only Zeta is shared next.
        tick(ALPHA);

        tick(ZETA);
        List<Uri> files = streams(share(R.id.shareWithExtension));
        assertCopy(files.get(0), new File(AppSharer.shareDirectory, "Zeta Game_3.0_com.example.game.apk"), TestDevice.apk(TestDevice.OBB_APP));
        // Named main.<versionCode>.<package>.obb, which gives main.3.com.example.game.obb; this is
        // the file that TestDevice.setUp writes.
        String obb = "main.3." + TestDevice.OBB_APP + ".obb";
        assertCopy(files.get(1), new File(AppSharer.shareDirectory, obb),
                new File(TestDevice.storage, "Android/obb/" + TestDevice.OBB_APP + "/" + obb));
        assertEquals(2, files.size());
    }

    @Test
    public void appWhoseApkIsMissingIsLeftOut() throws Exception {
        // With Alpha's APK gone, only Mail is copied, and a single file goes out as ACTION_SEND.
        assertTrue(TestDevice.apk("com.example.alpha").delete());
        tick(ALPHA);
        tick(MAIL);
        Intent sent = share(R.id.sharebutton);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertCopy(streams(sent).get(0), new File(AppSharer.shareDirectory, "Mail Box_2.1_com.example.mail.apk"), TestDevice.apk("com.example.mail"));
    }
}
