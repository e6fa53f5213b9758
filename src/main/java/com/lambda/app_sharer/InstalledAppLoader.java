/*
 * Builds ShareItem records for installed packages. loadInstalledApps lists the packages and can
 * drop system ones. It fills each item with name, version, file paths, install date, size, label,
 * icon bitmap and obb paths, and reports progress to the load task after each item. Size comes
 * from a reflective call whose callback writes into the item. Obb paths come from collectObbFiles,
 * which appends to the item's own list.
 */
package com.lambda.app_sharer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.errors.logging.ErrorLogger;
import com.lambda.app_sharer.apps.AppsFragment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class InstalledAppLoader {
	Activity activity;
	PackageManager packageManager;
	SharedPreferences preferences;
	List<ShareItem> apps;

	public InstalledAppLoader(Activity activity) {
		this.activity = activity;
		packageManager = this.activity.getPackageManager();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * Lists the regular files in the package's obb folder on external storage and appends their
	 * absolute paths to item's obb files; main and patch are not read. The returned array comes from
	 * obbFiles, which nothing fills, so it is always empty.
	 */
	static String[] collectObbFiles(int main, int patch, String packageName,
			ShareItem item) {
		Vector<String> obbFiles = new Vector<String>();

		String obbFolder;

		// Only mounted external storage is searched; otherwise the item's list stays unchanged.
		boolean sdCard = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		if (sdCard) {
			obbFolder = Environment.getExternalStorageDirectory().toString()
					+ "/Android/obb/" + packageName;
			if (new File(obbFolder).exists()) {
				File[] oldobbfiles = new File(obbFolder).listFiles();
				if (oldobbfiles != null)
					for (File file : oldobbfiles) {
						if (!file.isDirectory()) {
							Log.i("files", file.getName());
							item.getObbFiles().add(file.getAbsolutePath());
						}
					}
			}

		}
		String[] result = new String[obbFiles.size()];
		obbFiles.toArray(result);
		return result;
	}

	/**
	 * From Android N on, the size is set to 0 without a query. On earlier versions,
	 * getPackageSizeInfo is looked up and called by reflection, and the size, data plus code
	 * bytes, is set only inside the observer callback. A reflection failure is logged and leaves
	 * the size untouched.
	 */
	private void loadPackageSize(final ShareItem item) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			item.setSize(0);
			return;
		}

		PackageManager pm = activity.getPackageManager();
		Method getPackageSizeInfo;
		try {
			getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
					String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, item.getPackageName(),
					new IPackageStatsObserver.Stub() {

						@Override
						public void onGetStatsCompleted(PackageStats stats,
								boolean succeeded) throws RemoteException {
							try {
								item.setSize(stats.dataSize + stats.codeSize);
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					});
		} catch (NoSuchMethodException e) {
			ErrorLogger.log(e);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			ErrorLogger.log(e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			ErrorLogger.log(e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			ErrorLogger.log(e);
			e.printStackTrace();
		}

	}

	/**
	 * Updated system apps count as system too, so either flag hides a package when system apps are
	 * filtered out.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				|| (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

	}

	/**
	 * A bitmap drawable's own bitmap is returned as is. Other drawables are drawn onto a new
	 * canvas at their intrinsic size, e.g. 48 by 48, or at 1 by 1 when either dimension is not
	 * positive.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {

			BitmapDrawable bDrawable = (BitmapDrawable) drawable;
			if (bDrawable.getBitmap() != null) {
				return bDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		else
			bitmap = Bitmap.createBitmap(1, 1,
					Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * When getSysPackages is false, system packages are dropped unless the showSystemApps
	 * preference is true; when it is true, every package is kept. A package that throws while
	 * being read is logged and left out, and no progress is reported for it.
	 */
	public List<ShareItem> loadInstalledApps(boolean getSysPackages,
			AppsFragment.AppLoadTask loadTask) {
		apps = new ArrayList<ShareItem>();

		PackageManager pm = activity.getPackageManager();

		List<PackageInfo> packs = pm.getInstalledPackages(0);
		List<PackageInfo> filteredPacks = new ArrayList<PackageInfo>();

		if (!getSysPackages) {
			for (PackageInfo p : packs) {

				if (isSystemPackage(p)
						&& !preferences.getBoolean("showSystemApps", false)) {
					continue;
				}
				filteredPacks.add(p);
			}
			packs = filteredPacks;
		}

		if (loadTask != null) {
			// The dialog's maximum is the filtered package count, which matches the i + 1 reported
			// per loaded item.
			loadTask.getProgressDialog().setMax(packs.size());
		}

		for (int i = 0; i < packs.size(); i++) {

			PackageInfo packageInfo = packs.get(i);

			ShareItem newInfo = new ShareItem();
			newInfo.setPackageName(packageInfo.packageName);
			newInfo.setVersionName(packageInfo.versionName);
			newInfo.setVersionCode(packageInfo.versionCode);
			try {

				newInfo.setSource(packageInfo.applicationInfo.sourceDir);
				newInfo.setApkPath(packageInfo.applicationInfo.publicSourceDir);
				// getField throws NoSuchFieldException rather than returning null when the field
				// is missing, and the catch below then skips the whole package.
				if (packageInfo.getClass().getField("firstInstallTime") != null) {
					newInfo.setDate(new Date(packageInfo.firstInstallTime));

				}

				loadPackageSize(newInfo);

				newInfo.setTitle(packageInfo.applicationInfo.loadLabel(
						packageManager).toString());
				newInfo.setThumbnail(toBitmap(packageInfo.applicationInfo
						.loadIcon(packageManager)));

				// The returned array is ignored; the paths are read from the item's list, which
				// collectObbFiles appended to.
				collectObbFiles(0, 0, packageInfo.packageName, newInfo);
				if (newInfo.getObbFiles().size() > 0)
					newInfo.setHasObb(true);

				apps.add(newInfo);

				if (loadTask != null) {
					loadTask.reportProgress(i + 1);
				}

			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		return apps;
	}
}
