/*
 * Orders SortModel items by their quanpin string, keeping "@" ahead of every other value and "#"
 * after every other, with equal strings tied.
 */
package com.unicom.oa.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getQuanpin().equals(o2.getQuanpin())) {
			return 0;
		} else if (o1.getQuanpin().equals("@")
				|| o2.getQuanpin().equals("#")) {
			return -1;
		} else if (o1.getQuanpin().equals("#")
				|| o2.getQuanpin().equals("@")) {
			return 1;
		} else {
			return o1.getQuanpin().compareTo(o2.getQuanpin());
		}
	}

}
