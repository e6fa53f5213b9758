/*
 * Holds one app's details for the share list: title, APK path, package, version, size, date,
 * selection state and expansion-file data. Setting the size or the date also fills its display
 * text, and setting the thumbnail notifies each registered ThumbnailListener. Listeners sit in a
 * holder as class-then-instance pairs.
 */
package com.lambda.app_sharer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

public class ShareItem {
	private String title = "", apkPath = "", source = "", versionName = "";
	private int versionCode = 0;
	private String packageName = "", sizeText = "", summary = "", dateText = "";
	private Bitmap thumbnail;
	private long size;
	private Date date;
	private boolean selected = false;
	private ArrayList<String> obbFiles = new ArrayList<String>();
	private boolean hasObb;
	protected com.app.ObjectArrayHolder listeners = new com.app.ObjectArrayHolder();

	/**
	 * Walks the array two slots at a time, calling onThumbnailLoaded on each instance whose class
	 * slot is exactly ThumbnailListener.class.
	 */
	private void notifyThumbnail(Bitmap thumbnail) {
		// Entries come in pairs: listener class, then listener instance
		Object[] list = listeners.getItems();
		for (int i = 0; i < list.length; i+=2) {
			if (list[i] == ThumbnailListener.class) {
				((ThumbnailListener)list[i+1]).onThumbnailLoaded(thumbnail);
			}
		}
	}

	public interface ThumbnailListener extends EventListener {
		public void onThumbnailLoaded(Bitmap b);
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Returns the field itself, so callers add obb paths straight into this item's list.
	 */
	public ArrayList<String> getObbFiles() {
		return obbFiles;
	}
	public String getDateText() {
		return dateText;
	}
	public void setDateText(String dateText) {
		this.dateText = dateText;
	}
	public String getSizeText() {
		return sizeText;
	}
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
		// Listeners are called synchronously on the thread that sets the thumbnail.
		notifyThumbnail(thumbnail);
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
		// Keeps dateText in step with date; formatting is left to DateFormatter.
		setDateText(DateFormatter.formatDate(date));
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getApkPath() {
		return apkPath;
	}
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		// Converts bytes to megabytes with one decimal, e.g. 5,242,880 bytes gives 5.0MB;
		// String.format uses the default locale, so the decimal mark may be a comma.
		sizeText = String.format("%.1f", Float.valueOf(size / 1024f / 1024f)) +"MB";
		this.size = size;
	}
	public void setSource(String s) {
		source = s;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public boolean hasObb() {
		return hasObb;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setHasObb(boolean hasObb) {
		this.hasObb = hasObb;
	}
}
