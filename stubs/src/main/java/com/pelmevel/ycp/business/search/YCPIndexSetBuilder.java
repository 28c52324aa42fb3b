package com.pelmevel.ycp.business.search;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's YCPIndexSetBuilder: writes one Lucene 4.10 index into a directory.
 * The constructor creates the directory if needed and opens an IndexWriter that replaces any index
 * already there; documents are added with addDocument, and close() commits and releases the
 * writer. Text is analyzed with StandardAnalyzer, the same analyzer YCPSearchIndexQueryManager
 * parses with.
 */
public class YCPIndexSetBuilder {

	/** Error code raised when the index directory cannot be written. */
	public static final String ERR_INDEX_WRITE = "YCP_SEARCH_INDEX_WRITE_FAILED";

	private final String indexDir;
	private final Analyzer analyzer;
	private Directory directory;
	private IndexWriter writer;

	/**
	 * Opens a writer on indexDir in create mode: an index already in the directory is replaced
	 * when the builder is closed.
	 */
	public YCPIndexSetBuilder(String indexDir) {
		this.indexDir = indexDir;
		this.analyzer = new StandardAnalyzer(Version.LUCENE_4_10_4);
		File dir = new File(indexDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw newException(indexDir, "Cannot create directory", null);
		}
		try {
			IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_4_10_4, analyzer);
			config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			directory = FSDirectory.open(dir);
			writer = new IndexWriter(directory, config);
		} catch (IOException e) {
			throw newException(indexDir, e.getMessage(), e);
		}
	}

	/**
	 * Builds a field from the config settings. indexSetting is the config's Index value:
	 * "TOKENIZED" or "ANALYZED" (with or without the "_NO_NORMS" suffix) gives an analyzed
	 * TextField; "NO" gives a stored-only field; anything else, including "UN_TOKENIZED",
	 * "NOT_ANALYZED", null and "", gives a StringField indexed as one exact term.
	 */
	public Field createIndexField(String name, String value, boolean store, String indexSetting) {
		Field.Store stored = store ? Field.Store.YES : Field.Store.NO;
		String setting = indexSetting == null ? "" : indexSetting.trim().toUpperCase();
		if (setting.startsWith("TOKENIZED") || setting.startsWith("ANALYZED")) {
			return new TextField(name, value, stored);
		}
		if (setting.equals("NO")) {
			// A field that is neither indexed nor stored is rejected by Lucene, so it is stored.
			return new StoredField(name, value);
		}
		return new StringField(name, value, stored);
	}

	/** Adds one document to the index being written. */
	public void addDocument(Document doc) {
		try {
			getWriter().addDocument(doc);
		} catch (IOException e) {
			throw newException(indexDir, e.getMessage(), e);
		}
	}

	/** Commits the documents added so far and closes the writer. A second call does nothing. */
	public void close() {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
			directory.close();
		} catch (IOException e) {
			throw newException(indexDir, e.getMessage(), e);
		} finally {
			writer = null;
		}
	}

	/** The analyzer used for analyzed fields. */
	public Analyzer getAnalyzer() {
		return analyzer;
	}

	private IndexWriter getWriter() {
		if (writer == null) {
			throw newException(indexDir, "Index writer is closed", null);
		}
		return writer;
	}

	private static YFCException newException(String path, String message, IOException cause) {
		YFCException ex = cause == null ? new YFCException(ERR_INDEX_WRITE)
				: new YFCException(cause, ERR_INDEX_WRITE);
		ex.setAttribute("IndexPath", String.valueOf(path));
		ex.setAttribute("ErrorMessage", String.valueOf(message));
		return ex;
	}
}
