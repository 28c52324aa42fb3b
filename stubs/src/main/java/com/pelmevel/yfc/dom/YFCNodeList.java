/** Stand-in for the platform's YFCNodeList: a fixed list of elements. */
package com.pelmevel.yfc.dom;

import java.util.ArrayList;
import java.util.List;

public class YFCNodeList {

	private final List<YFCElement> elements;

	public YFCNodeList(List<YFCElement> elements) {
		this.elements = new ArrayList<YFCElement>(elements);
	}

	public int getLength() {
		return elements.size();
	}

	/** The element at the index, or null when out of range. */
	public YFCElement item(int index) {
		if (index < 0 || index >= elements.size()) {
			return null;
		}
		return elements.get(index);
	}
}
