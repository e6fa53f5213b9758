// Stand-in for the analytics logger (analytics service, not rebuilt).
package com.google.android.gms.analytics;

public class Logger {
    // Sets the log level.
    public void a(int level) {
    }
}
