package com.lambda.app_sharer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

public class ShareItem {
	private String title = "", name = "", source = "", path = "";
	private int order = 0;
	private String subtitle = "", sizeText = "", summary = "", mime = "";
	private Bitmap thumbnail;
	private long size;
	private Date date;
	private boolean selected = false;
	private ArrayList<String> items = new ArrayList<String>();
	private boolean ready;
	protected com.app.ObjectArrayHolder listeners = new com.app.ObjectArrayHolder();

	/**
	 * Calls every registered ThumbnailListener synchronously on the caller's thread.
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
	public ArrayList<String> getItems() {
		return items;
	}
	public String getMime() {
		return mime;
	}
	public void setMime(String mime) {
		this.mime = mime;
	}
	public String getSizeText() {
		return sizeText;
	}
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
		notifyThumbnail(thumbnail);
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
		// Stores the formatted date in the mime field, replacing any earlier MIME value.
		setMime(DateFormatter.formatDate(date));
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		// Size in MiB with one decimal and the default locale. For example, 1,572,864 bytes gives
		// "1.5MB".
		sizeText = String.format("%.1f", Float.valueOf(size / 1024f / 1024f)) +"MB";
		this.size = size;
	}
	public void setSource(String s) {
		source = s;
	}
	public void setOrder(int o) {
		order = o;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isReady() {
		return ready;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
}
