/*
 * Fills a query input document with master-data and name-value nodes, letting a node's
 * OverRidingClass attribute replace the built-in handling through reflection.
 * populateMasterDataNode sends nodes with a MasterDataId either to the named class or to
 * YCMMasterDataManager; processNameValueNode sends leaf nodes either to the named class or to
 * getQueryInputNameValueNode, which acts only on AliasName nodes. For those, getAliasNameNode
 * rebuilds the leaf with one Name node per ITEM_ALIAS_TYPE common code of the organization found
 * in inBuf.
 */
package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSQueryInputManager;
import com.pelmevel.yfs.common.YFSRuleManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCMQueryInputManager extends YFSQueryInputManager {
/**
 * One logger for the class, shared by every instance; string building for verbose output happens
 * only when it is enabled.
 */
private static YFCLogCategory cat = YFCLogCategory.instance(YCMQueryInputManager.class);

    public YCMQueryInputManager() {
        if (cat.isVerboseEnabled())
            cat.verbose("YCMQueryInputManager- No Parameters");
    } //YCMQueryInputManager()

    /**
     * Delegates to the inherited builder; the timer is closed in finally even when that call
     * throws.
     */
    public YFCDocument getQueryInputXML(YFSContext oEnv, Map inBuf) {
        cat.beginTimer("getQueryInputXML");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inBuf));
        try {
            return super.getQueryInputXML(oEnv, inBuf);
        } // try
        finally {
            cat.endTimer("getQueryInputXML");
        } // finally
    } //getQueryInputXML()

    public void populateMasterDataNode(YFSContext oEnv, YFCElement masterDataNode,
                                          Map inBuf) {
        cat.beginTimer("populateMasterDataNode");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(masterDataNode) + ":" + YFCLogUtil.toString(inBuf));

        String sOverRidingClass = masterDataNode.getAttribute("OverRidingClass");
        String sMasterDataId = masterDataNode.getAttribute("MasterDataId");

        try {
            // Nothing happens for a node without MasterDataId, even if it names an
            // OverRidingClass.
            if ( ! isVoid(sMasterDataId) ) {
                if ( ! isVoid(sOverRidingClass) ) {
                    // The overriding class needs an accessible no-argument constructor and must
                    // itself declare getQueryInputMasterData with parameters YFSContext,
                    // YFCElement, HashMap and String exactly, since getDeclaredMethod does not
                    // find inherited methods; inBuf must be a HashMap at run time for the invoke
                    // to succeed, and the method's return value is discarded.
                    Class masterDataClass = Class.forName(sOverRidingClass);
                    Method masterClassMethod = masterDataClass.getDeclaredMethod("getQueryInputMasterData", new Class[] { YFSContext.class, YFCElement.class, HashMap.class, String.class } );
                    masterClassMethod.invoke(masterDataClass.newInstance(), new Object[] { oEnv, masterDataNode, inBuf, sMasterDataId } );
                } // if
                else {
                    YCMMasterDataManager oMasterDataManager = new YCMMasterDataManager();
                    oMasterDataManager.getQueryInputMasterData(oEnv, masterDataNode, inBuf, sMasterDataId);
                } // else
            } // if
        } // try
        catch (Exception e) {
            // Any failure, whether class loading, method lookup, instantiation or an exception
            // thrown inside the invoked method (which arrives wrapped in an
            // InvocationTargetException), surfaces as a YFCException.
            throw new YFCException(e);
        } // catch
        finally {
            cat.endTimer("populateMasterDataNode");
        } // finally
    } //populateMasterDataNode()

    public void processNameValueNode(YFSContext oEnv, YFCElement leafNode, Map inBuf) {
        cat.beginTimer("processNameValueNode");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(leafNode) + ":" + YFCLogUtil.toString(inBuf));
        String sOverRidingClass = leafNode.getAttribute("OverRidingClass");
        try {
            // Same reflective contract as for master data, with
            // getQueryInputNameValueNode(YFSContext, YFCElement, HashMap); unlike master data
            // nodes, a leaf is processed even without an identifying attribute.
            if ( ! isVoid(sOverRidingClass) ) {
                Class nameValueNodeClass = Class.forName(sOverRidingClass);
                Method nameValueMethod = nameValueNodeClass.getDeclaredMethod("getQueryInputNameValueNode", new Class[] { YFSContext.class, YFCElement.class, HashMap.class } );
                nameValueMethod.invoke(nameValueNodeClass.newInstance(), new Object[] { oEnv, leafNode, inBuf } );
            } // if
            else {
                getQueryInputNameValueNode(oEnv,leafNode,inBuf);
            } // else
        } // try
        catch (Exception e) {
            throw new YFCException(e);
        } // catch
        finally {
            cat.endTimer("processNameValueNode");
        } // finally
    } // processNameValueNode()

    /**
     * Only a NameValueNodeId of AliasName leads to any change; other ids and a void leaf are
     * ignored.
     */
    public void getQueryInputNameValueNode(YFSContext oEnv, YFCElement leafNode,
                                             Map inBuf) {
        cat.beginTimer("getQueryInputNameValueNode");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(leafNode) + ":" + YFCLogUtil.toString(inBuf));

        try {
            if (!isVoid(leafNode)) {
                String sNameValueNodeId = leafNode.getAttribute("NameValueNodeId");
                if ( !isVoid(sNameValueNodeId) ) {
                    if ( equals(sNameValueNodeId,"AliasName") ) {
                        getAliasNameNode(oEnv,leafNode,inBuf);
                    } // if
                } // if
            } // if
        } // try
        finally {
            cat.endTimer("getQueryInputNameValueNode");
        } // finally
    } // getQueryInputNameValueNode()

    /**
     * Uses the first Name child as a template, captured before removeChildNodes runs on the leaf,
     * then appends one deep clone per alias type; a leaf without a Name child is left untouched.
     */
    private void getAliasNameNode(YFSContext oEnv, YFCElement leafNode, Map inBuf) {
        cat.beginTimer("getAliasNameNode");
        if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(leafNode) + ":" + YFCLogUtil.toString(inBuf));
        try {
            YFCNodeList templateNameNodeList = null;
            YFCElement templateNameNode = null;

            templateNameNodeList = leafNode.getElementsByTagName("Name");
            if (templateNameNodeList.getLength() > 0 ) {
                templateNameNode = templateNameNodeList.item(0);
                removeChildNodes (oEnv,leafNode);
                YFCElement newTemplateNameNode = null;
                YFCElement newNameNode = null;
                // OrganizationCode is read from inBuf and cast to String; when it is void, no Name
                // nodes are added back after removeChildNodes.
                String sOrganizationCode = (String) inBuf.get("OrganizationCode");
                if (! isVoid(sOrganizationCode)) {
                    List aCommonCode = null;
                    YFS_Common_Code oCommonCode = null;
                    YFSRuleManager oRuleManager = new YFSRuleManager();
                    aCommonCode = oRuleManager.getCommonCodeList(oEnv, "ITEM_ALIAS_TYPE", sOrganizationCode);
                    for (int i=0 ; i< aCommonCode.size() ; i++) {
                        oCommonCode = (YFS_Common_Code) aCommonCode.get(i);
                        if (! isVoid(oCommonCode)) {
                            // The element name is the code value passed through removeBlankSpaces,
                            // while the unchanged value is given twice as the other two
                            // createNameValueNode arguments; with three alias types, up to three
                            // Name nodes are appended.
                            String sNewElementName = removeBlankSpaces(oCommonCode.getCode_Value());
                            newTemplateNameNode = templateNameNode.cloneNode(true);
                            newNameNode = createNameValueNode(oEnv, newTemplateNameNode, sNewElementName, oCommonCode.getCode_Value(), oCommonCode.getCode_Value(), inBuf);
                            if (! isVoid(newNameNode)) {
                                leafNode.appendChild(newNameNode);
                            } // if
                        } // if
                    } // for
                } // if
            } // if
        } // try
        finally {
            cat.endTimer("getAliasNameNode");
        } // finally
    } // getAliasNameNode
}
