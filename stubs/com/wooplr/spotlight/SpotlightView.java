// Stand-in for the Spotlight library (not served): a mask over the window with a heading and a
// text, shown once per usageId; a tap removes it and tells the listener. Animations are not drawn.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

    private SpotlightView(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final SpotlightView view;
        private final TextView heading;
        private final TextView subHeading;
        private String usageId;
        private SpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new SpotlightView(activity);
            final LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(48, 48, 48, 48);
            heading = new TextView(activity);
            subHeading = new TextView(activity);
            texts.addView(heading);
            texts.addView(subHeading);
            view.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        // Animation length: not animated here.
        public Builder introAnimationDuration(long duration) {
            return this;
        }

        // Reveal animation: not animated here.
        public Builder enableRevalAnimation(boolean enable) {
            return this;
        }

        // Whether a tap also clicks the target: it does not here.
        public Builder performClick(boolean performClick) {
            return this;
        }

        // Text fade length: not animated here.
        public Builder fadeinTextDuration(long duration) {
            return this;
        }

        public Builder headingTvColor(int color) {
            heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int size) {
            heading.setTextSize(size);
            return this;
        }

        public Builder headingTvText(String text) {
            heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            subHeading.setTextSize(size);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.setBackgroundColor(color);
            return this;
        }

        // The view the spotlight is about: the mask covers the whole window, the target included.
        public Builder target(View target) {
            return this;
        }

        // Line animation length: not animated here.
        public Builder lineAnimDuration(long duration) {
            return this;
        }

        public Builder usageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        // Line colour: no line is drawn here.
        public Builder lineAndArcColor(int color) {
            return this;
        }

        // Any tap dismisses the mask here.
        public Builder dismissOnTouch(boolean dismiss) {
            return this;
        }

        // Any tap dismisses the mask here.
        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        // Adds the mask to the window unless this usageId was shown before.
        public void show() {
            final SharedPreferences shown = activity.getSharedPreferences("spotlight", 0);
            if (shown.getBoolean(usageId, false)) {
                return;
            }
            shown.edit().putBoolean(usageId, true).apply();
            final ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.removeView(view);
                    if (listener != null) {
                        listener.onUserClicked(usageId);
                    }
                }
            });
            window.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
