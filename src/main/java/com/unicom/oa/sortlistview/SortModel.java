/*
 * A bean holding one quanpin string, null until set.
 */
package com.unicom.oa.sortlistview;

public class SortModel {
	private String quanpin;

	public String getQuanpin() {
		return quanpin;
	}

	public void setQuanpin(String quanpin) {
		this.quanpin = quanpin;
	}
}
