/** Stand-in for the platform's YFCException: an unchecked error with a code, a description and named attributes. */
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Attribute name under which the (code, info) constructor stores its info. */
	public static final String MORE_INFO = "ErrorRelatedMoreInfo";

	private String errorCode;
	private String errorDescription;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public YFCException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	public YFCException(String errorCode, String info) {
		super(errorCode);
		this.errorCode = errorCode;
		attributes.put(MORE_INFO, info);
	}

	/**
	 * Wraps another error. A wrapped YFCException gives its code, description and attributes, so
	 * callers still see the original error codes; any other error gives its message (or class
	 * name) as the code.
	 */
	public YFCException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		if (cause instanceof YFCException) {
			YFCException yfc = (YFCException) cause;
			this.errorCode = yfc.errorCode;
			this.errorDescription = yfc.errorDescription;
			this.attributes.putAll(yfc.attributes);
		} else if (cause != null) {
			this.errorCode = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
			this.errorDescription = cause.toString();
		}
	}

	/** Wraps another error under a new code; the cause's text becomes the description. */
	public YFCException(Throwable cause, String errorCode) {
		super(errorCode, cause);
		this.errorCode = errorCode;
		if (cause != null) {
			this.errorDescription = cause.toString();
		}
	}

	/** Null values and names with spaces are allowed. */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/** The live attribute map, in insertion order. */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setErrorDescription(String description) {
		this.errorDescription = description;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(errorCode);
		if (errorDescription != null) {
			sb.append(": ").append(errorDescription);
		}
		if (!attributes.isEmpty()) {
			sb.append(' ').append(attributes);
		}
		return sb.toString();
	}

	/** The error a reflective call threw: an unchecked one as it is, any other wrapped. */
	public static RuntimeException causeOf(java.lang.reflect.InvocationTargetException e) {
		Throwable cause = e.getCause();
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		return cause instanceof RuntimeException ? (RuntimeException) cause : new YFCException(cause);
	}
}
