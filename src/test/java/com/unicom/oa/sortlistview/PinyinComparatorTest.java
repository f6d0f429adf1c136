/*
 * Checks that PinyinComparator sorts SortModel by full pinyin, with "@" before everything, "#"
 * after everything and the rest alphabetical, and that two equal markers compare as 0.
 */
package com.unicom.oa.sortlistview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PinyinComparatorTest {
	@Test
	public void atComesFirstHashLastAndTheRestByPinyin() {
		List<SortModel> models = new ArrayList<>();
		for (String py : new String[] {"zhang", "#", "li", "@", "wang"}) {
			SortModel m = new SortModel();
			m.setQuanpin(py);
			models.add(m);
		}
		Collections.sort(models, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel m : models) {
			order.append(m.getQuanpin()).append(' ');
		}
		// The trailing space comes from the separator appended after every entry, including the
		// last.
		assertEquals("@ li wang zhang # ", order.toString());
		for (String py : new String[] {"@", "#"}) {
			SortModel a = new SortModel();
			a.setQuanpin(py);
			SortModel b = new SortModel();
			b.setQuanpin(py);
			// Equal markers must give 0 on both sides; a nonzero result would make the order of
			// equal entries inconsistent.
			assertEquals(0, new PinyinComparator().compare(a, b));
		}
	}
}
