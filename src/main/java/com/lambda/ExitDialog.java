/*
 * Hosts an AlertDialog inside an otherwise empty activity, so another activity can start it for a
 * result and hear the answer. Each handler ends the activity with finish, which sends the result
 * code back to the caller.
 */
package com.lambda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lambda.app_sharer.R;

/**
 * Asks whether to exit; yes returns RESULT_OK to the caller, no or cancel returns RESULT_CANCELED.
 */
public class ExitDialog extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // setResult is not called here: an activity that finishes without one
                        // reports RESULT_CANCELED.
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back cancels the dialog without clicking a button. Without this listener,
                    // the activity would stay open behind a closed dialog.
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
