/*
 * Presents several sections of items as one flat list for an AdapterView. Subclasses supply
 * section counts and item views. The final overrides turn each flat position into a section and an
 * index within it through locateItem, then delegate. Section sizes are cached in sectionSizes and
 * positions in sectionCache. Only notifyDataSetChanged refreshes both, so it must be called after
 * section contents change.
 */
package com.lambda.app_sharer;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionedAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private int[] sectionSizes;
	/**
	 * Maps a flat position to its {section, index} pair, and is cleared together with the sizes.
	 */
	private SparseArray<int[]> sectionCache = new SparseArray<int[]>();

	public SectionedAdapter() {
		computeSectionSizes();
	}

	/**
	 * Walks the sections, subtracting each size until the position fits, e.g. sizes 3 and 2 map
	 * position 4 to section 1, index 1. Positions past the end map to {-1, -1} and are cached like
	 * any other.
	 */
	private int[] locateItem(int position) {
		int[] pos = sectionCache.get(position);

		if (pos == null) {
			final int numSections = getSectionCount();

			int currentPosition = position;

			for (int sectionIndex = 0; sectionIndex < numSections; sectionIndex++) {
				if (currentPosition < sectionSizes[sectionIndex]) {
					pos = new int[] { sectionIndex, currentPosition };
					break;
				}
				currentPosition -= sectionSizes[sectionIndex];
			}

			if (pos == null) {
				pos = new int[] { -1, -1 };
			}
			sectionCache.put(position, pos);
		}

		return pos;
	}

	private void computeSectionSizes() {
		final int sectionCount = getSectionCount();
		if (sectionSizes == null || sectionSizes.length != sectionCount) {
			sectionSizes = new int[sectionCount];
		}

		for (int i = 0; i < sectionCount; i++) {
			sectionSizes[i] = getSectionItemCount(i);
		}
	}

	@Override
	public final int getCount() {
		int total = 0;
		final int sectionCount = getSectionCount();

		for (int i = 0; i < sectionCount; i++) {
			total += getSectionItemCount(i);
		}

		return total;
	}

	@Override
	public final View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		final int[] pos = locateItem(position);
		return getSectionDropDownView(pos[0], pos[1], convertView, parent);
	}

	@Override
	public final Object getItem(int position) {
		final int[] pos = locateItem(position);
		return getSectionItem(pos[0], pos[1]);
	}

	@Override
	public final long getItemId(int position) {
		final int[] pos = locateItem(position);
		return getSectionItemId(pos[0], pos[1]);
	}

	@Override
	public final int getItemViewType(int position) {
		final int[] pos = locateItem(position);
		return getSectionViewType(pos[0], pos[1]);
	}

	// to be overriden by subclasses to support multiple view types
	public int getSectionViewType(int section, int position) {

		// By default each section gets its own view type, matching getViewTypeCount, and an
		// out-of-range section gets -1.
		return (section < 0 || section >= getSectionCount()) ? -1 : section;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final int[] pos = locateItem(position);
		return getSectionItemView(pos[0], pos[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return getSectionCount();
	}

	@Override
	public final boolean isEnabled(int position) {
		final int[] pos = locateItem(position);
		return isSectionItemEnabled(pos[0], pos[1]);
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache before recomputing sizes keeps stale position pairs from outliving a
		// size change.
		sectionCache.clear();
		computeSectionSizes();
		super.notifyDataSetChanged();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final int[] pos = locateItem(position);
		onSectionItemClick(parent, view, pos[0], pos[1], id);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		final int[] pos = locateItem(position);
		return onSectionItemLongClick(parent, view, pos[0], pos[1], id);
	}

	public abstract int getSectionCount();

	public abstract int getSectionItemCount(int section);

	public View getSectionDropDownView(int section, int position,
			View convertView, ViewGroup parent) {
		// The default returns the recycled view unchanged, which may be null.
		return convertView;
	}

	public Object getSectionItem(int section, int position) {
		return null;
	}

	public long getSectionItemId(int section, int position) {
		return 0;
	}

	public abstract View getSectionItemView(int section, int position,
			View convertView, ViewGroup parent);

	public boolean isSectionItemEnabled(int section, int position) {
		return true;
	}

	public void onSectionItemClick(AdapterView<?> parent, View view,
			int section, int position, long id) {
	}

	public boolean onSectionItemLongClick(AdapterView<?> parent, View view, int section, int position, long id) {
		return false;
	}
}
