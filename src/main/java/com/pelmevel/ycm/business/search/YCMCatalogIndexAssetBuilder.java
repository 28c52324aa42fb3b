/*
 * Adds the text of an item's file assets to a Lucene document as searchable fields. For each asset
 * attribute configured under the entity node, addAssetInfoToDoc loads the item's assets of that
 * Type and opens each one as a file named by content location plus content ID. It then asks
 * parseStream for a Reader over the file. parseStream tries a parseAsset user exit first and falls
 * back to reading .html assets as plain text. A null Reader skips the asset and closes its stream,
 * and a file that cannot be opened is skipped with only debug logging.
 */
package com.pelmevel.ycm.business.search;

import com.pelmevel.shared.dbi.YFS_Asset;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.japi.ue.YCMParseAssetUE;
import com.pelmevel.ycp.business.search.YCPIndexSetBuilder;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.TextField;
import org.apache.lucene.util.IOUtils;

/**
 * Sub-component for asset information.
 */
public class YCMCatalogIndexAssetBuilder {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexAssetBuilder.class);

    /**
     * Chooses which search-index configuration YCMSearchIndexConfigManager returns the attribute
     * list from.
     */
    private String searchIndexProcessKey;

    public YCMCatalogIndexAssetBuilder(String sProcessKey) {
        searchIndexProcessKey = sProcessKey;
    }

	public Document addAssetInfoToDoc(YFSContext ctx, Document indexDocument, YFCElement entityNode, YCPIndexSetBuilder builder, YFS_Item oItem, String fieldNamePrefix){
		cat.beginTimer("addAssetInfoToDoc");

		// For each asset attribute configured, load each asset of the Item and add to Document
		YFCIterable<YFCElement> elem = YCMSearchIndexConfigManager.getInstance(ctx,searchIndexProcessKey).
				getAttributeList(entityNode);
		while(elem.hasNext()){
			YFCElement assetConfig = elem.next();
			// A null list skips this configured attribute; the Type attribute selects which of the
			// item's assets are indexed under it.
			List<YFS_Asset> oAssetList = oItem.getAssetsByType(assetConfig.getAttribute("Type"));
			if(oAssetList != null){
				cat.debug("Asset Count for Item " + oItem.getItem_Key() + ": " + oAssetList.size());
				Iterator<YFS_Asset> i = oAssetList.iterator();
				while (i.hasNext()){
					YFS_Asset oAsset = i.next();
					InputStream stream = getFileInputStream(oAsset);
	                if (stream != null) {
						Reader content = parseStream(ctx, stream, oAsset);
		                if (content != null) {
		        			// With prefix CatalogSearch, entity Name Asset and a config of Type
		        			// DESC with no XMLName, the field is CatalogSearch.Asset.DESC; XMLName
		        			// replaces Type when present.
		        			String fieldName = fieldNamePrefix + "." + entityNode.getAttribute("Name") + "."
		        					+ assetConfig.getAttribute("XMLName", assetConfig.getAttribute("Type"));
		        			// A TextField built from a Reader is tokenized for search but not
		        			// stored in the index; the index writer closes the reader.
		        			indexDocument.add(new TextField(fieldName, content));
		                } else {
		                	// No Reader will consume this stream, so it is closed here, and any
		                	// error raised while closing is suppressed.
		                	IOUtils.closeWhileHandlingException(stream);
		                }
	                }
				}
			}
		}

		cat.endTimer("addAssetInfoToDoc");
		return indexDocument;
	}

	/**
	 * Returns null when neither the user exit nor the .html fallback yields content; exceptions
	 * caught by the outer catch are logged and also leave content null.
	 */
	private Reader parseStream(YFSContext ctx, InputStream stream, YFS_Asset oAsset){
		cat.beginTimer("parseStream");
		Reader content = null;
		try{
			// Get Asset-related User Exit from context
			YFCDocument ueTemplate = YCPTemplateManager.getInstance().getUserExitTemplate(ctx,"ycm.ue.parseAsset.class");
			YCMParseAssetUE oUe = null;
			try{
				oUe = (YCMParseAssetUE)ctx.getUserExit("ycm.ue.parseAsset.class");
				if (oUe != null){
					YFCDocument assetXML = YFCDocument.createDocument();
					YFCElement eElem = oAsset.getXML(assetXML, ueTemplate.getDocumentElement());
					assetXML.appendChild(eElem);
					cat.debug("Calling parseAsset UE with Asset XML: " + assetXML.getString());
					content = oUe.parseAsset(ctx.getEnvironment(),stream, assetXML.getDocument());
				}
			}catch(YFSUserExitException e){
				// A user exit failure becomes YCM85_035 carrying the exit name and AssetID, but it
				// is raised inside the outer try, whose catch logs exceptions.
				YFCException ex = new YFCException("YCM85_035");
				ex.setAttribute("UserExit","ycm.ue.parseAsset.class");
				ex.setAttribute("AssetID", oAsset.getAsset_ID());
				throw ex;
			}
			// if the user exit set no content, read .html assets as plain text
			if(content == null && oAsset.getContent_ID().toLowerCase().endsWith(".html")){
				cat.debug("Using BufferedReader for AssetID: %s", oAsset.getAsset_ID());
				content = new BufferedReader(new InputStreamReader(stream));
			}
		}
		catch(Exception e){
			cat.warn("WARNING: Could not parse input stream for AssetID " + oAsset.getAsset_ID());
			cat.error(e);
		} finally {
			cat.endTimer("parseStream");
		}

		return content;
	}

	private InputStream getFileInputStream(YFS_Asset oAsset){

		// The path is plain string concatenation, so the location must end with a separator:
		// "/assets/" plus "a.html" gives /assets/a.html.
		File file = new File(oAsset.getContent_Location() + oAsset.getContent_ID());
		InputStream stream = null;
		try{
			stream = new FileInputStream(file);
		}catch(Exception e){
	        cat.debug("WARNING: Could not create input stream for AssetID: " + oAsset.getAsset_ID());
	        cat.debug("Error: " + e.getMessage());
		}

		return stream;
	}

	/**
	 * Filters assets to those whose parent table is YFS_ITEM, whose parent key is itemKey and
	 * whose TYPE is the element's Type attribute, all joined with AND.
	 */
	private PLTQueryBuilder getAssetTypeWhereClause(YFCElement elem, String itemKey){

		PLTQueryBuilder query = new PLTQueryBuilder(true);

		query.appendString("PARENT_TABLE", "=", "YFS_ITEM");
		query.appendAND().appendString("PARENT_KEY", "=", itemKey);
		query.appendAND().appendString("TYPE", "=", elem.getAttribute("Type"));

		return query;
	}
}
