package com.pelmevel.ycm.japi.ue;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * User exit named by the setting ycm.ue.validateItemCreation.class. It is called with the input of
 * an item about to be created (the UE parameter EnterpriseCode holds the item's organization) and
 * rejects it by throwing YFSUserExitException. Its return value is not used.
 */
public interface YCMValidateItemCreationUE {

	Document validateItemCreation(YFSEnvironment env, Document inDoc) throws YFSUserExitException;
}
