package com.pelmevel.ycm.japi.ue;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * User exit named by the setting ycm.ue.validateItemModification.class. It is called with the Item
 * element of an item about to be modified or deleted (the UE parameter EnterpriseCode holds the
 * item's organization) and rejects the change by throwing YFSUserExitException. Its return value
 * is not used.
 */
public interface YCMValidateItemModificationUE {

	Document validateItemModification(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
