// Stand-in for the analytics entry point (analytics service, not rebuilt): makes trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class d {

    private static d instance;
    private final Logger logger = new Logger();

    // The instance.
    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    // The logger.
    public Logger f() {
        return logger;
    }

    // A tracker for a tracking id.
    public h a(String trackingId) {
        return new h();
    }

    // A tracker configured by an xml resource.
    public h a(int configResId) {
        return new h();
    }
}
