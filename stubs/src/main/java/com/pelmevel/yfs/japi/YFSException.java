/** Stand-in for the platform's YFSException: the API-level unchecked error, a YFCException with a code. */
package com.pelmevel.yfs.japi;

import com.pelmevel.yfc.util.YFCException;

public class YFSException extends YFCException {

	private static final long serialVersionUID = 1L;

	public YFSException(String errorCode) {
		super(errorCode);
	}
}
