// Stand-in for the Clans FloatingActionButton (served only as an AAR): a plain button inside a FloatingActionMenu.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
