/*
 * Shows the help string in a padded, scrollable TextView set in the app's light font, built in
 * code with no layout file.
 */
package com.lambda.app_sharer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lambda.LambdaApp;
import com.lambda.app_sharer.R;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView helpText = new TextView(this);
        helpText.setPadding(32, 32, 32, 32);
        helpText.setTypeface(LambdaApp.getLightFont());
        helpText.setText(R.string.help_text);
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }

    /**
     * Back closes the help only when it was opened with canCancel set.
     */
    @Override
    public void onBackPressed() {
        // The extra defaults to false, so if the intent lacks it, back does nothing and the user
        // stays on the help screen.
        if (getIntent().getBooleanExtra("canCancel", false)) {
            super.onBackPressed();
        }
    }
}
