/*
 * Sort keys for AppComparator: title, date or size, ascending or descending.
 */
package com.lambda.app_sharer;

public enum SortOrder {
	byNameAsc, byNameDsc, byDateAsc, byDateDsc, bySizeAsc, bySizeDsc
}
