package com.pelmevel.ycm.japi.ue;

import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

/**
 * User exit named by the setting ycm.ue.parseAsset.class. While the catalog index is built, it
 * turns the content of an asset (the stream) into text to index. The Asset document is shaped by
 * the user exit template of ycm.ue.parseAsset.class. It returns null when it has no text for the
 * asset.
 */
public interface YCMParseAssetUE {

	Reader parseAsset(YFSEnvironment env, InputStream content, Document assetDoc) throws YFSUserExitException;
}
