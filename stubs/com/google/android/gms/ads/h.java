// Stand-in for the mobile ads entry point (ad service, not rebuilt): starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    // Starts the ads service.
    public static void a(Context context, String appId) {
    }
}
