/*
 * Builds a fake device for the tests. It installs four packages whose APKs are real zip files,
 * writes one OBB file, and registers one share activity. It also points AppSharer.shareDirectory
 * and ExpansionLoader.obbDir into Robolectric's external storage. setUp must run before startMain,
 * because the main list reads the installed packages when it loads. The helpers idle the main
 * looper and lay out the list, so the tests can read each row's title and check box.
 */
package com.lambda.app_sharer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lambda.app_sharer.activities.MainActivity;
import com.lambda.app_sharer.apps.AppsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the device's part: installed apps with APK files, a share target, storage folders. Then
 * starts the app as a launcher does.
 */
public class TestDevice {
    /**
     * Also installed as an app, so the share target is itself a listed package.
     */
    public static final String SHARE_TARGET = "com.example.mail";
    public static final String OBB_APP = "com.example.game";
    public static final String SYSTEM_APP = "com.example.clock";
    /**
     * One day in milliseconds, used to space the install times apart.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;
    /** 1 January 2026, 12:00 UTC. */
    public static final long JAN_2026 = 1767268800000L;
    /**
     * Robolectric's external storage folder, set again on every setUp.
     */
    public static File storage;

    public static void setUp() throws Exception {
        // Background tasks run at once, so a test sees their results after idling the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // External storage must read as mounted for the app to use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        // Stored with a trailing slash; the tests build their expected paths with new File, which
        // drops that slash.
        AppSharer.shareDirectory = new File(storage, "AppSharer").getPath() + "/";
        ExpansionLoader.obbDir = new File(storage, "Android/obb").getPath();
        // Install times are spaced by day: Mail at +10, Zeta at +20, Alpha at +30 and Clock at
        // +40. Only Clock is flagged as a system app, so it stays hidden until the system-apps
        // setting is on.
        install("com.example.alpha", "Alpha Notes", "1.0", 1, JAN_2026 + 30 * DAY, false);
        install(SHARE_TARGET, "Mail Box", "2.1", 21, JAN_2026 + 10 * DAY, false);
        install(OBB_APP, "Zeta Game", "3.0", 3, JAN_2026 + 20 * DAY, false);
        install(SYSTEM_APP, "System Clock", "9", 9, JAN_2026 + 40 * DAY, true);
        // The OBB's name uses Zeta's versionCode 3 and lies under obbDir/<package>/.
        writeFile(new File(storage, "Android/obb/" + OBB_APP + "/main.3." + OBB_APP + ".obb"), "obb data");

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A single activity accepts ACTION_SEND and ACTION_SEND_MULTIPLE for the APK, zip, mixed
        // and text types, so the chooser has a target for both files and links.
        ComponentName target = new ComponentName(SHARE_TARGET, SHARE_TARGET + ".ShareActivity");
        pm.addActivityIfNotPresent(target);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            IntentFilter filter = new IntentFilter(action);
            for (String type : new String[]{"x-mixmedia/*", "application/zip",
                    "application/vnd.android.package-archive", "application/apk", "text/plain"}) {
                filter.addDataType(type);
            }
            pm.addIntentFilterForActivity(target, filter);
        }
    }

    /** Installs an app whose APK is a real file, first installed at the given time. */
    public static File install(String packageName, String label, String version, int code, long installTime,
                               boolean system) throws IOException {
        File apk = apk(packageName);
        apk.getParentFile().mkdirs();
        // Each APK is a zip whose one entry holds the package name, so the APKs' bytes differ from
        // one another.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(packageName.getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.versionCode = code;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the real file, so code that reads them finds an APK that it
        // can copy.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Where an installed app's APK file lies. */
    public static File apk(String packageName) {
        // Kept beside the storage folder, under <storage parent>/app/<package>/base.apk, so the
        // APKs are not inside the folders that the app scans or writes.
        return new File(storage.getParentFile(), "app/" + packageName + "/base.apk");
    }

    public static void writeFile(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /** Starts MainActivity from the manifest and lets the list load. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the posted list load finish before the activity is returned.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AppsFragment appsFragment(MainActivity activity) {
        // Looks up the fragment by FragmentPagerAdapter's tag form, android:switcher:<pager
        // id>:<position>, so this is the pager's first page.
        return (AppsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    /** The rows the list shows, laid out. */
    public static List<View> rows(MainActivity activity) {
        // Pending adapter updates land before the list is measured.
        idle();
        ListView list = activity.findViewById(R.id.listview);
        // Tall enough for every row to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 5000);
        List<View> rows = new ArrayList<>();
        // Only rows laid out as children are returned, so any row beyond the 5000 pixel height
        // would be missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static CharSequence title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.main_activity_toolBar)).getTitle();
    }

    /** Whether each row's check box is ticked. */
    public static List<Boolean> checks(MainActivity activity) {
        List<Boolean> checks = new ArrayList<>();
        for (View row : rows(activity)) {
            checks.add(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
        }
        return checks;
    }

    /** The name and version line of each row. */
    public static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            titles.add(((TextView) row.findViewById(R.id.textView_appname)).getText().toString());
        }
        return titles;
    }
}
