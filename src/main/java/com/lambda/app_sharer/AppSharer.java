/*
 * Copies the chosen apps' package files, and optionally their obb files, into a folder on external
 * storage, then hands them, or a text list of store links, to a share chooser. shareApps records
 * the selection and starts a ShareTask. Its background step calls prepareShare, which fills
 * appNames, shareText and filePaths on the outer instance; onPostExecute reads them back on the UI
 * thread to build the chooser. Copy progress flows through reportProgress and
 * reportSecondaryProgress to the dialog shown in onPreExecute.
 */
package com.lambda.app_sharer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;

import com.errors.logging.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSharer {
	Activity activity;
	String marketUrl = "";
	List<ShareItem> selectedApps;
	ShareTask shareTask;

	static String shareDirectory = Environment.getExternalStorageDirectory() + "/AppSharer/";
	int maxSizeBytes = 100000000;
	int copiedBytes = 0;
	String appNames = "";
	String shareText = "";
	/**
	 * Modes for startShareTask: text mode sends only names and store links, the APK modes also
	 * attach files, and the data mode adds each app's obb files.
	 */
	public static int MODE_APKS = 1;
	public static int MODE_APKS_WITH_DATA = 2;
	public static int MODE_TEXT = 0;

	List<String> filePaths = new ArrayList<String>();

	/**
	 * progress counts finished steps, secondaryProgress is the percent of the current file copied,
	 * and countItems sets totalSteps before the first report.
	 */
	class ShareTask extends AsyncTask<Integer, Integer, Void> {

		public ProgressDialog progressDialog;
		int progress;
		public int totalSteps;
		int mode;
		int secondaryProgress;

		public ShareTask(int mode) {
			this.mode = mode;

		}

		@Override
		protected Void doInBackground(Integer... params) {

			return runShare(params);
		}

		@Override
		protected void onPostExecute(Void result) {

			onShareFinished(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		/**
		 * Any exception while preparing is logged and swallowed, so onPostExecute still runs and
		 * shares whatever fields were filled.
		 */
		protected Void runShare(Integer... params) {
			try {

				prepareShare(mode, this);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				Log.e("error", String.valueOf(ex.getMessage()));
			}
			return null;
		}

		/**
		 * The dialog is dismissed before the chooser starts; a failure while building or starting
		 * the chooser is only logged.
		 */
		protected void onShareFinished(Void result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {

				if (mode == MODE_APKS || mode == MODE_APKS_WITH_DATA) {
					shareFiles(activity, "", "", appNames, shareText, filePaths);
				} else if (mode == MODE_TEXT) {
					shareText(activity, appNames, shareText);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user, and its range of 0 to 100 matches the
			// percentages from reportProgress.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setSecondaryProgress(0);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(SpannedStrings.getSpannedString(R.string.preparing, activity));

			progressDialog.show();
		}

		/**
		 * The second value tags the first: -1 marks overall progress and -2 the current file's
		 * percentage.
		 */
		protected void updateProgress(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[1] == -1) {
				progressDialog.setProgress(progress[0]);
			} else if (progress[1] == -2) {
				progressDialog.setSecondaryProgress(progress[0]);
			}

		}

		/**
		 * Example: with totalSteps 4, one step finished and secondaryProgress 50, the bar shows (1
		 * * 100 + 50) / 4 = 37. totalSteps is at least 1 here because a task only starts for a
		 * non-empty selection.
		 */
		public void reportProgress(int progress) {
			this.progress = progress;
			// each finished step is an equal share of 100, plus the current file's copied fraction
			int actualProgress = (progress * 100 + secondaryProgress) / totalSteps;
			publishProgress(actualProgress, -1);
		}

		/**
		 * Re-reports the overall progress with the stored step count, so the main bar also moves
		 * during a single file copy and not only between files.
		 */
		public void reportSecondaryProgress(int progress) {
			this.secondaryProgress = progress;
			publishProgress(progress, -2);
			reportProgress(this.progress);

		}

	}

	public AppSharer(Activity activity) {
		this.activity = activity;

		marketUrl = this.activity.getResources().getString(R.string.marketBaseUrl);
	}

	/**
	 * Deletes children depth-first and stops at the first child that cannot be deleted, returning
	 * false and leaving the rest in place.
	 */
	public static boolean deleteRecursively(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Builds one copy of the send intent per receiving package and shows them all in one chooser.
	 * Activities are queried for four MIME types in turn, and addedPackages keeps only the first
	 * match per package. The first collected intent becomes the chooser's main target, and the
	 * others go into EXTRA_INITIAL_INTENTS.
	 */
	public static void shareFiles(Context context, String subject, String from,
			String to, String body, List<String> files) {
		final List<Intent> intents = new ArrayList<Intent>();
		final HashMap<String, Boolean> addedPackages = new HashMap<String, Boolean>();

		Intent baseIntent;

		if (files.size() > 1) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			baseIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			for (String file : files) {
				uris.add(Uri.fromFile(new File(file)));
			}
			baseIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			baseIntent = new Intent(Intent.ACTION_SEND);
			baseIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(files.get(0))));

		}

		baseIntent.putExtra(Intent.EXTRA_SUBJECT, to);
		baseIntent.putExtra(Intent.EXTRA_TEXT, body);

		baseIntent.setType("x-mixmedia/*");
		PackageManager packageManager = context.getPackageManager();

		List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(baseIntent, 0);

		// Packages named com.android.mms are skipped here and in each later query.
		for (ResolveInfo info : resolvedInfoList) {
			if (!info.activityInfo.packageName.equalsIgnoreCase("com.android.mms")
					&& !addedPackages.containsKey(info.activityInfo.packageName)) {
				addedPackages.put(info.activityInfo.packageName, true);
				// The clone carries the current type and extras, so each targeted intent keeps the
				// MIME type of the query that found it.
				Intent targetedShareIntent = (Intent) baseIntent.clone();
				targetedShareIntent.setPackage(info.activityInfo.packageName);
				intents.add(targetedShareIntent);
			}
		}
		baseIntent.setType("application/zip");
		resolvedInfoList.clear();
		resolvedInfoList = packageManager.queryIntentActivities(baseIntent, 0);
		for (ResolveInfo info : resolvedInfoList) {
			if (!info.activityInfo.packageName.equalsIgnoreCase("com.android.mms")) {
				if (!addedPackages.containsKey(info.activityInfo.packageName)) {
					addedPackages.put(info.activityInfo.packageName, true);
					Intent targetedShareIntent = (Intent) baseIntent.clone();
					targetedShareIntent.setPackage(info.activityInfo.packageName);
					intents.add(targetedShareIntent);
				}
			}
		}
		baseIntent.setType("application/vnd.android.package-archive");
		resolvedInfoList.clear();
		resolvedInfoList = packageManager.queryIntentActivities(baseIntent, 0);
		for (ResolveInfo info : resolvedInfoList) {
			if (!info.activityInfo.packageName.equalsIgnoreCase("com.android.mms")) {
				if (!addedPackages.containsKey(info.activityInfo.packageName)) {
					addedPackages.put(info.activityInfo.packageName, true);
					Intent targetedShareIntent = (Intent) baseIntent.clone();
					targetedShareIntent.setPackage(info.activityInfo.packageName);
					intents.add(targetedShareIntent);
				}
			}
		}
		baseIntent.setType("application/apk");
		resolvedInfoList.clear();
		resolvedInfoList = packageManager.queryIntentActivities(baseIntent, 0);
		for (ResolveInfo info : resolvedInfoList) {

			if (!info.activityInfo.packageName.equalsIgnoreCase("com.android.mms")) {
				if (!addedPackages.containsKey(info.activityInfo.packageName)) {
					addedPackages.put(info.activityInfo.packageName, true);
					Intent targetedShareIntent = (Intent) baseIntent.clone();
					targetedShareIntent.setPackage(info.activityInfo.packageName);
					intents.add(targetedShareIntent);
				}
			}
		}

		if (isPackageInstalled("com.facebook.orca", packageManager)) {
			Intent targetedShareIntent = (Intent) baseIntent.clone();
			targetedShareIntent.setType("*/*");
			targetedShareIntent.setPackage("com.facebook.orca");
			intents.add(targetedShareIntent);
		}

		Intent chooserIntent = Intent.createChooser(intents.remove(0), context.getString(R.string.share_using));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intents.toArray(new Parcelable[intents.size()]));
		context.startActivity(chooserIntent);

	}

	private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void shareText(Context context, String subject, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);

		context.startActivity(Intent.createChooser(share, context.getString(R.string.shareWith)));

	}

	/**
	 * One step per app, plus one per obb file when data is copied. Example: two apps, one of them
	 * with three obb files, give 5 steps.
	 */
	private int countItems(List<ShareItem> items, ShareTask task, boolean copyData) {
		int count = 0;
		for (ShareItem item : items) {
			if (copyData)
				count += item.getObbFiles().size();
			count++;

		}
		task.totalSteps = count;
		return count;
	}

	/**
	 * If the target already exists with the source's length, the copy is skipped and counted as
	 * done. Otherwise the file is copied in 1024-byte chunks, and the percent copied is reported
	 * after each chunk, e.g. 512 of 2048 bytes gives 25. Any exception is logged and becomes
	 * false.
	 */
	private boolean copyFile(String input, String output, ShareTask task) {

		try {
			File inputFile = new File(input);
			File outputFile = new File(output);

			if (outputFile.exists()
					&& outputFile.length() == inputFile.length()) {
				copiedBytes += (int) inputFile.length();
				return true;
			}
			try (FileInputStream fis = new FileInputStream(inputFile);
					FileOutputStream fos = new FileOutputStream(outputFile)) {
				byte[] buffer = new byte[1024];
				double readbyte = 0;
				int length;
				while ((length = fis.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
					readbyte += length;
					task.reportSecondaryProgress((int) ((readbyte / inputFile
							.length()) * 100));
				}
			}
			System.out.println("File copied.");
			copiedBytes += (int) inputFile.length();
			return true;
		} catch (FileNotFoundException ex) {
			ErrorLogger.log(ex);
			System.out.println(ex.getMessage() + " in the specified directory.");
			return false;
		}

		catch (IOException ex) {
			ErrorLogger.log(ex);
			System.out.println(ex.getMessage());
			return false;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			System.out.println(ex.getMessage());
			return false;
		}

	}

	/**
	 * Each app adds its title and link as text rendered by Html.fromHtml, so the result holds
	 * plain text rather than markup. The last character is trimmed afterwards.
	 */
	private String buildShareText(List<ShareItem> items) {
		String text = "";
		for (ShareItem item : items) {
			String url = marketUrl + item.getPackageName();
			text += Html.fromHtml("<div>" + item.getTitle()
					+ "</div>" + "<div><a href=\"" + url + "\">"
					+ url + "</a></div></br>");

		}
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
		return text;

	}

	private List<String> prepareFiles(List<ShareItem> items, ShareTask task, boolean copyData) {
		return collectFiles(items, task, copyData);
	}

	/**
	 * Titles are joined with commas and the trailing comma is removed, e.g. A and B give A,B. The
	 * result becomes the share subject in both share paths.
	 */
	private String joinAppNames(List<ShareItem> items) {
		String text = "";
		for (ShareItem item : items) {

			text += item.getTitle() + ",";

		}
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
		return text;
	}

	public boolean hasObbFiles(List<ShareItem> items) {
		boolean result = false;
		for (ShareItem item : items) {
			result |= item.hasObb();
		}

		return result;
	}

	/**
	 * An app whose package file fails to copy is skipped together with its obb files, and none of
	 * its steps are reported. A failed obb copy still counts as a step, but its path is left out
	 * of the result.
	 */
	private List<String> collectFiles(List<ShareItem> items, ShareTask task,
			boolean copyData) {
		List<String> filePaths = new ArrayList<String>();
		countItems(items, task, copyData);
		int currentStep = 0;
		task.reportProgress(0);

		for (ShareItem item : items) {
			File shareDir = new File(shareDirectory);
			if (!shareDir.exists())
				shareDir.mkdir();
			// The file name is built from title, version name and package name, with characters
			// that file names can't hold, such as '/', replaced by '_'.
			String targetFile = shareDirectory + (item.getTitle() + "_"
					+ item.getVersionName() + "_" + item.getPackageName()).replaceAll("[\\\\/:*?\"<>|]", "_") + ".apk";

			boolean success = copyFile(item.getApkPath(), targetFile, task);
			if (success) {
				currentStep++;
				task.reportProgress(currentStep);
				filePaths.add(targetFile);
				if (copyData) {
					List<String> otherFiles = item.getObbFiles();
					for (String file : otherFiles) {

						// Obb files keep their own names, so equal names from different apps meet
						// at the same destination.
						String destFile = shareDirectory + new File(file).getName();
						if (copyFile(file, destFile, task)) {
							filePaths.add(destFile);
						}

						currentStep++;

						task.reportProgress(currentStep);

					}

				}

			}

		}
		return filePaths;
	}

	/**
	 * A running task is cancelled first; a cancelled AsyncTask does not get onPostExecute, so only
	 * the newest share opens a chooser.
	 */
	public void startShareTask(int mode) {

		if (shareTask != null) {
			shareTask.cancel(true);
		}
		shareTask = new ShareTask(mode);
		shareTask.execute();
	}

	/**
	 * Deletes the files and subfolders inside shareDirectory but keeps the folder itself. A null
	 * listing, as when the folder is missing, returns at once.
	 */
	public void deleteCachedFiles() {
		File shareDir = new File(shareDirectory);

		File[] files = shareDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				// Each subdirectory, never shareDirectory itself, is removed with its contents.
				if (!f.getAbsolutePath().equalsIgnoreCase(shareDirectory)) {
					deleteRecursively(f);
				}
			} else {
				f.delete();
			}
		}

	}

	/**
	 * appNames and shareText are filled in every mode, but files are copied only in the two APK
	 * modes. An empty selection leaves every field as it was.
	 */
	public void prepareShare(int mode, ShareTask task) {

		if (selectedApps.size() > 0) {

			appNames = joinAppNames(selectedApps);
			shareText = buildShareText(selectedApps);
			if (mode == MODE_APKS)
				filePaths = prepareFiles(selectedApps, task, false);
			else if (mode == MODE_APKS_WITH_DATA)
				filePaths = prepareFiles(selectedApps, task, true);

		}

	}

	public void shareApp(ShareItem item, int mode) {
		List<ShareItem> items = new ArrayList<ShareItem>();
		items.add(item);
		shareApps(items, mode);
	}

	/**
	 * The list is stored by reference, and an empty list starts no task.
	 */
	public void shareApps(List<ShareItem> items, int mode) {
		copiedBytes = 0;

		selectedApps = items;

		if (selectedApps.size() > 0) {

			startShareTask(mode);
		}

	}
}
