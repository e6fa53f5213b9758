// Stand-in for the toolbar menu library's listener (not served): told when the menu opens (a) and closes (b).
package com.e.a.b;

public interface a {
    void a();

    void b();
}
