package com.lambda.app_sharer;

import java.util.Comparator;

/**
 * Raw Comparator over ShareItem; any other element type fails with ClassCastException.
 */
public class AppComparator implements Comparator {

	SortOrder sortOrder;

	public AppComparator(SortOrder sortOrder) {
		super();
		this.sortOrder = sortOrder;

	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareApps((ShareItem) object1, (ShareItem) object2);

	}

	public int compareApps(ShareItem object1, ShareItem o2) {

		// A null title or date on either side, or a null sortOrder, falls through to the final -1,
		// so such pairs break the comparator's symmetry.
		if (sortOrder == sortOrder.byNameAsc && o2.getTitle() != null
				&& object1.getTitle() != null) {
			return object1.getTitle().compareTo(o2.getTitle());
		} else if (sortOrder == sortOrder.byNameDsc && o2.getTitle() != null
				&& object1.getTitle() != null) {
			return o2.getTitle().compareTo(object1.getTitle());
		} else if (sortOrder == sortOrder.byDateAsc
				&& object1.getDate() != null && o2.getDate() != null) {
			return object1.getDate().compareTo(o2.getDate());
		} else if (sortOrder == sortOrder.byDateDsc
				&& object1.getDate() != null && o2.getDate() != null) {
			return o2.getDate().compareTo(object1.getDate());
		} else if (sortOrder == sortOrder.bySizeAsc) {
			// Sizes are compared explicitly instead of subtracted, so large values cannot overflow
			// the result.
			if (o2.getSize() > object1.getSize())
				return -1;
			else if (o2.getSize() == object1.getSize())
				return 0;
			else
				return 1;

		} else if (sortOrder == sortOrder.bySizeDsc) {
			if (object1.getSize() > o2.getSize())
				return -1;
			else if (object1.getSize() == o2.getSize())
				return 0;
			else
				return 1;
		} else
			return -1;

	}

}
