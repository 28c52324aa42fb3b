/** Stand-in for the platform's YFSUserExitException: the checked error a user exit throws. */
package com.pelmevel.yfs.japi;

public class YFSUserExitException extends Exception {

	private static final long serialVersionUID = 1L;

	public YFSUserExitException() {
		super();
	}

	public YFSUserExitException(String message) {
		super(message);
	}
}
