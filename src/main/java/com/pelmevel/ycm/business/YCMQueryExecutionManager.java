/*
 * Runs item queries and builds SQL fragments for their item-specific conditions, adding verbose
 * logging and timers around the inherited query operations. A stored query is read by key and its
 * definition parsed; processItemListForQuery then takes the SQL of the first ExecutableQuery
 * element, optionally adds an organization check, and reads at most 1001 YFS_Item rows.
 * getItemListXMLForQuery renders that list through a getItemList template and uses the extra row
 * to set LastRecordSet. getCustomizedSQL picks a builder by a condition's TableName; the category
 * builder also records its tables in the caller's aTableName list.
 */
package com.pelmevel.ycm.business;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSQueryExecutionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Declares no instance fields of its own; each method works from its arguments plus the inherited
 * helpers and the static logger.
 */
public class YCMQueryExecutionManager extends YFSQueryExecutionManager {
    /**
     * One logger for the class, shared by every instance; the isVerboseEnabled checks keep the
     * parameter strings from being built unless verbose output is on.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YCMQueryExecutionManager.class);

    public YCMQueryExecutionManager() {
        if (cat.isVerboseEnabled())
            cat.verbose("YCMQueryExecutionManager- No Parameters");
    } //YCMQueryExecutionManager()

    /**
     * Logs only after the inherited create returns, so nothing is logged when it throws, and the
     * logged document includes any changes the super call made to queryDoc.
     */
    public void createQuery(YFSContext oEnv, YFCDocument queryDoc) {
        super.createQuery(oEnv, queryDoc);
        //Log, if possible, either the Query Document, created or complete input or output
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));
    } //createQuery()

    /**
     * Same order as createQuery: the inherited modify runs first and the logging follows only on
     * success.
     */
    public void modifyQuery(YFSContext oEnv, YFCDocument queryDoc) {
        super.modifyQuery(oEnv, queryDoc);
        //Log, if possible, either the Query Document, modified or complete input or output
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));
    } //modifyQuery()

    /**
     * beginTimer runs before the try while endTimer sits in finally, so the timer is closed
     * whether the inherited lookup returns or throws.
     */
    public YFCDocument getQueryDetails(YFSContext oEnv, String sQueryKey) {
        cat.beginTimer("getQueryDetails");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sQueryKey);
        try {
            return super.getQueryDetails(oEnv, sQueryKey);
        }
        finally {
            cat.endTimer("getQueryDetails");
        }
    } //getQueryDetails()

    /**
     * The key is logged only after the inherited delete succeeds.
     */
    public void deleteQuery(YFSContext oEnv, String sQueryKey) {
        super.deleteQuery(oEnv, sQueryKey);
        //Log, if possible, either the Query Key, generated or complete input or output
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sQueryKey);
    } //deleteQuery()

    /**
     * Same timing pattern as getQueryDetails around the inherited read.
     */
    public YFS_Query readQuery(YFSContext oEnv, String sQueryKey) {
        cat.beginTimer("readQuery");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sQueryKey);
        try {
            return super.readQuery(oEnv, sQueryKey);
        }
        finally {
            cat.endTimer("readQuery");
        }
    } //readQuery()

    /**
     * Returns an empty list when no query exists for the key or its stored definition is void;
     * otherwise the definition is run against the given sOrganizationCode, not any
     * OrganizationCode inside the definition. The list is not trimmed here, so it can hold up to
     * 1001 items.
     */
    public List getItemListForQuery(YFSContext oEnv, String sQueryKey, String sOrganizationCode) {
        cat.beginTimer("getItemListForQuery");
        try {
            if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sQueryKey + ":" + sOrganizationCode);

            List aItem = new ArrayList();
            try {
                //read the query
                YFS_Query oQuery = readQuery(oEnv, sQueryKey);

                if ( oQuery != null ) {
                    String sQueryDfn = oQuery.getQuery_Definition();
                    if ( ! isVoid(sQueryDfn) ) {
                        //Parse the stored query definition
                        YFCDocument queryDoc = YFCDocument.parse(sQueryDfn);

                        aItem = processItemListForQuery(oEnv, queryDoc, sOrganizationCode);
                    } // if
                } // if

                return aItem;
            } // try
            catch (Exception e) {
                // Any failure, including a parse error or a YFCException from the inner calls, is
                // rewrapped in a new YFCException.
                throw new YFCException (e);
            } // catch
        } // try
        finally {
            cat.endTimer("getItemListForQuery");
        } // finally
    } //getItemListForQuery()

    /**
     * Builds the ItemList output for queryDoc: the executable SQL is refreshed, the items are
     * read, and each item is rendered through the Item element of the getItemList template.
     */
    public YFCDocument getItemListXMLForQuery(YFSContext oEnv, YFCDocument queryDoc) {
        cat.beginTimer("getItemListXMLForQuery");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));
        // The return of getExecutableQuery is ignored; the next step reads the ExecutableQuery
        // element from queryDoc itself, so that call must leave it in the document or the list
        // comes back empty.
        try {
            //update the attributes for Actual SQL that is to be executed
            getExecutableQuery(oEnv, queryDoc);

            //Execute the query and get the list of item objects
            List aItem = getItemListForQuery(oEnv, queryDoc);

            //Output Document creation - document is named based on what is returned, vs being named by the XAPI
            YFCDocument outDoc = YFCDocument.createDocument();

            // Has to stay equal to the limit in processItemListForQuery, which fetches iMaxRecords
            // + 1 rows; otherwise LastRecordSet no longer tells whether more rows exist.
            int iMaxRecords = 1000; //Maximum records at any time being returned

            //Derive the input for the template from the query document
            YFCDocument templDoc = YCMUtils.getTemplateXML(oEnv, "getItemList", queryDoc);

            // A missing template aborts with error YCM0038 before any output is built.
            if ( templDoc == null ) {
                throw new YFCException("YCM0038","getItemList");
            } // if

            YFCElement templateRootNode = templDoc.getDocumentElement();
            YFCNodeList templateItemNodeList = templateRootNode.getElementsByTagName("Item");
            // Only the first Item element of the template shapes every output item.
            YFCElement templateItemNode = templateItemNodeList.item(0);

            YFCElement itemsElement = outDoc.createElement("ItemList");

            //Need to set the appropriate "LastRecordSet" and TotalItemList attribute in this Top level node.
            //One row more than iMaxRecords is fetched, so a full extra row shows more rows exist.
            if (aItem.size() > iMaxRecords) {
                itemsElement.setAttribute("LastRecordSet","N");
                // With 1001 rows fetched, the 1001st is dropped, LastRecordSet is N and
                // TotalItemList is 1000; with exactly 1000 rows nothing is dropped and
                // LastRecordSet is Y.
                aItem.remove(aItem.size()-1);
            } // if
            else
                itemsElement.setAttribute("LastRecordSet","Y");

            // Counts only the rows in this page, at most 1000, not every matching row in the
            // database.
            itemsElement.setAttribute("TotalItemList", aItem.size());

            //Now Populate the rest of the attributes in the Item node based on the template
            //and the updated condition
            for ( int i=0; i<aItem.size(); i++) {
                YFS_Item oItem = (YFS_Item)aItem.get(i);
                // Items whose getXML returns null are left out of the output but still counted in
                // TotalItemList, which was set before this loop.
                YFCElement itemNode = oItem.getXML(outDoc, templateItemNode);
                if (itemNode != null)
                    itemsElement.appendChild(itemNode);

                // LastItemKey comes from the last item in the list even when its XML was null; an
                // empty list leaves the attribute unset.
                if (i == aItem.size()-1)
                    itemsElement.setAttribute("LastItemKey", oItem.getItem_Key());
            } // for

            outDoc.appendChild(itemsElement);

            return outDoc;
        } // try
        finally {
            cat.endTimer("getItemListXMLForQuery");
        } // finally
    } //getItemListXMLForQuery()

    public List getItemListForQuery(YFSContext oEnv, YFCDocument queryDoc) {
        cat.beginTimer("getItemListForQuery");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));
        try {
            // The organization comes from the root element's OrganizationCode attribute; a void
            // value skips the organization check in processItemListForQuery.
            return processItemListForQuery(oEnv, queryDoc, queryDoc.getDocumentElement().getAttribute("OrganizationCode"));
        } // try
        finally {
            cat.endTimer("getItemListForQuery");
        } // finally
    } //getItemListForQuery()

    /**
     * Returns an empty list when queryDoc is void, has no ExecutableQuery element, has an empty
     * readable where clause, or names an organization code the colony lookup cannot find;
     * otherwise it reads up to iMaxRecords + 1 YFS_Item rows into the list.
     */
    private List processItemListForQuery(YFSContext oEnv, YFCDocument queryDoc, String sOrganizationCode) {
        cat.beginTimer("processItemListForQuery");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(queryDoc));

        try {
            List aItem = new ArrayList();
            int iMaxRecords = 1000; //Maximum records the XML form returns; one row more is fetched

            if (!isVoid(queryDoc)) {
                YFCElement queryRootNode = queryDoc.getDocumentElement();

                YFCNodeList exeQryNodeList =
                        queryRootNode.getElementsByTagName("ExecutableQuery");
                if (exeQryNodeList.getLength() > 0) {
                    // Only the first ExecutableQuery element is used, and its SQL attribute seeds
                    // the builder.
                    YFCElement exeQryNode = exeQryNodeList.item(0);
                    PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder(false);
                    pltQryBuilder.append(exeQryNode.getAttribute("SQL"));
                    // A query whose where clause reads as empty is never run, so a query with no
                    // conditions returns no items rather than every item.
                    if (!YFCCommon.equals(pltQryBuilder.getReadableWhereClause(), ""))
                    {
                      if (!YFCCommon.isVoid(sOrganizationCode)) {
                          //Add clause to limit the items to be returned based on Organizations Accessibility on Item
                          if ( ColonyUtil.isEnabled() ) {
                            // With colony enabled the organization is looked up in a separate read
                            // limited to the OrganizationCode field; no match ends the method with
                            // the empty list, while a match adds nothing to the item query.
                            PLTQueryBuilder qBldr = new PLTQueryBuilder(YFS_OrganizationDBHome.getInstance());
                            qBldr.appendString("ORGANIZATION_CODE","=",sOrganizationCode);

                            Set<String> oSet = new HashSet<String>();
                            oSet.add("OrganizationCode");
                            List<YFS_Organization> colOrg = YFS_OrganizationDBHome.getInstance().listWithWhere(oEnv, qBldr, Integer.MAX_VALUE, oSet);
                            // The int size is compared as a double against 0.0, so this branch is
                            // taken only for an empty result.
                            if ( YFCDoubleUtils.equal(colOrg.size(),0.0) ) {
                                return aItem;
                            } // if
                          }
                          else {
                              // Without colony the same check is folded into the item query as an
                              // EXISTS sub-select on YFS_ORGANIZATION, with the code passed
                              // through fixDBString first; it is not joined to YFS_ITEM, so it
                              // keeps or drops all rows together depending only on whether the
                              // code exists.
                              pltQryBuilder.appendAND();
                              pltQryBuilder.append("EXISTS");
                              pltQryBuilder.appendOpenParenthesis();
                              pltQryBuilder.append("SELECT '1' FROM YFS_ORGANIZATION YFS_ORGANIZATION");
                              pltQryBuilder.appendWHERE();
                              pltQryBuilder.appendString("YFS_ORGANIZATION.ORGANIZATION_CODE", "=",
                                                        YFCEntityDBHome.fixDBString(sOrganizationCode));
                              pltQryBuilder.appendCloseParenthesis();
                          } // else
                      } // if

                        //List Item Entity select based on the condition, one row more than
                        //iMaxRecords to show whether more rows exist
                        YFS_ItemDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,
                                                                    aItem, iMaxRecords + 1);
                    } // if
                } // if
            } // if
            return aItem;
        } // try
        finally {
            cat.endTimer("processItemListForQuery");
        } // finally
    } // processItemListForQuery()

    /**
     * Returns an empty string for a void TableName or any table other than the four handled here,
     * so the caller gets no extra condition for them; only the YFS_CATEGORY branch changes
     * aTableName.
     */
    public String getCustomizedSQL(YFSContext oEnv, YFCElement condnNode, List aTableName) {
        cat.beginTimer("getCustomizedSQL");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(condnNode) + ":" + YFCLogUtil.toString(aTableName));

        try {
            String sSubQry ="";
            String sTableName = condnNode.getAttribute("TableName");
            if (!isVoid(sTableName)) {
                // These are separate ifs, but a TableName can match at most one of them, so at
                // most one builder runs.
                if (equals(sTableName,"YFS_ITEM_ALIAS")) {
                    sSubQry = getSQLForItemAlias(oEnv, condnNode, aTableName);
                } // if

                if (equals(sTableName,"YFS_CATEGORY")) {
                    sSubQry = getSQLForCategory(oEnv, condnNode, aTableName);
                } // if

                if (equals(sTableName,"YFS_ITEM_EXCLUSION")) {
                    sSubQry = getSQLForItemExclusion(oEnv, condnNode, aTableName);
                } // if

                if (equals(sTableName,"YFS_ADDITIONAL_ATTRIBUTE")) {
                    sSubQry = getSQLForAdditionalAttribute(oEnv,condnNode,aTableName);
                } // if
            } // if

            return sSubQry;
        } // try
        finally {
            cat.endTimer("getCustomizedSQL");
        } // finally
    } // getCustomizedSQL()

    /**
     * Produces " EXISTS ( sub-query AND YFS_ITEM_ALIAS.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ", tying
     * alias rows back to the outer item; the appended AND needs the sub-query text to end where a
     * condition may follow. A void sub-query yields an empty string.
     */
    private String getSQLForItemAlias(YFSContext oEnv, YFCElement condnNode, List aTableName) {
        cat.beginTimer("getSQLForItemAlias");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(condnNode) + ":" + YFCLogUtil.toString(aTableName));

        try {
            StringBuffer sbItemAlias = new StringBuffer("");
            //Get the SQL for Item Alias
            String sSubQry = getSQLForSubQry(oEnv, condnNode, "YFS_ITEM_ALIAS",
                                             "ITEM_ALIAS_KEY");
            if (!isVoid(sSubQry)) {
                sbItemAlias.append(" EXISTS ( ");
                sbItemAlias.append(sSubQry);
                sbItemAlias.append(" AND YFS_ITEM_ALIAS.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
            } // if

            return sbItemAlias.toString();
        }
        finally {
            cat.endTimer("getSQLForItemAlias");
        }
    } //getSQLForItemAlias()

    /**
     * Builds a join condition rather than an EXISTS: item, category item and category are joined,
     * and each Statement's SQL is AND-ed on. It rewrites condnNode and its Statement prefixes in
     * place, and adds the two category tables to aTableName the first time any category condition
     * is built.
     */
    private String getSQLForCategory(YFSContext oEnv, YFCElement condnNode, List aTableName) {
        cat.beginTimer("getSQLForCategory");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(condnNode) + ":" + YFCLogUtil.toString(aTableName));
        try {
            StringBuffer sbCategory = new StringBuffer("");
            String sCondnQryTypeId = "";
            String sTableName = "YFS_CATEGORY";
            boolean bCategoryAdded = false;
            boolean bReverseStmntQryType = false;

            sCondnQryTypeId = condnNode.getAttribute("QryTypeId");
            //For a NOT condition, the QryTypeId is changed to " AND " and
            //each statement gets a NOT prefix instead
            if (! isVoid(sCondnQryTypeId) && sCondnQryTypeId.indexOf("NOT") != -1) {
                // Worked case: QryTypeId " NOT " becomes " AND ", a Statement with no Prefix gets
                // " NOT ", and one with Prefix "(" gets "( NOT ". Because the node is rewritten,
                // building the same condition again finds no NOT and leaves the prefixes as they
                // are.
                condnNode.setAttribute("QryTypeId", " AND ");
                bReverseStmntQryType = true;
            } // if

            // Both tables are added only when YFS_CATEGORY is absent, so a second category
            // condition shares the joined tables instead of listing them twice.
            if (! isCategoryAdded(oEnv,aTableName)) {
                aTableName.add("YFS_CATEGORY");
                aTableName.add("YFS_CATEGORY_ITEM");
            } // if
            else {
                bCategoryAdded = true;
            } // else
            //Join item, category item and category tables, in every category condition
            sbCategory.append(" YFS_ITEM.ITEM_KEY = YFS_CATEGORY_ITEM.ITEM_KEY ");
            sbCategory.append(" AND YFS_CATEGORY_ITEM.CATEGORY_KEY = YFS_CATEGORY.CATEGORY_KEY ");

            //Get the "Statement" node from the condnNode
            YFCNodeList stmntNodeList = condnNode.getElementsByTagName("Statement");
            for (int i=0; i<stmntNodeList.getLength(); i++) {
                YFCElement stmntNode = stmntNodeList.item(i);
                if (bReverseStmntQryType) {
                    String sPrefix = "";
                    sPrefix = stmntNode.getAttribute("Prefix");
                    if (isVoid(sPrefix))
                        sPrefix = "";
                    sPrefix = sPrefix + " NOT ";
                    stmntNode.setAttribute("Prefix", sPrefix);
                } // if
                // Each statement's SQL comes from the inherited getSQLForStatement with
                // YFS_CATEGORY as its table; a void result adds nothing.
                String sStmntSQL = getSQLForStatement(oEnv, stmntNode, sTableName);

                if (! isVoid(sStmntSQL) && ! isVoid(sbCategory.toString())) {
                    addAndClause(sbCategory, sStmntSQL);
                } // if
            } // for

            return sbCategory.toString();
        }
        finally {
            cat.endTimer("getSQLForCategory");
        }
    } // getSQLForCategory()

    /**
     * Matches only the exact, case-sensitive name YFS_CATEGORY; every entry is cast to String, so
     * a null or non-String entry throws instead of being skipped.
     */
    private boolean isCategoryAdded(YFSContext oEnv, List aTableName) {
        cat.beginTimer("isCategoryAdded");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(aTableName));

        try {
            for ( int i=0 ; i<aTableName.size() ; i++) {
                String sTableName = (String)aTableName.get(i);

                if ( sTableName.equals("YFS_CATEGORY") )
                    return true;
            } // for

            return false;
        } // try
        finally {
            cat.endTimer("isCategoryAdded");
        } // finally
    } // isCategoryAdded()

    //Appends the clause to sBuf, prefixed with " AND " unless the clause already contains one.
    private void addAndClause(StringBuffer sBuf, String clause) {
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + sBuf + ":" + clause);
        // A void clause leaves the buffer unchanged, so an empty statement adds no dangling AND.
        if (isVoid(clause))
            return;
        if (clause.indexOf(" AND ") == -1)
            sBuf.append(" AND ");
        sBuf.append(clause);
    } // addAndClause()

    /**
     * Same shape as the alias builder, correlated on YFS_ITEM_EXCLUSION.ITEM_KEY, but without a
     * timer.
     */
    private String getSQLForItemExclusion(YFSContext oEnv, YFCElement condnNode, List aTableName) {
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(condnNode) + ":" + YFCLogUtil.toString(aTableName));
        StringBuffer sbItemExclusion = new StringBuffer("");
        //Get the SQL for Item Exclusion
        String sSubQry =
                getSQLForSubQry(oEnv, condnNode, "YFS_ITEM_EXCLUSION", "ITEM_EXCLUSION_KEY");
        if (!isVoid(sSubQry)) {
            sbItemExclusion.append(" EXISTS ( ");
            sbItemExclusion.append(sSubQry);
            sbItemExclusion.append(" AND YFS_ITEM_EXCLUSION.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
        } // if
        return sbItemExclusion.toString();
    } // getSQLForItemExclusion()

    /**
     * Attribute rows are tied to items through PARENT_KEY plus PARENT_TABLE = 'YFS_ITEM', so rows
     * belonging to other parent tables never satisfy the EXISTS.
     */
    private String getSQLForAdditionalAttribute(YFSContext oEnv, YFCElement condnNode, List aTableName) {
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(condnNode) + ":" + YFCLogUtil.toString(aTableName));
        StringBuffer sbAddAttribute = new StringBuffer("");
        String sSubQry = getSQLForSubQry(oEnv, condnNode, "YFS_ADDITIONAL_ATTRIBUTE",
                                         "ADDITIONAL_ATTRIBUTE_KEY");
        if (!isVoid(sSubQry)) {
            sbAddAttribute.append(" EXISTS ( ");
            sbAddAttribute.append(sSubQry);
            sbAddAttribute.append(" AND YFS_ADDITIONAL_ATTRIBUTE.PARENT_KEY = YFS_ITEM.ITEM_KEY  ");
            sbAddAttribute.append(" AND YFS_ADDITIONAL_ATTRIBUTE.PARENT_TABLE = 'YFS_ITEM' )");
        } // if
        return sbAddAttribute.toString();
    } // getSQLForAdditionalAttribute()
}
