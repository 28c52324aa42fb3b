package com.pelmevel.shared.ycp;

/**
 * Stand-in for the platform's YCPExtension: code contributed to a named extension point through
 * YCPExtensionPointRegistry. Subclasses extend it and implement contribute.
 */
public abstract class YCPExtension {

	/**
	 * Called when the extension point extensionPointName is reached; data is what the caller of
	 * the point passes (for example the entity or struct concerned), and may be null.
	 */
	public abstract void contribute(YFSContext ctx, String extensionPointName, Object data);
}
