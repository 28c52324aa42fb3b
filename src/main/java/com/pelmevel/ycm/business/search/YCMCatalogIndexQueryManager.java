package com.pelmevel.ycm.business.search;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.search.YCPSearchIndexQueryManager;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Builds the Lucene queries of catalog search for one locale's index. Free text goes to the
 * fields the configuration indexes tokenized (descriptions, category descriptions, asset text…).
 * Query text is analyzed per field the way the field was indexed: StandardAnalyzer for tokenized
 * fields, the whole value as one exact term for the others (item ID, category path, attribute
 * values), so "ItemID:ABC-1" matches the item ID as stored. Wildcard, prefix, fuzzy and range
 * terms are lowercased only for tokenized fields.
 */
public class YCMCatalogIndexQueryManager extends YCPSearchIndexQueryManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexQueryManager.class);

	private final String locale;
	private final YCMSearchIndexConfigManager config;
	private final Analyzer perFieldAnalyzer;

	public YCMCatalogIndexQueryManager(YFSContext ctx, String sLocale) {
		super();
		locale = sLocale;
		config = YCMSearchIndexConfigManager.getInstance(ctx);
		List<String> tokenized = config.getTokenizedFieldNames();
		setDefaultFields(tokenized.toArray(new String[tokenized.size()]));
		Map<String, Analyzer> analyzers = new HashMap<String, Analyzer>();
		Analyzer standard = new StandardAnalyzer(Version.LUCENE_4_10_4);
		for (String sField : tokenized) {
			analyzers.put(sField, standard);
		}
		perFieldAnalyzer = new PerFieldAnalyzerWrapper(new KeywordAnalyzer(), analyzers);
	}

	public String getLocale() {
		return locale;
	}

	/** Keyword analysis for fields not indexed tokenized, StandardAnalyzer for the others. */
	public Analyzer getAnalyzer() {
		return perFieldAnalyzer;
	}

	/**
	 * Parses queryString with the classic syntax; unqualified terms go to the given fields. A
	 * syntax error, or unqualified terms with no field, raises YFCException
	 * YCP_SEARCH_QUERY_PARSE_FAILED with attribute Query.
	 */
	public Query parseQuery(String queryString, String[] fields) {
		try {
			if (fields == null || fields.length == 0) {
				throw new ParseException("No field to search for '" + queryString + "'");
			}
			return new CatalogQueryParser(fields).parse(queryString);
		} catch (ParseException | RuntimeException e) {
			if (e instanceof YFCException) {
				throw (YFCException) e;
			}
			YFCException ex = new YFCException(e, ERR_QUERY_PARSE);
			ex.setAttribute("Query", String.valueOf(queryString));
			ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
			throw ex;
		}
	}

	/**
	 * The query of a Terms element: each &lt;Term Value [Field] [Condition]/&gt; is parsed (in
	 * Field when given, else in the default fields) and added with its Condition: SHOULD
	 * (default), MUST or MUST_NOT. A value that does not parse is searched as literal text. No
	 * terms, or only MUST_NOT ones, match all documents (less the excluded ones).
	 */
	public Query getTermsQuery(YFCElement eTerms) {
		cat.beginTimer("getTermsQuery");
		try {
			BooleanQuery query = new BooleanQuery();
			boolean bPositive = false;
			if (eTerms != null) {
				for (YFCElement eTerm : eTerms.getChildren("Term")) {
					String sValue = eTerm.getAttribute("Value");
					if (YFCCommon.isVoid(sValue)) {
						continue;
					}
					BooleanClause.Occur occur = getOccur(eTerm.getAttribute("Condition"));
					String sField = eTerm.getAttribute("Field");
					String[] fields = YFCCommon.isVoid(sField) ? getDefaultFields() : new String[] { sField.trim() };
					Query q;
					try {
						q = parseQuery(sValue, fields);
					} catch (YFCException e) {
						cat.debug("Term not parsed, searched as text: %s", sValue);
						q = parseQuery(QueryParser.escape(sValue), fields);
					}
					query.add(q, occur);
					bPositive |= occur != BooleanClause.Occur.MUST_NOT;
				}
			}
			if (!bPositive) {
				query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
			}
			cat.debug("Terms query: %s", query);
			return query;
		} finally {
			cat.endTimer("getTermsQuery");
		}
	}

	/**
	 * An exact match of one value in an untokenized field. For a number, its padded form
	 * (YCMCatalogIndexPricingBuilder.padNumber) matches too, since DECIMAL and INTEGER attribute
	 * values are indexed padded.
	 */
	public Query getExactValueQuery(String sField, String sValue) {
		String sPadded = YCMCatalogIndexPricingBuilder.padNumber(sValue);
		TermQuery exact = new TermQuery(new Term(sField, sValue));
		if (sPadded == null || sPadded.equals(sValue)) {
			return exact;
		}
		BooleanQuery either = new BooleanQuery();
		either.add(exact, BooleanClause.Occur.SHOULD);
		either.add(new TermQuery(new Term(sField, sPadded)), BooleanClause.Occur.SHOULD);
		return either;
	}

	private static BooleanClause.Occur getOccur(String sCondition) {
		if (YFCCommon.isVoid(sCondition)) {
			return BooleanClause.Occur.SHOULD;
		}
		String s = sCondition.trim().toUpperCase(Locale.ROOT);
		if (s.equals("MUST") || s.equals("AND")) {
			return BooleanClause.Occur.MUST;
		}
		if (s.equals("MUST_NOT") || s.equals("NOT")) {
			return BooleanClause.Occur.MUST_NOT;
		}
		if (s.equals("SHOULD") || s.equals("OR")) {
			return BooleanClause.Occur.SHOULD;
		}
		YFCException ex = new YFCException("YCM0002");
		ex.setAttribute("Condition", sCondition);
		throw ex;
	}

	/**
	 * The classic parser over the given fields with the per-field analyzer; expanded terms are
	 * lowercased only in tokenized fields.
	 */
	private class CatalogQueryParser extends MultiFieldQueryParser {

		CatalogQueryParser(String[] fields) {
			super(Version.LUCENE_4_10_4, fields, perFieldAnalyzer);
			setLowercaseExpandedTerms(false);
		}

		private String fold(String field, String text) {
			if (field != null && text != null && config.isTokenizedField(field)) {
				return text.toLowerCase(Locale.ROOT);
			}
			return text;
		}

		@Override
		protected Query getWildcardQuery(String field, String termStr) throws ParseException {
			return super.getWildcardQuery(field, fold(field, termStr));
		}

		@Override
		protected Query getPrefixQuery(String field, String termStr) throws ParseException {
			return super.getPrefixQuery(field, fold(field, termStr));
		}

		@Override
		protected Query getFuzzyQuery(String field, String termStr, float minSimilarity) throws ParseException {
			return super.getFuzzyQuery(field, fold(field, termStr), minSimilarity);
		}

		@Override
		protected Query getRegexpQuery(String field, String termStr) throws ParseException {
			return super.getRegexpQuery(field, fold(field, termStr));
		}

		@Override
		protected Query getRangeQuery(String field, String part1, String part2, boolean startInclusive,
				boolean endInclusive) throws ParseException {
			return super.getRangeQuery(field, fold(field, part1), fold(field, part2), startInclusive, endInclusive);
		}
	}
}
