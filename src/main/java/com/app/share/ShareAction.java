package com.app.share;

import android.app.Activity;
import android.content.Intent;

import com.lambda.app_sharer.R;

/**
 * an instance of a share action 
 */
public class ShareAction  {
	String title;
	Activity activity;
	String marketUrl;
	String marketShareText;
	String summary;
	String subject;
	String message;
	String label;
	String description;
	int requestCode;
	int firstOrdinal;
	int secondOrdinal;
	/**
	 * 
	 * @param activity the activity
	 * @param summary summary string resource id 
	 * @param subject subject string resource id
	 * @param message message string resource id
	 * @param label label string resource id
	 * @param description description string resource id
	 * @param titleId title string resource id
	 * 
	 */
	public ShareAction(Activity activity, int summary, int subject, int message, int label, int description, int requestCode, int firstOrdinal, int secondOrdinal, int titleId) {
		// Every int except requestCode and the two ordinals is a string resource id, resolved once
		// here.
		this.title = activity.getString(titleId);
		this.firstOrdinal = firstOrdinal;
		this.secondOrdinal = secondOrdinal;
		this.activity = activity;
		// The resource strings are format patterns taking this app's package name as the argument.
		this.marketUrl = String.format(activity.getString(R.string.marketUrl), activity.getPackageName());
		this.marketShareText = String.format(activity.getString(R.string.marketUrl2), activity.getPackageName());
		this.summary = activity.getString(summary);
		this.subject = activity.getString(subject);
		this.message = activity.getString(message);
		this.label = activity.getString(label);
		this.description = activity.getString(description);
		this.requestCode = requestCode;
		
	}

	/**
	 * Sends only marketShareText as plain text, through a system chooser titled "Share via".
	 */
	public void share() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, marketShareText);
     
		activity.startActivity(Intent.createChooser(share, "Share via"));
	}

}
