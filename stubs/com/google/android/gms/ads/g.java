// Stand-in for an interstitial ad (ad service, not rebuilt): a request loads it on the next turn
// of the main looper; showing it displays nothing, uses it up and tells the listener it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class g {

    private final Handler handler;
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    // Sets the ad unit id.
    public void a(String adUnitId) {
    }

    // Sets the listener.
    public void a(a_2 listener) {
        this.listener = listener;
    }

    // Loads an ad.
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    // Is an ad loaded.
    public boolean a() {
        return loaded;
    }

    // Shows the loaded ad.
    public void b() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.c();
            }
        }
    }
}
