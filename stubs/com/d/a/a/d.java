// Stand-in for the dialog library's theme manager (served only as an AAR): one instance holding the current theme, 0 (light).
package com.d.a.a;

public class d {

    private static final d instance = new d();
    private int theme;

    // The instance.
    public static d a() {
        return instance;
    }

    // The current theme.
    public int b() {
        return theme;
    }
}
