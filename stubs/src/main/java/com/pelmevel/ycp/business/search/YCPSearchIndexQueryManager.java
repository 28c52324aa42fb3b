package com.pelmevel.ycp.business.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Version;

import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's YCPSearchIndexQueryManager: parses query strings with Lucene's classic
 * QueryParser and StandardAnalyzer (the analyzer YCPIndexSetBuilder indexes with), and runs queries
 * on a searcher, returning the stored values of the hits. Subclasses set the default fields.
 */
public class YCPSearchIndexQueryManager {

	/** Error code raised when a query string cannot be parsed. */
	public static final String ERR_QUERY_PARSE = "YCP_SEARCH_QUERY_PARSE_FAILED";

	/** Error code raised when a search fails to read the index. */
	public static final String ERR_SEARCH = "YCP_SEARCH_FAILED";

	private final Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_4_10_4);
	private String[] defaultFields;

	/** A manager with no default fields: queries must name their fields, or call setDefaultFields. */
	public YCPSearchIndexQueryManager() {
		this(new String[0]);
	}

	/** A manager whose unqualified query terms search the given fields. */
	public YCPSearchIndexQueryManager(String[] defaultFields) {
		setDefaultFields(defaultFields);
	}

	/**
	 * The classic query parser reads "/A/B" as a regular expression, so category paths are
	 * written with "_" in place of every "/" both in the index and in queries.
	 */
	public static String replaceSlashForParsing(String value) {
		return value == null ? null : value.replace('/', '_');
	}

	public String[] getDefaultFields() {
		return defaultFields.clone();
	}

	public void setDefaultFields(String[] fields) {
		defaultFields = fields == null ? new String[0] : fields.clone();
	}

	public Analyzer getAnalyzer() {
		return analyzer;
	}

	/** Parses queryString against the default fields. */
	public Query parseQuery(String queryString) {
		return parseQuery(queryString, defaultFields);
	}

	/**
	 * Parses queryString with the classic parser; unqualified terms go to the given fields (one
	 * field: QueryParser, several: MultiFieldQueryParser). A syntax error, or unqualified terms
	 * with no field to go to, raises a YFCException with attribute Query.
	 */
	public Query parseQuery(String queryString, String[] fields) {
		try {
			QueryParser parser;
			if (fields == null || fields.length == 0) {
				parser = new FieldRequiredParser(analyzer);
			} else if (fields.length == 1) {
				parser = new QueryParser(Version.LUCENE_4_10_4, fields[0], analyzer);
			} else {
				parser = new MultiFieldQueryParser(Version.LUCENE_4_10_4, fields, analyzer);
			}
			return parser.parse(queryString);
		} catch (ParseException | RuntimeException e) {
			YFCException ex = new YFCException(e, ERR_QUERY_PARSE);
			ex.setAttribute("Query", String.valueOf(queryString));
			ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
			throw ex;
		}
	}

	/**
	 * Runs query on searcher, restricted by filter when it is not null, and returns the stored
	 * fields of the best maxHits documents, best first.
	 */
	public List<Document> search(IndexSearcher searcher, Query query, Filter filter, int maxHits) {
		try {
			List<Document> result = new ArrayList<Document>();
			if (maxHits <= 0) {
				return result;
			}
			TopDocs hits = searcher.search(query, filter, maxHits);
			for (ScoreDoc hit : hits.scoreDocs) {
				result.add(searcher.doc(hit.doc));
			}
			return result;
		} catch (IOException e) {
			YFCException ex = new YFCException(e, ERR_SEARCH);
			ex.setAttribute("Query", String.valueOf(query));
			ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
			throw ex;
		}
	}

	/**
	 * Like search, but returns only the stored value of field for each hit, best first. Hits
	 * without a stored value for the field are skipped.
	 */
	public List<String> getFieldValues(IndexSearcher searcher, Query query, Filter filter,
			int maxHits, String field) {
		List<String> values = new ArrayList<String>();
		for (Document doc : search(searcher, query, filter, maxHits)) {
			String value = doc.get(field);
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * The classic parser with no default field: a term that does not name its field is a parse
	 * error, instead of a query on a null field.
	 */
	private static class FieldRequiredParser extends QueryParser {

		FieldRequiredParser(Analyzer analyzer) {
			super(Version.LUCENE_4_10_4, null, analyzer);
		}

		private static void requireField(String field, String text) throws ParseException {
			if (field == null) {
				throw new ParseException("No field given for '" + text + "' and no default field");
			}
		}

		@Override
		protected Query getFieldQuery(String field, String text, boolean quoted) throws ParseException {
			requireField(field, text);
			return super.getFieldQuery(field, text, quoted);
		}

		@Override
		protected Query getFieldQuery(String field, String text, int slop) throws ParseException {
			requireField(field, text);
			return super.getFieldQuery(field, text, slop);
		}

		@Override
		protected Query getRangeQuery(String field, String part1, String part2, boolean startInclusive,
				boolean endInclusive) throws ParseException {
			requireField(field, part1 + " TO " + part2);
			return super.getRangeQuery(field, part1, part2, startInclusive, endInclusive);
		}

		@Override
		protected Query getWildcardQuery(String field, String text) throws ParseException {
			requireField(field, text);
			return super.getWildcardQuery(field, text);
		}

		@Override
		protected Query getRegexpQuery(String field, String text) throws ParseException {
			requireField(field, text);
			return super.getRegexpQuery(field, text);
		}

		@Override
		protected Query getPrefixQuery(String field, String text) throws ParseException {
			requireField(field, text);
			return super.getPrefixQuery(field, text);
		}

		@Override
		protected Query getFuzzyQuery(String field, String text, float minSimilarity) throws ParseException {
			requireField(field, text);
			return super.getFuzzyQuery(field, text, minSimilarity);
		}
	}
}
