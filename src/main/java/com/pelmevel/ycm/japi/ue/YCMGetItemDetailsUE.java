package com.pelmevel.ycm.japi.ue;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * User exit named by the setting ycm.ue.getItemDetails.class. It is asked for an item that the
 * catalog does not hold.
 * <p>
 * Input: &lt;Item OrganizationCode ItemID UnitOfMeasure GlobalItemID AlternateUOM
 * InheritAttributesFromClassification/&gt;. Output: an Item document in the getItemDetails form,
 * or null (or a document without a root) when the exit does not know the item.
 */
public interface YCMGetItemDetailsUE {

	Document getItemDetails(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
