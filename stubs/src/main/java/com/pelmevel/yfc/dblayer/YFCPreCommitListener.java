package com.pelmevel.yfc.dblayer;

/** Stand-in for the platform's pre-commit listener: called by commit() before the JDBC commit. */
public interface YFCPreCommitListener {

	void beforeCommit(YFCDBContext ctx);
}
