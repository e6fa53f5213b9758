/*
 * Tests the rating prompt, the interstitial ad schedule and the share intent. Prompt state lives
 * in the app's .appirater preferences. launch calls showPromotion again and compares dialog counts
 * to tell whether a new prompt appeared. click presses a button in the newest dialog and returns
 * the activity started next, so the store and mail intents can be inspected.
 */
package com.lambda.app_sharer;

import static com.lambda.app_sharer.TestDevice.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.app.share.ShareAction;
import com.lambda.InterstitialAdManager;
import com.lambda.LambdaFactory;
import com.lambda.app_sharer.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private static final long MINUTE = 60 * 1000L;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        activity = TestDevice.startMain();
        // Mode 0 is private; the file name is the package name followed by .appirater.
        prefs = activity.getSharedPreferences(activity.getPackageName() + ".appirater", 0);
    }

    /** Launches the app's prompt once more; true when a new dialog appeared. */
    private boolean launch() {
        int before = ShadowDialog.getShownDialogs().size();
        LambdaFactory.createCrossPromotion(activity).showPromotion(activity);
        TestDevice.idle();
        // Counts are compared rather than checking the latest dialog, because an earlier prompt
        // stays in the shown list.
        return ShadowDialog.getShownDialogs().size() > before;
    }

    /** The device clock passing: the stored time lies this long in the past. */
    private void ago(String key, long millis) {
        prefs.edit().putLong(key, System.currentTimeMillis() - millis).apply();
    }

    private Intent click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void promptNeedsLaunchesDaysNetworkAndReminderDelay() {
        // Counting the call made in onCreate, this is only the second launch, too few even after
        // three days.
        ago("date_firstlaunch", 3 * DAY);
        assertFalse(launch());
        // A minute short of two days, then a minute over, tests the day threshold.
        ago("date_firstlaunch", 2 * DAY - MINUTE);
        assertFalse(launch());
        ago("date_firstlaunch", 2 * DAY + MINUTE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the prompt is blocked; the original network info is restored
        // before the next launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(launch());
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(launch());

        long before = System.currentTimeMillis();
        // cancel stores the moment it was pressed, which must fall between the times read before
        // and after the click.
        click(R.id.cancel);
        long pressed = prefs.getLong("date_reminder_pressed", 0);
        assertTrue(pressed >= before && pressed <= System.currentTimeMillis());
        assertFalse(launch());
        // The reminder delay is one day, again tested a minute short and a minute over.
        ago("date_reminder_pressed", DAY - MINUTE);
        assertFalse(launch());
        ago("date_reminder_pressed", DAY + MINUTE);
        assertTrue(launch());
    }

    @Test
    public void rateOpensStoreAndDislikeOpensMailThenNoMorePrompts() {
        ago("date_firstlaunch", 3 * DAY);
        // The second launch; the third, below, is the first one that shows the prompt.
        launch();
        assertTrue(launch());
        Intent rate = click(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.lambda.app_sharer"), rate.getData());
        // Once rate is clicked, the stored flag stops any further prompt.
        assertFalse(launch());

        // Removing the flag makes the prompt show again, so the dislike path can be tested.
        prefs.edit().remove("rateclicked").apply();
        assertTrue(launch());
        Intent chooser = click(R.id.dislikedIt_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertFalse(launch());
    }

    @Test
    public void interstitialShowsOnGrowingScheduleAndKeepsSlotWhileLoading() {
        // load starts fetching an ad; each idle lets a pending load finish.
        InterstitialAdManager.load(activity.getApplicationContext());
        List<Integer> shown = new ArrayList<>();
        // Over calls 0 to 20 the ad shows at 0, 3, 8, 13 and 20, gaps of 3, 5, 5 and 7.
        for (int call = 0; call <= 20; call++) {
            TestDevice.idle();
            if (InterstitialAdManager.showIfReady()) {
                shown.add(call);
            }
        }
        assertEquals(Arrays.asList(0, 3, 8, 13, 20), shown);

        // Calls 21 to 26 all fall before the next showing.
        for (int call = 21; call < 27; call++) {
            assertFalse(InterstitialAdManager.showIfReady());
        }
        // This call finds no ad loaded since the last showing. After an idle the next call shows
        // one, so the slot was kept rather than used up.
        assertFalse(InterstitialAdManager.showIfReady());
        TestDevice.idle();
        assertTrue(InterstitialAdManager.showIfReady());
    }

    @Test
    public void shareSendsStoreLinkThroughChooser() {
        // Every text argument is the same string resource; shareWith supplies the chooser title,
        // Share via.
        int text = R.string.share_link;
        new ShareAction(activity, text, text, text, text, text, 0, 0, 0, R.string.shareWith).share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.lambda.app_sharer",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
