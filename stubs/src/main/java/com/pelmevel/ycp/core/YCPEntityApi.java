package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntityMeta;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's generic entity API: invoke(ctx, "&lt;verb&gt;&lt;Entity&gt;", doc) with
 * the verbs list, get, create, modify, delete and manage (@Operation Create, Modify or Delete, else
 * create or modify). The entity map (entities.xml) gives the entity's class and table. List returns
 * &lt;XList&gt;&lt;X/&gt;…&lt;/XList&gt;, never null; get returns null when nothing is found.
 */
public class YCPEntityApi {

	private static final YCPEntityApi instance = new YCPEntityApi();
	private static final String[] VERBS = { "list", "get", "create", "modify", "delete", "manage" };

	public static YCPEntityApi getInstance() {
		return instance;
	}

	public YFCDocument invoke(YFSContext ctx, String apiName, YFCDocument in) {
		return invoke(ctx, apiName, in, null);
	}

	/** A null template means the one registered by setEntityTemplate, else all attributes. */
	public YFCDocument invoke(YFSContext ctx, String apiName, YFCDocument in, YFCElement template) {
		String verb = null;
		for (String v : VERBS) {
			if (apiName.startsWith(v)) {
				verb = v;
			}
		}
		String entity = verb == null ? null : apiName.substring(verb.length());
		String className = entity == null ? null : YFCEntityMeta.classForXmlName(entity);
		if (className == null) {
			YFCException ex = new YFCException("YCP0001");
			ex.setAttribute("ApiName", apiName);
			throw ex;
		}
		YFCDocument registered = ctx.takeEntityTemplate(apiName);
		if (template == null && registered != null) {
			template = registered.getDocumentElement();
		}
		if (template == null) {
			// The platform always hands an entity a template: an empty one means all attributes
			// (custom entity classes such as YFS_Entitle_Rule_AssignmentImpl read it)
			template = YFCDocument.createDocument(entity).getDocumentElement();
		}
		YFCElement root = in.getDocumentElement();
		if (root == null || !entity.equals(root.getNodeName())) {
			YFCException ex = new YFCException("YCP0073");
			ex.setAttribute("Element", root == null ? null : root.getNodeName());
			throw ex;
		}
		YFCEntityDBHome<YFCEntity> home = new YFCEntityDBHome<YFCEntity>(className);
		if (verb.equals("list")) {
			return list(ctx, home, entity, root, template);
		}
		if (verb.equals("manage")) {
			String op = root.getAttribute("Operation");
			if (YFCCommon.equals(op, "Delete")) {
				verb = "delete";
			} else if (YFCCommon.equals(op, "Create")) {
				verb = "create";
			} else if (YFCCommon.equals(op, "Modify")) {
				verb = "modify";
			} else {
				verb = home.selectWithKey(ctx, root) == null ? "create" : "modify";
			}
		}
		YFCEntity record;
		if (verb.equals("create")) {
			record = YFCEntity.newInstance(className, ctx);
			record.readXML(root);
			record.updateRecursive();
		} else {
			record = home.selectWithKey(ctx, root);
			if (record == null) {
				if (verb.equals("get")) {
					return null;
				}
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("Entity", entity);
				ex.setAttribute("Input", root.getString());
				throw ex;
			}
			if (verb.equals("modify")) {
				record.readXML(root);
				record.updateRecursive();
			} else if (verb.equals("delete")) {
				record.deleteRecursive();
			}
		}
		YFCDocument out = YFCDocument.createDocument();
		out.appendChild(record.getXML(out, template, entity));
		return out;
	}

	private YFCDocument list(YFSContext ctx, YFCEntityDBHome<YFCEntity> home, String entity, YFCElement root,
			YFCElement template) {
		YFCElement recordTemplate = template;
		if (template != null && template.getNodeName().equals(entity + "List")) {
			recordTemplate = template.getChildElement(entity);
		}
		PLTQueryBuilder where = home.getWhereClausePS(root);
		// A child element naming an entity whose key is a column of this one filters through it
		// (ClassificationPurpose/CategoryDomain@OrganizationCode)
		YFCEntityMeta meta = YFCEntityMeta.forClass(YFCEntityMeta.classForXmlName(entity));
		for (YFCElement child : root.getChildren()) {
			String childClass = YFCEntityMeta.classForXmlName(child.getNodeName());
			YFCEntityMeta childMeta = childClass == null ? null : YFCEntityMeta.forClass(childClass);
			if (childMeta == null || childMeta.primaryKey == null || !meta.columns().contains(childMeta.primaryKey)) {
				continue;
			}
			PLTQueryBuilder childWhere = new YFCEntityDBHome<YFCEntity>(childClass).getWhereClausePS(child);
			if (childWhere.hasQueryAdded()) {
				if (where.hasQueryAdded()) {
					where.appendAND();
				}
				where.append(childMeta.primaryKey + " IN (SELECT " + childMeta.primaryKey + " FROM " + childMeta.table
						+ " WHERE ").appendQueryBuilder(childWhere).append(")");
			}
		}
		int max = root.getIntAttribute("MaximumRecords") > 0 ? root.getIntAttribute("MaximumRecords") : 5000;
		YFCDocument out = YFCDocument.createDocument(entity + "List");
		for (YFCEntity record : home.listWithWhere(ctx, new PLTQueryBuilder(true).appendQueryBuilder(where), max)) {
			out.getDocumentElement().appendChild(record.getXML(out, recordTemplate, entity));
		}
		return out;
	}
}
