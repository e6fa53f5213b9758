/*
 * Loads the settings screen from XML, then applies the app's light font to it. The font step has
 * to come second, because it is given the screen that the previous line filled.
 */
package com.lambda.app_sharer.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.app.fonts.SpannableBuilder;
import com.lambda.LambdaApp;
import com.lambda.app_sharer.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        SpannableBuilder.applyToScreen(LambdaApp.getLightFont(), getPreferenceScreen());
    }
}
