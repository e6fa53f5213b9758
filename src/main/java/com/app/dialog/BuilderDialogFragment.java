/*
 * Hosts a BuilderDialog in a DialogFragment and sends its positive, negative and neutral button
 * clicks, and its cancel and dismiss events, to a Callback given to newInstance. onCreateDialog
 * hands off to createDialog. That method gets the dialog from the callback, or builds a plain one
 * when there is no callback, and then attaches one shared click listener that picks the callback
 * method by view id. The callback survives recreation only if it is Parcelable:
 * onSaveInstanceState stores it under "arg_builder" and onCreate reads it back.
 */
package com.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Dialog fragment whose dialog and button callbacks come from a {@link Callback}.
 */
public class BuilderDialogFragment extends DialogFragment {

    public  interface Callback {

        /**
         * create the dialog builder
         * @return {@link BuilderDialog}
         */
        public BuilderDialog createDialog(Context context);

        public void onPositiveClick(BuilderDialogFragment dialogFragment);

        public void onNegativeClick(BuilderDialogFragment dialogFragment);

        public void onNeutralClick(BuilderDialogFragment dialogFragment);

        public void onCancelled(DialogInterface dialog);

        public void onDismissed(DialogInterface dialog);
    }

    /**
     * Set by newInstance or restored in onCreate. Every use checks it for null, so a fragment
     * without a callback still shows a dialog but ignores clicks, cancel and dismiss.
     */
    protected Callback builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    /**
     * The callback goes straight into the field, not into the arguments Bundle, so a fragment the
     * system recreates gets it back only through the Parcelable path in onSaveInstanceState and
     * onCreate.
     */
    public static BuilderDialogFragment newInstance(Callback builder) {
        BuilderDialogFragment builderDialogFragment = new BuilderDialogFragment();
        builderDialogFragment.builder = builder;
        return builderDialogFragment;
    }

    /**
     * @return the dialog with its button listeners set
     */
    public BuilderDialog createDialog(Bundle savedInstanceState) {
        BuilderDialog dialog = null;
        if(builder == null) {
            dialog = new BuilderDialog(getActivity());
        } else {
            dialog = builder.createDialog(getActivity());
        }
        // All three buttons share one listener, which tells them apart by the clicked view's id.
        dialog.setPositiveClickListener(buttonClickListener)
            .setNegativeClickListener(buttonClickListener)
            .setNeutralClickListener(buttonClickListener);
        return dialog;
    };

    private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(builder == null) {
                return;
            }
            // The id is compared with the static ids on BuilderDialog; a view with any other id
            // triggers no callback.
            if(view.getId() == BuilderDialog.positiveButtonId) {
                builder.onPositiveClick(BuilderDialogFragment.this);
            } else if(view.getId() == BuilderDialog.negativeButtonId) {
                builder.onNegativeClick(BuilderDialogFragment.this);
            } else if(view.getId() == BuilderDialog.neutralButtonId) {
                builder.onNeutralClick(BuilderDialogFragment.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if(builder == null) {
                // Restores only when nothing has set the callback yet. The cast relies on the
                // stored Parcelable also being a Callback, which holds for what
                // onSaveInstanceState writes.
                builder = (Callback) savedInstanceState.getParcelable("arg_builder");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(builder != null && builder instanceof Parcelable) {
            outState.putParcelable("arg_builder", (Parcelable) builder);
        }
    }
    
    @Override
    public void onDestroyView() {
    
    	Dialog dialog = getDialog();
    	// The dialog is released before super.onDestroyView runs.
    	if(dialog != null && dialog instanceof BuilderDialog) {
    		((BuilderDialog) dialog).release();
    	}
    	super.onDestroyView();
    } 

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder != null) {
            builder.onCancelled(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder != null) {
            builder.onDismissed(dialog);
        }
    }
}
