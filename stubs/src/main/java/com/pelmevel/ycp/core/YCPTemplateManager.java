package com.pelmevel.ycp.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.w3c.dom.Document;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's template manager. An API's output template is, in this order: the
 * template set on the context (setApiTemplate), a template file templates/&lt;api&gt;.xml in the
 * stand-in's resources, or null.
 */
public class YCPTemplateManager {

	private static final YCPTemplateManager instance = new YCPTemplateManager();

	public static YCPTemplateManager getInstance() {
		return instance;
	}

	public YFCDocument getAPITemplate(YFSContext ctx, String apiName, YFCDocument in, YFCDataBuf buf) {
		Object set = ctx.getApiTemplate(apiName);
		if (set instanceof Document) {
			return YFCDocument.getDocumentFor(YFCDocument.getDocumentFor((Document) set).getString());
		}
		return resource("/templates/" + apiName + ".xml");
	}

	/** Registers the API's output template for the next invoke of the entity API on this context. */
	public void setEntityTemplate(YFSContext ctx, String apiName, YFCDocument in, String entityApiName) {
		YFCDocument template = getAPITemplate(ctx, apiName, in, null);
		if (template != null) {
			ctx.setEntityTemplate(entityApiName, template);
		}
	}

	/** The template a user exit's input is built from, or null. */
	public YFCDocument getUserExitTemplate(YFSContext ctx, String userExitKey) {
		return resource("/templates/" + userExitKey + ".xml");
	}

	/** The template of an event's data: templates/&lt;transaction&gt;.&lt;event&gt;.xml, or null. */
	@SuppressWarnings("rawtypes")
	public YFCDocument getEventTemplate(YFSContext ctx, String transactionId, String eventId, Map params) {
		return resource("/templates/" + transactionId + "." + eventId + ".xml");
	}

	private static YFCDocument resource(String path) {
		try (InputStream in = YCPTemplateManager.class.getResourceAsStream(path)) {
			return in == null ? null : YFCDocument.getDocumentFor(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}
}
