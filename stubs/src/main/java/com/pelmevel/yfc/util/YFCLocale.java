/** Stand-in for the platform's YFCLocale: the locale of a context. */
package com.pelmevel.yfc.util;

/**
 * The context hands its locale to output documents and to YFSSystem.getString. No localized
 * strings ship with the stand-in, so nothing reads the locale's code and it keeps none.
 */
public class YFCLocale {
}
