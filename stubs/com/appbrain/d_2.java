// Stand-in for the AppBrain ad SDK (ad service, not rebuilt): starting it does nothing.
package com.appbrain;

import android.content.Context;

public class d_2 {
    // Starts the SDK.
    public static void b(Context context) {
    }
}
