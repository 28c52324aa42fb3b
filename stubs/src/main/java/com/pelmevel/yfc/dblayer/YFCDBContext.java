package com.pelmevel.yfc.dblayer;

import java.sql.Connection;

import com.pelmevel.yfc.date.YTimestamp;

/** Stand-in for the platform's database context: the transaction's connection and clock. */
public interface YFCDBContext {

	/** The transaction's JDBC connection; callers never close it. */
	Connection getConnection();

	/** The database clock. */
	YTimestamp getDBDate();
}
