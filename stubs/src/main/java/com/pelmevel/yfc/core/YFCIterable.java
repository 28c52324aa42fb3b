/** Stand-in for the platform's YFCIterable: a snapshot that is both an Iterator and an Iterable. */
package com.pelmevel.yfc.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class YFCIterable<T> implements Iterator<T>, Iterable<T> {

	private final List<T> items;
	private int next = 0;

	/** Iterates over a copy of the collection, so changes made while iterating do not disturb it. */
	public YFCIterable(Collection<? extends T> items) {
		this.items = new ArrayList<T>(items);
	}

	/** Drains the iterator into a snapshot. */
	public YFCIterable(Iterator<? extends T> it) {
		this.items = new ArrayList<T>();
		while (it.hasNext()) {
			this.items.add(it.next());
		}
	}

	@Override
	public boolean hasNext() {
		return next < items.size();
	}

	@Override
	public T next() {
		if (next >= items.size()) {
			throw new NoSuchElementException();
		}
		return items.get(next++);
	}

	/** A fresh iteration from the first item, independent of this object's own position. */
	@Override
	public Iterator<T> iterator() {
		return new YFCIterable<T>(items);
	}
}
