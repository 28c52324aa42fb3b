// Stand-in for the platform's YFSEventManager: raises transaction events to the handlers the settings name.
package com.pelmevel.yfs.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Raises the events of a transaction. The handlers of an event are named by the setting
 * yfs.event.&lt;transaction&gt;.&lt;event&gt; as fully.qualified.Class.method (several may be given,
 * separated by commas); each is called on a new instance of its class with the context and the
 * event data: method(YFSEnvironment, org.w3c.dom.Document).
 */
public class YFSEventManager {

	public static final String PROPERTY_PREFIX = "yfs.event.";
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSEventManager.class);

	public YFSEventManager() {
	}

	/** True when the settings name a handler for the transaction's event. */
	public boolean isRaiseEventReqd(YFSContext ctx, String transactionId, String eventId) {
		return !getHandlers(transactionId, eventId).isEmpty();
	}

	/**
	 * Puts TransactionId, EventId and the parameters in the context's key map, in place of the
	 * previous event's, then calls each handler with the event data. A handler's error propagates
	 * (as a YFCException when it is not an unchecked exception already); the handlers after it are
	 * not called.
	 */
	@SuppressWarnings("rawtypes")
	public void raiseEvent(YFSContext ctx, Hashtable params, YFCDocument data, String transactionId, String eventId,
			String extra) {
		cat.beginTimer("raiseEvent");
		try {
			Map<String, String> keyMap = ctx.getKeyMap();
			keyMap.clear();
			if (params != null) {
				for (Object o : params.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					keyMap.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
				}
			}
			keyMap.put("TransactionId", transactionId);
			keyMap.put("EventId", eventId);
			Document doc = data == null ? null : data.getDocument();
			for (String handler : getHandlers(transactionId, eventId)) {
				if (cat.isVerboseEnabled()) {
					cat.verbose("Raising " + transactionId + "." + eventId + " to " + handler);
				}
				call(ctx, handler, doc);
			}
		} finally {
			cat.endTimer("raiseEvent");
		}
	}

	private static List<String> getHandlers(String transactionId, String eventId) {
		List<String> handlers = new ArrayList<String>();
		String value = YFSSystem.getProperty(PROPERTY_PREFIX + transactionId + "." + eventId);
		if (!YFCCommon.isVoid(value)) {
			for (String h : value.split(",")) {
				if (h.trim().length() > 0) {
					handlers.add(h.trim());
				}
			}
		}
		return handlers;
	}

	private static void call(YFSContext ctx, String handler, Document doc) {
		int dot = handler.lastIndexOf('.');
		if (dot <= 0 || dot == handler.length() - 1) {
			throw new YFCException("YFS10001", "Event handler is not Class.method: " + handler);
		}
		String className = handler.substring(0, dot);
		String methodName = handler.substring(dot + 1);
		try {
			Class<?> cls = Class.forName(className);
			Method method = cls.getMethod(methodName, YFSEnvironment.class, Document.class);
			Object target = java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null
					: cls.getDeclaredConstructor().newInstance();
			method.invoke(target, ctx, doc);
		} catch (InvocationTargetException e) {
			throw YFCException.causeOf(e);
		} catch (ReflectiveOperationException e) {
			YFCException ex = new YFCException(e);
			ex.setAttribute("EventHandler", handler);
			throw ex;
		}
	}
}
