// Stand-in for the analytics hit builders (analytics service, not rebuilt).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {

    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        // Sets the hit's category.
        public a a(String category) {
            hit.put("category", category);
            return this;
        }

        // Builds the hit.
        public Map<String, String> a() {
            return hit;
        }
    }
}
