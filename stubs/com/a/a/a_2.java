// Stand-in for the crash reporter kit (crash service, not rebuilt): a reported exception is only logged.
package com.a.a;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class a_2 extends Kit {
    // Reports a caught exception.
    public static void a(Throwable e) {
        Log.w("CrashReport", e);
    }
}
