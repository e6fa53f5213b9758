// Stand-in for an ad request (ad service, not rebuilt).
package com.google.android.gms.ads;

public class c_2 {

    public static class a {
        // Builds the request.
        public c_2 a() {
            return new c_2();
        }
    }
}
