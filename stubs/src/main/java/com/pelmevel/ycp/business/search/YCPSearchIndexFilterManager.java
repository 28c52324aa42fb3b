package com.pelmevel.ycp.business.search;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.DocIdSet;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.OpenBitSet;

import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's YCPSearchIndexFilterManager: turns a Lucene filter, or an exact term,
 * into an OpenBitSet of the matching documents over a whole reader. Bits are global document ids
 * (the leaf's docBase plus its doc id), deleted documents are left out, and the set is sized to
 * the reader's maxDoc.
 */
public class YCPSearchIndexFilterManager {

	/** Error code raised when the index cannot be read while matching a term. */
	public static final String ERR_FILTER = "YCP_SEARCH_FILTER_FAILED";

	public YCPSearchIndexFilterManager() {
	}

	/** The live documents of reader that filter accepts. */
	public OpenBitSet getOpenBitSet(Filter filter, IndexReader reader) throws IOException {
		OpenBitSet bits = new OpenBitSet(reader.maxDoc());
		for (AtomicReaderContext leaf : reader.leaves()) {
			Bits liveDocs = leaf.reader().getLiveDocs();
			DocIdSet docs = filter.getDocIdSet(leaf, liveDocs);
			if (docs == null) {
				continue;
			}
			DocIdSetIterator it = docs.iterator();
			if (it == null) {
				continue;
			}
			for (int doc = it.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS; doc = it.nextDoc()) {
				// Filters may ignore acceptDocs, so deletions are checked here as well.
				if (liveDocs == null || liveDocs.get(doc)) {
					bits.fastSet(leaf.docBase + doc);
				}
			}
		}
		return bits;
	}

	/**
	 * The live documents of reader holding exactly the term value in field (no analysis). A null
	 * field or value matches nothing. A read failure raises a YFCException.
	 */
	public OpenBitSet getOpenBitSet(String field, String value, IndexReader reader) {
		if (field == null || value == null) {
			return new OpenBitSet(reader.maxDoc());
		}
		try {
			return getOpenBitSet(new QueryWrapperFilter(new TermQuery(new Term(field, value))), reader);
		} catch (IOException e) {
			YFCException ex = new YFCException(e, ERR_FILTER);
			ex.setAttribute("Field", field);
			ex.setAttribute("Value", value);
			ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
			throw ex;
		}
	}
}
