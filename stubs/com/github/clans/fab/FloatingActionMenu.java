// Stand-in for the Clans FloatingActionMenu (served only as an AAR, and its 1.6.4 lacks the
// getFloatingButtonClickListener() that AppsFragment calls): a menu button (its icon from android:src)
// below its buttons, which show while the menu is open. A button set GONE stays hidden. Every open
// and close starts the icon toggle animation set, and b() tells the new state once that set ends.
package com.github.clans.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    private final ImageView menuIcon;
    private boolean opened;
    private boolean buttonsShown;
    private boolean closedOnTouchOutside;
    private AnimatorSet iconToggleSet;
    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle(!buttonsShown);
        }
    };

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
        menuIcon = new ImageView(context);
        // Null attrs throw here, unlike the Clans menu, whose constructors accept null attrs.
        menuIcon.setImageResource(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
        menuIcon.setBackgroundColor(0xFFEF6C00);
        menuIcon.setPadding(40, 40, 40, 40);
        menuIcon.setOnClickListener(toggleListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setButtonsVisibility(View.VISIBLE, View.INVISIBLE);
        addView(menuIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void setButtonsVisibility(int from, int to) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuIcon && child.getVisibility() == from) {
                child.setVisibility(to);
            }
        }
    }

    private void toggle(boolean open) {
        if (open == buttonsShown) {
            return;
        }
        if (iconToggleSet != null) {
            // A toggle still running finishes first, so its icon and state are in place.
            iconToggleSet.end();
        }
        buttonsShown = open;
        setButtonsVisibility(open ? View.INVISIBLE : View.VISIBLE, open ? View.VISIBLE : View.INVISIBLE);
        if (iconToggleSet != null) {
            iconToggleSet.start();
        } else {
            opened = open;
        }
    }

    // The menu button's own open/close listener.
    public View.OnClickListener getFloatingButtonClickListener() {
        return toggleListener;
    }

    // Replaces the menu button's listener.
    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuIcon.setOnClickListener(listener);
    }

    public ImageView getMenuIconView() {
        return menuIcon;
    }

    public void setIconToggleAnimatorSet(AnimatorSet animatorSet) {
        iconToggleSet = animatorSet;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                opened = buttonsShown;
            }
        });
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    // Is the menu open.
    public boolean b() {
        return opened;
    }

    // Shows the menu.
    public void d(boolean animate) {
        setVisibility(View.VISIBLE);
    }

    // Hides the menu.
    public void e(boolean animate) {
        setVisibility(View.GONE);
    }

    // Closes the menu.
    public void f(boolean animate) {
        toggle(false);
    }

    // Hides the menu.
    public void g(boolean animate) {
        e(animate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (buttonsShown && closedOnTouchOutside && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            toggle(false);
            return true;
        }
        return false;
    }
}
