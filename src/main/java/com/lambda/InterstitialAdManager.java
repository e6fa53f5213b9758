/*
 * Keeps one process-wide ad object and a set of static counters. load resets every counter,
 * creates the object, sets its unit id from resources, attaches a listener that re-issues the same
 * request, and issues the first request. showIfReady is then called once per opportunity and uses
 * the counters to decide whether to call b() on the object. Until load has set the object,
 * showIfReady only advances requestCount and returns false.
 */
package com.lambda;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.lambda.app_sharer.R;

public class InterstitialAdManager {

    private static g interstitialAd;
    private static int lastAdRequest;
    private static int requestCount;
    private static int shownCount;
    private static int adInterval = 3;

    private static int lastShownRequest = -1;
    private static final int maxLimit = 3;

    public static void load(final Context context) {
        try {
            interstitialAd = null;
            requestCount = 0;
            shownCount = 0;
            lastAdRequest = 0;
            lastShownRequest = -1;
            adInterval = 3;

            interstitialAd = new g(context);
            interstitialAd.a(context.getString(R.string.interstatial_id));
            // Built once and reused by the first call and by both listener callbacks.
            final c_2 adRequest = new c_2.a().a();

            // Bound to the main looper, so the delayed retry runs on the main thread.
            final Handler handler = new Handler(context.getMainLooper());

            interstitialAd.a(new a_2() {
                @Override
                public void a(int i) {
                    super.a(i);
                    // Load again after one minute
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.a(adRequest);
                        }
                    }, 60000);
                }

                @Override
                public void c() {
                    super.c();
                    interstitialAd.a(adRequest);
                }
            });

            interstitialAd.a(adRequest);
        } catch (Exception e) {
            com.a.a.a_2.a(e);
        }
    }

    // Shows an ad once every adInterval calls; the interval grows by two after every two ads shown
    public static boolean showIfReady() {
        boolean adShown = false;
        try {
            if (interstitialAd != null) {
                // Trace from a fresh load: calls 1 and 4 hit the slot (requestCount 0 and 3).
                // After the second show the interval becomes 5 and lastAdRequest 3, so the next
                // slot is call 9 (requestCount 8, 8 - 3 = 5).
                if ((requestCount - lastAdRequest) % adInterval == 0 && maxLimit > shownCount) {
                    if (interstitialAd.a()) {
                        interstitialAd.b();
                        adShown = true;
                        lastShownRequest = requestCount;
                        shownCount++;
                    } else {
                        // Offsets the increment below, so requestCount is unchanged and the next
                        // call tries this same slot again.
                        requestCount--;
                    }
                }
            }
            requestCount++;
            if (shownCount > 0 && shownCount % 2 == 0) {
                adInterval += 2;
                lastAdRequest = requestCount - 1;
                shownCount = 0;
            }
        } catch (Exception e) {
            com.a.a.a_2.a(e);
        }
        return adShown;
    }
}
