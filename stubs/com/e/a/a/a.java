// Stand-in for the toolbar menu library (not served): a menu view shown over the content. The open
// view opens it, the close view closes it, and the listener is told each time. Not animated.
package com.e.a.a;

import android.view.View;

public class a {

    private final View menuView;
    private final com.e.a.b.a listener;

    private a(a_2 builder) {
        menuView = builder.menuView;
        listener = builder.listener;
        builder.openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        builder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
            }
        });
        menuView.setVisibility(builder.closedOnStart ? View.GONE : View.VISIBLE);
    }

    // Opens the menu.
    public void a() {
        menuView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.a();
        }
    }

    // Closes the menu.
    public void b() {
        menuView.setVisibility(View.GONE);
        if (listener != null) {
            listener.b();
        }
    }

    public static class a_2 {
        private final View menuView;
        private final View closeView;
        private final View openView;
        private boolean closedOnStart;
        private com.e.a.b.a listener;

        public a_2(View menuView, View closeView, View openView) {
            this.menuView = menuView;
            this.closeView = closeView;
            this.openView = openView;
        }

        // Delay before the animation: not animated here.
        public a_2 a(long startDelay) {
            return this;
        }

        // The bar the animation starts from: not animated here.
        public a_2 a(View actionBarView) {
            return this;
        }

        // Whether the menu starts closed.
        public a_2 a(boolean closedOnStart) {
            this.closedOnStart = closedOnStart;
            return this;
        }

        public a_2 a(com.e.a.b.a listener) {
            this.listener = listener;
            return this;
        }

        // Builds the menu.
        public com.e.a.a.a a() {
            return new com.e.a.a.a(this);
        }
    }
}
