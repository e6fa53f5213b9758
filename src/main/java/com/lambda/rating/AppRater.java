/*
 * Decides when to ask the user to rate the app and shows that prompt. shouldPrompt keeps launch
 * and event counts, the first-launch time and the reminder time in private SharedPreferences, and
 * shows the dialog once thresholds from resources are met. The dialog's buttons write back through
 * the same editor: rating sets rateclicked, dislike sets dontshow after opening an email chooser,
 * and cancel records the reminder time. The first two flags stop further prompts, and without a
 * connected network no dialog appears.
 */
package com.lambda.rating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.errors.logging.ErrorLogger;
import com.lambda.app_sharer.R;

public class AppRater {

	/**
	 * Returns true only when the dialog was shown by the launch, day, event and reminder rules. In
	 * test mode the dialog is shown on every call, but false is returned. checkVersion turns on the
	 * version-code check.
	 */
	public boolean shouldPrompt(final Activity activity, boolean checkVersion) {

		// Test mode comes from a boolean resource and bypasses both the stop flags and the
		// counters.
		boolean testMode = activity.getResources().getBoolean(R.bool.appirator_test_mode);
		final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".appirater", Context.MODE_PRIVATE);

		if (!testMode) {
			if (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false)) {
				return false;
			}
		}

		final SharedPreferences.Editor editor = prefs.edit();

		// Counters are left untouched in test mode; button presses still save through the editor.
		if (testMode) {
			showRatingDialog(activity, editor);
			return false;
		}
		long launch_count = prefs.getLong("launch_count", 0);
		long event_count = prefs.getLong("event_count", 0);
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		long date_reminder_pressed = prefs.getLong("date_reminder_pressed", 0);

		// On a new version, reset the launch and event counters
		if (checkVersion) {
			try {
				PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				int currentVersionCode = pi.versionCode;

				int savedVersionCode = prefs.getInt("versioncode", 0);

				// Example: on first use the saved value is 0 and the current one might be 7, so
				// both counts reset; the reset launch count is written below, after the increment.
				if (savedVersionCode != currentVersionCode) {
					launch_count = event_count = 0;
					editor.putLong("event_count", event_count);
				}

				editor.putInt("versioncode", currentVersionCode);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		// Increment launch count	
		launch_count++;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch	
		if (date_firstLaunch == 0) {
			// The first call stores the current time, and later calls keep that original value.
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Show the rate dialog once enough launches and enough days or events have passed,
		// and the reminder delay is over
		boolean prompted = false;

		// With, say, 3 launches, 5 days and 10 events required, the third launch prompts if 5 days
		// have passed since the first launch or 10 events are recorded.
		if (launch_count >= activity.getResources().getInteger(R.integer.appirator_launches_until_prompt)) {

			// Days become milliseconds by multiplying by 86,400,000.
			if (System.currentTimeMillis() >= date_firstLaunch + (activity.getResources().getInteger(R.integer.appirator_days_until_prompt) * 24 * 60 * 60 * 1000L) || event_count >= activity.getResources().getInteger(R.integer.appirator_events_until_prompt) ) {

				// Without a reminder press, the thresholds alone decide; after one, a further wait
				// measured from that press is also needed.
				if (date_reminder_pressed == 0) {
					showRatingDialog(activity, editor);
					prompted = true;
				} else {

					if (System.currentTimeMillis() >= date_reminder_pressed + (activity.getResources().getInteger(R.integer.appirator_days_before_reminding) * 24 * 60 * 60 * 1000L)) {
						showRatingDialog(activity, editor);
						prompted = true;
					}
				}
			}
		}
		// apply saves in the background; the dialog buttons may apply again later on the same
		// editor.
		editor.apply();
		return prompted;
	}

	/**
	 * Opens the store page from the market URL resource with the package name filled in; if that
	 * start throws, a fixed web store address is tried instead. Once the page opens, rateclicked
	 * is saved so shouldPrompt stops for good.
	 */
	private void openMarket(final Activity activity, final SharedPreferences.Editor editor) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(activity.getString(R.string.appirator_market_url), activity.getPackageName()))));
		} catch (Exception e) {
			ErrorLogger.log(e);

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}

		if (editor != null) {
			editor.putBoolean("rateclicked", true);
			editor.apply();
		}
	}

	@SuppressLint("NewApi")
	private void showRatingDialog(final Activity activity, final SharedPreferences.Editor editor) {
		if (!isNetworkAvailable(activity))
			return;
		String app_name =  activity.getString(R.string.app_name);
		final Dialog dialog = new Dialog(activity);
		// Hide the title on old Android versions and on low/medium density screens in landscape
		if (Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.0") || Build.VERSION.RELEASE.startsWith("2.1")) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			if (metrics.densityDpi==DisplayMetrics.DENSITY_LOW || metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM) {

				final Display disp = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				switch(disp.getRotation()) {
				case Surface.ROTATION_90: case Surface.ROTATION_270: 
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					break;
				default:
					dialog.setTitle(String.format(activity.getString(R.string.rate_title), app_name));
					break;
				}

			} else {
				dialog.setTitle(String.format(activity.getString(R.string.rate_title), app_name));
			}
		}

		// Inflates the appirater layout, which must contain message, rate, dislikedIt_button and
		// cancel views.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.appirater, null);
		TextView tv = (TextView) ll.findViewById(R.id.message);
		tv.setText(String.format(activity.getString(R.string.rate_message), app_name));

		Button rateButton = (Button) ll.findViewById(R.id.rate);
		rateButton.setText(String.format(activity.getString(R.string.rate), app_name));
		rateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				openMarket(activity, editor);
				dialog.dismiss();
			}
		});

		Button dislikedButton = (Button) ll.findViewById(R.id.dislikedIt_button);
		dislikedButton.setText(activity.getString(R.string.dislikedit_string));
		dislikedButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only with an editor does this button open an email chooser and set dontshow; in
				// every case it closes the dialog.
				if (editor != null) {

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					emailIntent.setType("message/rfc822");
					activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));


					editor.putBoolean("dontshow", true);
					editor.apply();
				}
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button) ll.findViewById(R.id.cancel);
		cancelButton.setText(activity.getString(R.string.rate_cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					// The saved time restarts the days_before_reminding wait in shouldPrompt.
					editor.putLong("date_reminder_pressed", System.currentTimeMillis());
					editor.apply();
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(ll);        
		dialog.show();        
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable(final Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;
	}
}
