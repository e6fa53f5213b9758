/*
 * Robolectric tests that drive MainActivity on the state TestDevice.setUp prepares. They cover the
 * starting list in name order, search, the two-step sort dialog, select-all, showing system apps,
 * pull-to-refresh, and the chain of back presses that ends in ExitDialog. They also cover cache
 * cleaning at most once a day and AppComparator's six orders. The helpers click views by id and
 * then call TestDevice.idle, so posted work finishes before any assertion. Each test starts its
 * own activity.
 */
package com.lambda.app_sharer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lambda.ExitDialog;
import com.lambda.app_sharer.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * The expected row titles for the default order, name ascending.
     */
    private static final List<String> BY_NAME = Arrays.asList("Alpha Notes 1.0", "App Sharer 1.0", "Mail Box 2.1", "Zeta Game 3.0");
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
    }

    /**
     * Idling after the click lets menu changes and list reloads finish before anything is checked.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        TestDevice.idle();
    }

    /**
     * The overflow button opens the toolbar menu; the item is then clicked by its id.
     */
    private void openToolbarMenu(int item) {
        click(R.id.overflow_menu);
        click(item);
    }

    private SearchView searchView() {
        // The search view is taken from the options menu that Robolectric recorded for the
        // activity.
        return (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an item of the open sort dialog and presses OK. */
    private void choose(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // performItemClick takes a row view, a position and an id. Passing null for the view works
        // as long as the item listener reads only the position, as ChoiceDialogBuilder's does.
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, index, index);
        // button1 is the positive button's id in both AlertDialog and BuilderDialog.
        dialog.findViewById(android.R.id.button1).performClick();
        TestDevice.idle();
    }

    @Test
    public void startListsUserAppsByName() {
        activity = TestDevice.startMain();
        assertEquals(BY_NAME, TestDevice.titles(activity));
        assertEquals("App Sharer", TestDevice.title(activity));
        // In name order, index 3 is Zeta Game, the row expected to show the attachment icon.
        View obbRow = TestDevice.rows(activity).get(3);
        assertEquals(View.VISIBLE, obbRow.findViewById(R.id.imageView_attachment).getVisibility());
        assertEquals(View.GONE, TestDevice.rows(activity).get(0).findViewById(R.id.imageView_attachment).getVisibility());
    }

    @Test
    public void searchFiltersByPartOfTitleIgnoringCaseInTheChosenOrder() {
        activity = TestDevice.startMain();
        // The sort item opens two dialogs in turn. Here choose(0) picks name and choose(1) picks
        // descending, which gives the reversed name order checked below.
        openToolbarMenu(R.id.sort_group);
        choose(0);
        choose(1);
        // The query "E", matched ignoring case, drops only Mail Box 2.1, and the other three keep
        // the name-descending order.
        searchView().setQuery("E", false);
        assertEquals(Arrays.asList("Zeta Game 3.0", "App Sharer 1.0", "Alpha Notes 1.0"), TestDevice.titles(activity));
        // Clearing the query brings all four rows back, still in the chosen order.
        searchView().setQuery("", false);
        List<String> byNameDescending = new ArrayList<>(BY_NAME);
        Collections.reverse(byNameDescending);
        assertEquals(byNameDescending, TestDevice.titles(activity));
    }

    @Test
    public void sortDialogsReorderAndStoreTheChoice() {
        activity = TestDevice.startMain();
        openToolbarMenu(R.id.sort_group);
        choose(1);
        choose(1);
        // choose(1) twice means date, then descending. In this order Alpha Notes is newest and App
        // Sharer is oldest.
        List<String> byDateDescending = Arrays.asList("Alpha Notes 1.0", "Zeta Game 3.0", "Mail Box 2.1", "App Sharer 1.0");
        assertEquals(byDateDescending, TestDevice.titles(activity));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sortPref_apps", 0));
        // A reload must keep the stored order.
        TestDevice.appsFragment(activity).reloadApps();
        assertEquals(byDateDescending, TestDevice.titles(activity));
    }

    @Test
    public void selectAllTicksEveryShownRowThenClears() {
        activity = TestDevice.startMain();
        View shareMenu = activity.findViewById(R.id.button_share);
        // The share menu stays hidden until at least one row is checked.
        assertEquals(View.GONE, shareMenu.getVisibility());
        openToolbarMenu(R.id.checkbox_group);
        assertEquals(Arrays.asList(true, true, true, true), TestDevice.checks(activity));
        // While rows are checked, the title shows the count between spaces followed by the
        // selected string. Once nothing is checked it returns to the app name.
        assertEquals(" 4 " + activity.getString(R.string.selected), TestDevice.title(activity).toString());
        assertEquals(View.VISIBLE, shareMenu.getVisibility());
        openToolbarMenu(R.id.checkbox_group);
        assertEquals(Arrays.asList(false, false, false, false), TestDevice.checks(activity));
        assertEquals("App Sharer", TestDevice.title(activity));
        assertEquals(View.GONE, shareMenu.getVisibility());
    }

    @Test
    public void showSystemAppsFlipsPreferenceLabelAndList() {
        activity = TestDevice.startMain();
        openToolbarMenu(R.id.show_group);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showSystemApps", false));
        assertEquals(activity.getString(R.string.hideSystemAppsMenuItem), ((TextView) activity.findViewById(R.id.show_system)).getText());
        // System Clock 9 is listed only while system apps are shown; the last assertion checks it
        // is gone again.
        assertTrue(TestDevice.titles(activity).contains("System Clock 9"));
        openToolbarMenu(R.id.show_group);
        assertEquals(activity.getString(R.string.showSystemApps), ((TextView) activity.findViewById(R.id.show_system)).getText());
        assertEquals(BY_NAME, TestDevice.titles(activity));
    }

    @Test
    public void pullDownReloadsTheList() throws Exception {
        activity = TestDevice.startMain();
        TestDevice.install("com.example.beta", "Beta Maps", "5", 5, TestDevice.JAN_2026, false);
        View swipe = activity.findViewById(R.id.swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // A down at y 10 and a move to y 400, 100 ms later, make a pull long enough to refresh.
        // Beta Maps was installed after start, so it can only appear through a reload.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertTrue(TestDevice.titles(activity).contains("Beta Maps 5"));
    }

    @Test
    public void backUnwindsOneStepAPressThenAsksToExit() {
        activity = TestDevice.startMain();
        View toolbarMenu = activity.findViewById(R.id.close_toolbar_menu);
        // The menu key passes through MainActivity to the page, which opens the toolbar menu.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(toolbarMenu.isShown());
        // Each back press undoes one step, in this order: the open menu, the search query, the
        // expanded search view, the selection. Only after that does back start the exit dialog.
        activity.onBackPressed();
        assertFalse(toolbarMenu.isShown());

        searchView().setIconified(false);
        searchView().setQuery("zeta", false);
        // The first press clears the query but leaves search open; the next press collapses it.
        activity.onBackPressed();
        assertEquals("", searchView().getQuery().toString());
        assertFalse(searchView().isIconified());
        activity.onBackPressed();
        assertTrue(searchView().isIconified());

        TestDevice.rows(activity).get(0).findViewById(R.id.checkBox1).performClick();
        activity.onBackPressed();
        assertEquals(Arrays.asList(false, false, false, false), TestDevice.checks(activity));
        assertEquals("App Sharer", TestDevice.title(activity));
        // Clearing the selection must not start ExitDialog yet.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExitDialog.class.getName(), exit.getComponent().getClassName());
        // No returns RESULT_CANCELED, and delivering that result must leave the main activity
        // running. Yes returns RESULT_OK, which finishes it.
        assertEquals(Activity.RESULT_CANCELED, answerExit(exit, AlertDialog.BUTTON_NEGATIVE));
        shadowOf(activity).receiveResult(exit, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, answerExit(exit, AlertDialog.BUTTON_POSITIVE));
        shadowOf(activity).receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndMenuKeyReachThePageAfterRecreation() {
        // The activity is set up and then recreated before any key is pressed, so both keys have
        // to reach the page that the recreation restored.
        activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        TestDevice.idle();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.findViewById(R.id.close_toolbar_menu).isShown());
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.close_toolbar_menu).isShown());
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExitDialog.class.getName(), exit.getComponent().getClassName());
    }

    /**
     * Starts ExitDialog from the captured intent and clicks one button of its AlertDialog. It then
     * returns the result code the activity set before finishing.
     */
    private int answerExit(Intent intent, int button) {
        ExitDialog exitDialog = Robolectric.buildActivity(ExitDialog.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestDevice.idle();
        assertTrue(exitDialog.isFinishing());
        return shadowOf(exitDialog).getResultCode();
    }

    @Test
    public void cacheIsCleanedDuringALoadAtMostOnceADay() throws Exception {
        // Two leftovers are placed in the share directory before start, one loose file and one
        // inside a folder. The first load must remove both and keep the directory itself.
        File leftOver = new File(AppSharer.shareDirectory, "old.apk");
        TestDevice.writeFile(leftOver, "old");
        File oldFolder = new File(AppSharer.shareDirectory, "old");
        TestDevice.writeFile(new File(oldFolder, "old.obb"), "old");
        activity = TestDevice.startMain();
        assertFalse(leftOver.exists());
        assertFalse(oldFolder.exists());
        assertTrue(new File(AppSharer.shareDirectory).isDirectory());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A nonzero stored time shows that a clean ran.
        assertNotEquals(0, prefs.getLong("lastCacheCleanedDate", 0));

        // A new file written on the same day survives a reload.
        TestDevice.writeFile(leftOver, "old");
        TestDevice.appsFragment(activity).reloadApps();
        TestDevice.idle();
        assertTrue(leftOver.exists());

        // Moving the stored time one day back makes the next load clean again.
        prefs.edit().putLong("lastCacheCleanedDate", System.currentTimeMillis() - TestDevice.DAY).commit();
        TestDevice.appsFragment(activity).reloadApps();
        TestDevice.idle();
        assertFalse(leftOver.exists());

        TestDevice.writeFile(leftOver, "old");
        // The time is reset to 0 and deleteCacheOnstart is set to false. No clean happens, so that
        // setting gates cleaning as well.
        prefs.edit().putLong("lastCacheCleanedDate", 0).putBoolean("deleteCacheOnstart", false).commit();
        TestDevice.appsFragment(activity).reloadApps();
        TestDevice.idle();
        assertTrue(leftOver.exists());
    }

    @Test
    public void comparatorOrdersByNameDateAndSize() {
        // Alpha has the newest date and the smallest size, Beta the oldest date and the largest
        // size, and Gamma sits in the middle for both. Each of the six orders therefore yields a
        // different sequence, e.g. date ascending gives b, c, a.
        ShareItem a = item("Alpha", 3, 100);
        ShareItem b = item("Beta", 1, 300);
        ShareItem c = item("Gamma", 2, 200);
        // The input order changes from case to case, so a pass cannot come from the input already
        // being in the expected order.
        assertEquals(Arrays.asList(a, b, c), sorted(SortOrder.byNameAsc, c, a, b));
        assertEquals(Arrays.asList(c, b, a), sorted(SortOrder.byNameDsc, a, c, b));
        assertEquals(Arrays.asList(b, c, a), sorted(SortOrder.byDateAsc, a, b, c));
        assertEquals(Arrays.asList(a, c, b), sorted(SortOrder.byDateDsc, b, a, c));
        assertEquals(Arrays.asList(a, c, b), sorted(SortOrder.bySizeAsc, b, c, a));
        assertEquals(Arrays.asList(b, c, a), sorted(SortOrder.bySizeDsc, a, b, c));
    }

    private static ShareItem item(String title, int day, long size) {
        ShareItem item = new ShareItem();
        item.setTitle(title);
        // The date lies day whole days after the epoch, so a larger day means a newer date.
        item.setDate(new Date(day * TestDevice.DAY));
        item.setSize(size);
        return item;
    }

    @SuppressWarnings("unchecked")
    private static List<ShareItem> sorted(SortOrder order, ShareItem... items) {
        List<ShareItem> list = new ArrayList<>(Arrays.asList(items));
        list.sort(new AppComparator(order));
        return list;
    }
}
