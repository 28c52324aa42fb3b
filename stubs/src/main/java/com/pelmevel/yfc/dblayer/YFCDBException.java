package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

/** Stand-in for the platform's database error: a YFCException that carries the SQL text. */
public class YFCDBException extends YFCException {

	private static final long serialVersionUID = 1L;

	public YFCDBException(Throwable cause) {
		super(cause, "YFC0001");
		setErrorDescription(cause.getMessage());
	}

	public void setSqlStatement(String sql) {
		setAttribute("SqlStatement", sql);
	}
}
