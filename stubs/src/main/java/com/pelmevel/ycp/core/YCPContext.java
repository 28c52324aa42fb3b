package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;

/** Stand-in for the platform's context class: a YFSContext on its own connection from the settings. */
public class YCPContext extends YFSContext {

	public YCPContext(String userId, String progId) {
		super(userId, progId);
	}
}
