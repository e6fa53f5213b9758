/*
 * Looks up a string resource and styles it with the app's light font, as used for the progress
 * dialog message.
 */
package com.lambda.app_sharer;

import android.app.Activity;
import android.text.SpannableString;

import com.app.fonts.SpannableBuilder;
import com.lambda.LambdaApp;

public class SpannedStrings {
	public static SpannableString getSpannedString(int stringId,Activity activity) {
		return SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(stringId));
	}
}
