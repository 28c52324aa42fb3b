package com.pelmevel.yfc.mdm;

/**
 * Stand-in for the platform's YFCModuleInitializer: a module's start-up hook, run once when the
 * runtime starts.
 */
public interface YFCModuleInitializer {

	void initialize();
}
