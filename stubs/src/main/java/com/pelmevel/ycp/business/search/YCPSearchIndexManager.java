package com.pelmevel.ycp.business.search;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's YCPSearchIndexManager: opens a searcher over the Lucene 4.10 index
 * stored in a file-system directory.
 */
public class YCPSearchIndexManager {

	/** Error code raised when no index can be opened at the given path. */
	public static final String ERR_INDEX_NOT_FOUND = "YCP_SEARCH_INDEX_NOT_FOUND";

	/** Error code raised when the index exists but cannot be read. */
	public static final String ERR_INDEX_READ = "YCP_SEARCH_INDEX_READ_FAILED";

	private YCPSearchIndexManager() {
	}

	/**
	 * Opens a new DirectoryReader on the index at fullPath and wraps it in a searcher. The caller
	 * owns the reader (searcher.getIndexReader()) and closes it. A missing directory or a directory
	 * holding no index raises a YFCException with the path as attribute IndexPath.
	 */
	public static IndexSearcher getSearcher(String fullPath) {
		if (fullPath == null || !new File(fullPath).isDirectory()) {
			throw newException(ERR_INDEX_NOT_FOUND, fullPath, null);
		}
		Directory dir = null;
		try {
			dir = FSDirectory.open(new File(fullPath));
			if (!DirectoryReader.indexExists(dir)) {
				dir.close();
				throw newException(ERR_INDEX_NOT_FOUND, fullPath, null);
			}
			return new IndexSearcher(DirectoryReader.open(dir));
		} catch (IOException e) {
			closeQuietly(dir);
			throw newException(ERR_INDEX_READ, fullPath, e);
		}
	}

	private static YFCException newException(String code, String path, IOException cause) {
		YFCException ex = cause == null ? new YFCException(code) : new YFCException(cause, code);
		ex.setAttribute("IndexPath", String.valueOf(path));
		if (cause != null) {
			ex.setAttribute("ErrorMessage", String.valueOf(cause.getMessage()));
		}
		return ex;
	}

	private static void closeQuietly(Directory dir) {
		if (dir == null) {
			return;
		}
		try {
			dir.close();
		} catch (IOException ignored) {
			// the open failure is the one reported
		}
	}
}
