/*
 * Builds a dialog's whole view in code: a vertical layout with a title row, a frame that holds one
 * content view, and a right-aligned bar of three buttons. The title row and every button start
 * hidden. setTitle reveals the title, and positiveAction or negativeAction reveals a button. The
 * content and button methods return the dialog itself, so a caller can chain content, button texts
 * and listeners in one expression. release clears all three click listeners.
 */
package com.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a content area and positive, negative and neutral buttons. A button
 * shows once it has a text.
 */
public class BuilderDialog extends Dialog {

    /**
     * These are static and not final, so each dialog uses whatever value the fields hold at
     * construction. The defaults are the platform's button1 to button3 ids, so code can look the
     * buttons up by those ids, as the test's choose helper does with button1.
     */
    public static int positiveButtonId = android.R.id.button1;
    public static int negativeButtonId = android.R.id.button2;
    public static int neutralButtonId = android.R.id.button3;

    private final TextView titleView;
    private final FrameLayout contentView;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;

    public BuilderDialog(Context context) {
        this(context, 0);
    }

    public BuilderDialog(Context context, int style) {
        super(context, style);
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, not dp. The bottom is smaller because the button bar sits
        // there.
        layout.setPadding(24, 24, 24, 8);
        titleView = new TextView(getContext());
        titleView.setTextSize(20);
        // The title stays hidden until setTitle is called, so a dialog without a title shows no
        // empty row.
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);
        contentView = new FrameLayout(getContext());
        layout.addView(contentView);
        final LinearLayout buttonBar = new LinearLayout(getContext());
        buttonBar.setGravity(Gravity.END);
        layout.addView(buttonBar);
        // Buttons are added neutral, negative, positive. With END gravity the bar packs them to
        // the right, so the positive button ends up rightmost.
        neutralButton = addButton(buttonBar, neutralButtonId);
        negativeButton = addButton(buttonBar, negativeButtonId);
        positiveButton = addButton(buttonBar, positiveButtonId);
        setContentView(layout);
    }

    private Button addButton(LinearLayout buttonBar, int id) {
        // The third argument is a default style attribute, so each button gets the platform
        // button-bar look.
        final Button button = new Button(getContext(), null, android.R.attr.buttonBarButtonStyle);
        button.setId(id);
        button.setVisibility(View.GONE);
        buttonBar.addView(button);
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text goes into this layout's own TextView rather than the window title, and super is
        // not called. A null title still makes the row visible, just empty.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public BuilderDialog content(View view) {
        // The frame is cleared first, so a second call replaces the content instead of stacking
        // views. The view must not already have a parent, or addView throws.
        contentView.removeAllViews();
        contentView.addView(view);
        return this;
    }

    public BuilderDialog positiveAction(CharSequence text) {
        return showButton(positiveButton, text);
    }

    public BuilderDialog negativeAction(CharSequence text) {
        return showButton(negativeButton, text);
    }

    private BuilderDialog showButton(Button button, CharSequence text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public BuilderDialog setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public BuilderDialog setNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public BuilderDialog setNeutralClickListener(View.OnClickListener listener) {
        neutralButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Drops the button listeners, so the dialog no longer holds its fragment.
     */
    public void release() {
        setPositiveClickListener(null);
        setNegativeClickListener(null);
        setNeutralClickListener(null);
    }
}
