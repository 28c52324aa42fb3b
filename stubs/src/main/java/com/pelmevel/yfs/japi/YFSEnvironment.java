package com.pelmevel.yfs.japi;

import org.w3c.dom.Document;

/** Stand-in for the platform's environment: what services and user exits see of the context. */
public interface YFSEnvironment {

	void setApiTemplate(String apiName, Document template);

	Object getApiTemplate(String apiName);

	void clearApiTemplate(String apiName);

	String getUserId();
}
