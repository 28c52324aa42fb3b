package com.pelmevel.ycm.japi.ue;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * User exit named by the setting ycm.ue.getItemList.class. It replaces or extends the item search.
 * <p>
 * Input: the Item filter of getItemList. Output: an ItemList whose root may carry
 * ContinueDefaultBehavior="Y" (the standard search also runs) and AppendItemDetails="Y" (each
 * returned Item is merged with the stored item of the same OrganizationCode, ItemID and
 * UnitOfMeasure), with Item children and an optional PageData child; or null.
 */
public interface YCMGetItemListUE {

	Document getItemList(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
