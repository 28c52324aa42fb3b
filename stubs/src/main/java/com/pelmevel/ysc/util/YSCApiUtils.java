// Stand-in for the platform's YSCApiUtils: calls an API by name.
package com.pelmevel.ysc.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Calls an API of the catalog module by name: the public method api(YFSEnvironment, Document) of
 * the module's API class. The API reads the output template that the caller set on the
 * environment (setApiTemplate) itself.
 */
public class YSCApiUtils {

	private static final String API_CLASS = "com.pelmevel.ycm.api.YCMApiImpl";
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiUtils.class);

	private YSCApiUtils() {
	}

	/**
	 * Runs the API with the input and returns its output, or null when the API returns none. The
	 * flag is accepted and not used. Errors of the API propagate unchanged when unchecked, else as
	 * a YFCException; an unknown API gives YFS10001.
	 */
	public static YFCDocument invokeAPI(YFSEnvironment env, String apiName, YFCDocument in, boolean flag) {
		cat.beginTimer("invokeAPI:" + apiName);
		String previousApi = YFCLogRegistry.getCurrentApi();
		try {
			Class<?> cls = Class.forName(API_CLASS);
			Method method;
			try {
				method = cls.getMethod(apiName, YFSEnvironment.class, Document.class);
			} catch (NoSuchMethodException e) {
				YFCException ex = new YFCException("YFS10001", "No such API: " + apiName);
				ex.setAttribute("ApiName", apiName);
				throw ex;
			}
			YFCLogRegistry.setCurrentApi(apiName);
			Object out = method.invoke(cls.getDeclaredConstructor().newInstance(), env,
					in == null ? null : in.getDocument());
			return out == null ? null : YFCDocument.getDocumentFor((Document) out);
		} catch (InvocationTargetException e) {
			throw YFCException.causeOf(e);
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e);
		} finally {
			YFCLogRegistry.setCurrentApi(previousApi);
			cat.endTimer("invokeAPI:" + apiName);
		}
	}
}
