// Stand-in for the ad listener (ad service, not rebuilt).
package com.google.android.gms.ads;

public abstract class a_2 {
    // The ad failed to load.
    public void a(int errorCode) {
    }

    // The ad was closed.
    public void c() {
    }
}
