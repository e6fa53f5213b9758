/*
 * Orders share items by the SortOrder fixed at construction. Titles and dates use their natural
 * ordering and sizes compare numerically; each descending order swaps the two operands.
 */
package com.lambda.app_sharer;

import java.util.Comparator;

public class AppComparator implements Comparator {

	SortOrder sortOrder;

	public AppComparator(SortOrder sortOrder) {
		super();
		this.sortOrder = sortOrder;

	}

	@Override
	public int compare(Object object1, Object object2) {
		// Both arguments are cast, so only ShareItem elements can be compared; any other type
		// throws ClassCastException.
		return compareApps((ShareItem) object1, (ShareItem) object2);

	}

	public int compareApps(ShareItem app1, ShareItem app2) {

		if (sortOrder == SortOrder.byNameAsc && app2.getTitle() != null
				&& app1.getTitle() != null) {
			return app1.getTitle().compareTo(app2.getTitle());
		} else if (sortOrder == SortOrder.byNameDsc && app2.getTitle() != null
				&& app1.getTitle() != null) {
			return app2.getTitle().compareTo(app1.getTitle());
		} else if (sortOrder == SortOrder.byDateAsc
				&& app1.getDate() != null && app2.getDate() != null) {
			return app1.getDate().compareTo(app2.getDate());
		} else if (sortOrder == SortOrder.byDateDsc
				&& app1.getDate() != null && app2.getDate() != null) {
			return app2.getDate().compareTo(app1.getDate());
		} else if (sortOrder == SortOrder.bySizeAsc) {
			// Example: sizes 10 and 20 give -1, so the smaller item comes first. bySizeDsc mirrors
			// this and gives -1 when app1 is the larger.
			if (app2.getSize() > app1.getSize())
				return -1;
			else if (app2.getSize() == app1.getSize())
				return 0;
			else
				return 1;

		} else if (sortOrder == SortOrder.bySizeDsc) {
			if (app1.getSize() > app2.getSize())
				return -1;
			else if (app1.getSize() == app2.getSize())
				return 0;
			else
				return 1;
		} else
			return -1;

	}

}
