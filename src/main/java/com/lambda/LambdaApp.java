/*
 * Sets up process-wide services when the application starts. onCreate runs third-party SDK setup,
 * lifts the file URI exposure check on newer Android, configures the global and app trackers,
 * loads two fonts into static fields and calls InterstitialAdManager.load. getTracker creates
 * trackers lazily and caches one per TrackerType, so later callers reuse the same instances.
 */
package com.lambda;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Build;
import android.os.StrictMode;

import com.appbrain.d_2;
import com.a.a.a_2;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;
import com.lambda.app_sharer.R;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Method;
import java.util.HashMap;

public class LambdaApp extends Application {

    public static Typeface extraBoldFont;
    private static Typeface lightFont;

    /**
     * Returns Typeface.DEFAULT until onCreate has loaded the light font, so callers never get
     * null.
     */
    public static Typeface getLightFont() {
        if (lightFont != null) {
            return lightFont;
        } else {
            return Typeface.DEFAULT;
        }
    }

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    HashMap<TrackerType, h> trackers = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same type cannot both create and store a
     * tracker. Each type is built once, from a string resource for APP_TRACKER and from an XML
     * resource otherwise, and later calls return the cached instance.
     */
    public synchronized h getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {

            d analytics = d.a(this);
            analytics.f().a(0);
            h tracker;
            if (trackerType == TrackerType.APP_TRACKER) {
                tracker = analytics.a(getString(R.string.app_tracker));
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.a(R.xml.global_tracker);
            } else {
                tracker = analytics.a(R.xml.ecommerce_tracker);
            }

            tracker.c(true);
            trackers.put(trackerType, tracker);
        }
        return trackers.get(trackerType);
    }

    public void configureGlobalTracker() {
        getTracker(TrackerType.GLOBAL_TRACKER).b(true);
        // This second getTracker call returns the cached tracker created by the line above.
        getTracker(TrackerType.GLOBAL_TRACKER)
                .a(new e.a()
                        .a(getString(R.string.app_name))
                        .a());
    }

    public void configureAppTracker() {
        getTracker(TrackerType.APP_TRACKER).b(true);
        getTracker(TrackerType.APP_TRACKER)
                .a(new e.a()
                        .a(getString(R.string.app_name))
                        .a());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new a_2());
        try {
            com.google.android.gms.ads.h.a(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        } catch (Exception e) {
            a_2.a(e);
        }

        // Allow file:// URIs to be shared on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Looked up by reflection because the method is not in the public SDK; any failure
                // is logged and startup continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                a_2.a(e);
            }
        }

        d_2.b(getApplicationContext());
        configureGlobalTracker();
        configureAppTracker();

        // createFromAsset throws if the asset cannot be read, and nothing in onCreate catches
        // that.
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");

        InterstitialAdManager.load(getApplicationContext());

        loadExtraBoldFont();
    }

    private void loadExtraBoldFont() {
        // extraBoldFont has no fallback getter, so it stays null for any code that reads it before
        // onCreate reaches this call.
        extraBoldFont = Typeface.createFromAsset(getAssets(),  "fonts/canaro_extra_bold.otf");
    }
}
