// Stand-in for an analytics tracker (analytics service, not rebuilt): a sent hit is only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class h {
    // Turns exception reporting on or off.
    public void b(boolean enabled) {
    }

    // Turns automatic activity tracking on or off.
    public void c(boolean enabled) {
    }

    // Sends a hit.
    public void a(Map<String, String> hit) {
        Log.d("Analytics", "hit " + hit);
    }
}
