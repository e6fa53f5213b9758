/*
 * Moves an expansion file, opened through a VIEW intent with a file URI, into a per-package folder
 * under the external obb directory, and then offers to delete the original. onCreate reads the
 * intent, and a file URI sets sourceUri and fileName and shows the move prompt. Yes parses the
 * name into type, version and package, then starts CopyTask, whose background step runs
 * performCopy and copyFile while reporting bytes to its progress dialog. A successful copy leads
 * to the remove prompt, which runs RemoveSourceTask to delete the source. The parse must come
 * before the copy because performCopy builds the destination from packageName.
 */
package com.lambda.app_sharer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.app.fonts.SpannableBuilder;
import com.errors.logging.ErrorLogger;
import com.lambda.LambdaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExpansionLoader extends Activity {

	/**
	 * Kept in fields so onDestroy can dismiss whichever of these is still showing.
	 */
	AlertDialog doneDialog;
	AlertDialog existDialog;
	AlertDialog failDialog;
	AlertDialog moveDialog;

	/**
	 * The copy now running; CopyTask passes this field, not itself, into performCopy, so it must
	 * be set before execute.
	 */
	CopyTask copyTask;
	/**
	 * Full destination path, set by performCopy on the background thread and shown by the success
	 * dialog.
	 */
	String destPath;

	/**
	 * These three are filled by parseObbName from fileName; only packageName is read afterwards,
	 * to choose the destination folder.
	 */
	String expansionType;
	String version;
	String packageName;
	String fileName;
	/**
	 * Root obb directory on external storage, computed once when the class loads.
	 */
	static String obbDir = Environment.getExternalStorageDirectory() + "/Android/obb";
	/**
	 * File URI from the intent; its path is both the copy source and the file that deleteSource
	 * removes.
	 */
	Uri sourceUri;

	/**
	 * Lets the inner task classes and click listeners build dialogs on this activity.
	 */
	Activity activity = this;
	/**
	 * Deletion task; removeInBackground passes this field to deleteSource.
	 */
	RemoveSourceTask removeTask;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Work starts from the launching intent each time the activity is created; nothing is
		// restored from savedInstanceState.
		handleIntent(); 	
	}

	/**
	 * Makes a single directory level with mkdir, so its parent must already exist. The result
	 * reflects only whether an exception was thrown, not whether mkdir created the folder; callers
	 * rely on the later path checks and on copyFile instead.
	 */
	private boolean createDirectory(String dirName) {

		try {
			File dir = new File(dirName);
			if(!dir.exists()) {
				dir.mkdir();
			}
			return true;
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	/**
	 * Yes parses fileName first so packageName is set before the copy task builds its destination;
	 * No closes the activity.
	 */
	private void showMoveDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setMessage(getResources().getString(R.string.doYouWantToMove));
		d.setTitle(SpannableBuilder.styleText(LambdaApp.getLightFont(), String.format(getResources().getString(R.string.doYouWantToMoveTitle))));

		d.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				parseObbName(fileName);
				startCopyTask();
			}
		});

		d.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();	
			}
		});
		moveDialog = d.create();
		moveDialog.show();
	}

	/**
	 * Asked after a successful copy; Yes starts the deletion task, No closes the activity.
	 */
	private void showRemoveDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle(SpannableBuilder.styleText(LambdaApp.getLightFont(), String.format(getResources().getString(R.string.doYouWantToRemoveSourceFile))));

		d.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startRemoveTask();
			}
		});

		d.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();	
			}
		});
		d.create().show();
	}

	/**
	 * Only ACTION_VIEW is acted on, and only a file URI leads to the move prompt; a content URI
	 * just has its display name looked up and logged, and http or ftp do nothing.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action.compareTo(Intent.ACTION_VIEW) == 0) {	
			String scheme = intent.getScheme();

			ContentResolver resolver = getContentResolver();
			if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
				Uri uri = intent.getData();
				String name = getDisplayName(resolver, uri);
				Log.v("tag" , "Content intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + name);

			} else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
				sourceUri = intent.getData();
				// The last path segment is the bare file name, e.g. main.12.com.x.y.obb for
				// /sdcard/Download/main.12.com.x.y.obb.
				fileName = sourceUri.getLastPathSegment();
				showMoveDialog();
				Log.v("tag" , "File intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + fileName);

			} else if (scheme.compareTo("http") == 0) {
				// not handled
			} else if (scheme.compareTo("ftp") == 0) {
				// not handled
			}
		}	
	}

	/**
	 * Copies in 1024-byte chunks, reporting the running byte count after each write; every
	 * exception is logged and turned into fail. A destination of the same length counts as already
	 * present, and no bytes are compared.
	 */
	private CopyResult copyFile(String fromFile, String toFile, CopyTask task) {
		try {
			File sourceFile = new File(fromFile);
			File destFile = new File(toFile);
			// Example: a 5,000-byte source with an existing 5,000-byte target returns exist
			// without opening either file; a 4,000-byte target is overwritten.
			if (destFile.exists() && destFile.length() == sourceFile.length()) {
				return CopyResult.exist;

			}
			// Progress is measured in bytes, matching the counts passed to reportProgress.
			task.progressDialog.setMax((int)sourceFile.length());
			// try-with-resources closes both streams even when a read or write throws.
			try (InputStream in = new FileInputStream(sourceFile);
					OutputStream out = new FileOutputStream(destFile)) {

				byte[] buf = new byte[1024];
				double progress = 0;
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
					progress += len;
					// Each call posts (bytes so far, -1), which updateCopyProgress applies to the
					// primary bar.
					task.reportProgress((int)progress);
				}
			}
			System.out.println("File copied.");
			return CopyResult.copied;
		}
		catch(FileNotFoundException ex){
			ErrorLogger.log(ex);
			System.out.println(ex.getMessage() + " in the specified directory.");
			return CopyResult.fail;
		} catch (IOException e) {
			ErrorLogger.log(e);
			System.out.println(e.getMessage());
			return CopyResult.fail;
		} catch (Exception e) {
			ErrorLogger.log(e);
			System.out.println(e.getMessage());

			return CopyResult.fail;
		}
	}

	/**
	 * Queries the URI with no projection and reads DISPLAY_NAME from the first row. Returns null
	 * when the query gives no cursor or the column is missing, and the cursor is closed on every
	 * path that opens it.
	 */
	private String getDisplayName(ContentResolver resolver, Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		// Assumes the cursor has at least one row.
		try {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
			if (nameIndex >= 0) {
				return cursor.getString(nameIndex);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	private CopyResult performCopy(CopyTask task) {
		createDirectory(obbDir);
		String expansionPath = obbDir + "/" + packageName;
		destPath = expansionPath + "/" + sourceUri.getLastPathSegment();
		// Both levels must sit strictly below their parent. An empty packageName gives obbDir +
		// "/", which canonicalises to obbDir itself and fails, as does a name whose .. segments
		// resolve elsewhere.
		if (!isInsideDirectory(obbDir, expansionPath) || !isInsideDirectory(expansionPath, destPath)) {
			return CopyResult.fail;
		}
		// Created only after the checks pass, and after obbDir, because createDirectory makes one
		// level at a time.
		createDirectory(expansionPath);	

		return copyFile(sourceUri.getPath(), destPath, task);		
	}

	/**
	 * True only for a path strictly below baseDir after . , .. and symlinks are resolved.
	 * Appending the separator stops a sibling such as obbX from matching obb and excludes the base
	 * itself; an IOException counts as outside.
	 */
	private boolean isInsideDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	/**
	 * Expects "type.version.package.ext". For example, "main.12.com.x.y.obb" gives type "main",
	 * version "12" and package "com.x.y". A name without enough dots gives an empty package, whose
	 * folder would be obbDir itself, so performCopy() fails the copy.
	 */
	private void parseObbName(String obbName) {
		try {
			expansionType = obbName.substring(0, obbName.indexOf('.'));
			// Everything after the first dot, e.g. 12.com.x.y.obb; this field holds that scratch
			// text until the version is cut out of it.
			version = obbName.substring(obbName.indexOf('.') + 1, obbName.length());
			packageName = version.substring(version.indexOf('.') + 1);
			version = version.substring(0, version.indexOf('.'));
			// Cutting at the last dot drops the extension. For main.12.obb the package step leaves
			// "obb", lastIndexOf then finds no dot, and substring throws into the catch.
			packageName = packageName.substring(0, packageName.lastIndexOf("."));
		} catch (StringIndexOutOfBoundsException e) {
			packageName = "";
		}
	}

	/**
	 * Returns true when the source existed at the check; the return value of delete itself is not
	 * consulted. Returns false when the file is missing or any exception occurs.
	 */
	private boolean deleteSource(RemoveSourceTask task) {
		try {
			boolean res = false;
			File source = new File(sourceUri.getPath());
			if (source.exists()) {
				source.delete();
				res = true;
			}
			return res;
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();


	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Any earlier task is cancelled before the field is replaced, so only the newest task is
	 * referenced.
	 */
	private void startRemoveTask() {
		if (removeTask != null)
			removeTask.cancel(true);
		removeTask = new RemoveSourceTask();
		removeTask.execute();
	}

	/**
	 * Same pattern as startRemoveTask; the field must be assigned before execute because
	 * copyInBackground reads it.
	 */
	private void startCopyTask() {
		if (copyTask != null)
			copyTask.cancel(true);
		copyTask = new CopyTask();
		copyTask.execute();
	}

	/**
	 * Dismisses the stored dialogs so none stays attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moveDialog != null)
			moveDialog.dismiss();
		if (doneDialog != null)
			doneDialog.dismiss();
		if (existDialog != null)
			existDialog.dismiss();
		if (failDialog != null)
			failDialog.dismiss();
	}

	/**
	 * Deletes the source off the UI thread behind a non-cancelable progress dialog, then shows a
	 * confirmation whose OK closes the activity.
	 */
	class RemoveSourceTask extends AsyncTask<Integer, Integer, Void> {

		public ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Integer... params) {
			// Exceptions are logged and the task still completes, so onPostExecute runs and
			// dismisses the progress dialog unless the task was cancelled.
			Void obj = null;
			try {
				obj = removeInBackground(params);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return obj;
		}

		protected void onProgressUpdate(Integer... progress) {
			updateRemoveProgress(progress);
		}

		@Override
		protected void onPostExecute(Void result) {
			showRemoved(result);			
		}

		protected Void removeInBackground(Integer... params) {
			deleteSource(removeTask);
			return null;
		}

		/**
		 * progress[1] selects the bar: -1 sets the primary value, -2 the secondary, and any other
		 * tag is ignored.
		 */
		protected void updateRemoveProgress(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[1] == -1) {
				progressDialog.setProgress(progress[0]);
			} else if (progress[1] == -2) {
				progressDialog.setSecondaryProgress(progress[0]);
			} 
		}

		/**
		 * Shown whatever the deletion returned, with the source path as its message.
		 */
		protected void showRemoved(Void result) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle(SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(R.string.sourceFileSuccessfullyRemoved)));
			b.setCancelable(false);
			b.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), sourceUri.getPath()));

			b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			});
			b.create().show();

			progressDialog.dismiss();
		}

		/**
		 * Runs on the UI thread before doInBackground, so progressDialog exists by the time
		 * updates or results arrive.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setSecondaryProgress(0);
			progressDialog.setProgress(0);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(R.string.removing)));
			progressDialog.show();
		}
	}

	/**
	 * Runs performCopy off the UI thread, feeds byte counts to a horizontal progress dialog and
	 * finishes with one of three result dialogs.
	 */
	class CopyTask extends AsyncTask<Integer, Integer, CopyResult> {

		public ProgressDialog progressDialog;

		@Override
		protected CopyResult doInBackground(Integer... params) {
			// A thrown exception leaves the result null, which matches no branch in showResult, so
			// only the progress dialog is dismissed.
			CopyResult obj = null;
			try {
				obj = copyInBackground(params);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return obj;
		}

		protected void onProgressUpdate(Integer... progress) {
			updateCopyProgress(progress);
		}

		@Override
		protected void onPostExecute(CopyResult result) {
			showResult(result);			
		}

		protected CopyResult copyInBackground(Integer... params) {
			// Uses the copyTask field, which startCopyTask set to this task before calling
			// execute.
			return performCopy(copyTask);
		}

		/**
		 * Uses the same tags as the remove task: -1 for the primary bar, -2 for the secondary.
		 */
		protected void updateCopyProgress(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[1] == -1) {
				progressDialog.setProgress(progress[0]);
			} else if (progress[1] == -2) {
				progressDialog.setSecondaryProgress(progress[0]);
			}
		}

		/**
		 * exist and fail leave the activity open after OK; copied leads on to the remove prompt.
		 */
		protected void showResult(CopyResult result) {
			if (result == CopyResult.exist) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(R.string.expansionFileAlreadyExist)));
				b.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), sourceUri.getPath()));
				b.setCancelable(false);
				b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				existDialog = b.create();
				existDialog.show();
			} else if (result == CopyResult.copied) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(R.string.expansionFileMovedToPath)));
				b.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), destPath));
				b.setCancelable(false);
				b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRemoveDialog();
					}
				});
				doneDialog = b.create();
				doneDialog.show();
			} else if (result == CopyResult.fail) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(R.string.copyExpansionFileFailed)));
				b.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), sourceUri.getPath()));
				b.setCancelable(false);
				b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				failDialog = b.create();
				failDialog.show();
			}
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setSecondaryProgress(0);
			progressDialog.setProgress(0);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(SpannableBuilder.styleText(LambdaApp.getLightFont(), activity.getResources().getString(R.string.copying)));
			progressDialog.show();
		}

		/**
		 * Called from the background copy loop; publishProgress hands (p, -1) to the UI thread.
		 */
		public void reportProgress(int p) {
			publishProgress(p, -1);
		}
	}

	/**
	 * Outcome of performCopy: copied wrote the file, exist found a same-length target, fail covers
	 * rejected paths and any exception.
	 */
	enum CopyResult {
		copied, exist, fail;
	}
}
