package com.pelmevel.ycm.business.search.structs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.lucene.util.OpenBitSet;

/**
 * A Lucene OpenBitSet (the documents of one search index that match a category or an attribute
 * value) in a form that can be put into the "SearchIndexCache". OpenBitSet is not Serializable in
 * Lucene 4, so the set's words are written and read here. The set may be null (no result).
 */
public class YCMOpenBitSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient OpenBitSet openBitSet;

	public YCMOpenBitSet(OpenBitSet openBitSet) {
		this.openBitSet = openBitSet;
	}

	/** The wrapped set; null when the wrapper was made for no result. */
	public OpenBitSet getOpenBitSet() {
		return openBitSet;
	}

	/** The number of documents in the set; 0 for no set. */
	public long cardinality() {
		return openBitSet == null ? 0L : openBitSet.cardinality();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeBoolean(openBitSet != null);
		if (openBitSet == null) {
			return;
		}
		int numWords = openBitSet.getNumWords();
		long[] words = openBitSet.getBits();
		out.writeInt(numWords);
		for (int i = 0; i < numWords; i++) {
			out.writeLong(words[i]);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (!in.readBoolean()) {
			openBitSet = null;
			return;
		}
		int numWords = in.readInt();
		long[] words = new long[numWords];
		for (int i = 0; i < numWords; i++) {
			words[i] = in.readLong();
		}
		openBitSet = new OpenBitSet(words, numWords);
	}

	public String toString() {
		return "YCMOpenBitSet[" + (openBitSet == null ? "null" : String.valueOf(openBitSet.cardinality())) + "]";
	}
}
