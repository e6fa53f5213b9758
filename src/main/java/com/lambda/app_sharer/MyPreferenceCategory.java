/*
 * Preference category that draws with the app's own category layout, set the same way by both
 * constructors.
 */
package com.lambda.app_sharer;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class MyPreferenceCategory extends PreferenceCategory {

	public MyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.myprefencecategory);
	}

	public MyPreferenceCategory(Context context) {
		super(context);
		setLayoutResource(R.layout.myprefencecategory);
	}

}
