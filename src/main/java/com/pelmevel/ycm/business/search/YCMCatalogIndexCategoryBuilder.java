/*
 * Adds an item's category attributes to a Lucene document. addCategoryInfoToDoc follows the entity
 * node's relationship from the item to its category-item links. For each configured attribute of
 * the nested category Entity, it resolves every link's category and adds one field per active
 * category that has the attribute set. Field names join the incoming prefix, the relationship and
 * category entity names and the attribute's XMLName, unless IndexFieldName overrides them. A
 * CategoryPath value is expanded into one field per leading sub-path, so a search on a parent path
 * also matches items filed under its descendants.
 */
package com.pelmevel.ycm.business.search;

import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.search.YCPIndexSetBuilder;
import com.pelmevel.ycp.business.search.YCPSearchIndexQueryManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;

/**
 * Sub-component for category information.
 */
public class YCMCatalogIndexCategoryBuilder {
    private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexCategoryBuilder.class);

    private String searchIndexProcessKey;

    public YCMCatalogIndexCategoryBuilder(String sProcessKey) {
        searchIndexProcessKey = sProcessKey;
    }

    public Document addCategoryInfoToDoc(YFSContext ctx, Document indexDocument, YFCElement entityNode, YCPIndexSetBuilder builder, YFS_Item oItem, String fieldNamePrefix){
        // Note: Since we're handling the descending the relationship/hierarchy, we do not
        // pass in our fieldName in the recursive fashion, but rather build it up as we go.

        cat.beginTimer("addCategoryInfoToDoc");
        List<YFS_Category_Item>  categoryItemList =
        YCMCatalogIndexSetBuilderUtility.invokeListRelationshipMethod(oItem, entityNode);

        // The entity node must hold a child Entity element; its Name and attribute list drive
        // everything below.
        YFCElement categoryConfig = entityNode.getChildElement("Entity");
        // With prefix CatalogSearch, relationship Name CategoryItemList and category Name
        // Category, the prefix becomes CatalogSearch.CategoryItemList.Category.
        fieldNamePrefix += "."+entityNode.getAttribute("Name") +
                 "." + categoryConfig.getAttribute("Name");
        YFCIterable j = YCMSearchIndexConfigManager.getInstance(ctx,searchIndexProcessKey).
                      getAttributeList(categoryConfig);

        while (j.hasNext()) {
            YFCElement categoryConfigElem = (YFCElement)j.next();

	          // Store defaults to false when absent; Index is passed through as text to
	          // createIndexField.
	          boolean storeSetting = categoryConfigElem.getBooleanAttribute("Store", false);
	          String indexSetting = categoryConfigElem.getAttribute("Index");

	          String fieldName = fieldNamePrefix+"."+
	                categoryConfigElem.getAttribute("XMLName");

	          // Attributes form the outer loop and category links the inner one, so each link's
	          // category is resolved again for every attribute.
	          Iterator<YFS_Category_Item> i = categoryItemList.iterator();
	        	    while(i.hasNext()){
			        	        YFS_Category_Item oCatItem = i.next();
			    				YFS_Category oCategory = (YFS_Category)
			    						YCMCatalogIndexSetBuilderUtility.invokeOneToOneRelationshipMethod(oCatItem,
			                                                                    categoryConfig);

			    				//Add only active categories to index.
			    				if (!YFCCommon.equals("3000", oCategory.getStatus())) {
			    					continue;
			    				}

		                  Object oAttr = oCategory.getAttrForXMLName(categoryConfigElem.getAttribute("XMLName"));
			    				// An attribute with no value on this category adds no field.
			    				if (oAttr == null) continue;

                // Only the exact field name CatalogSearch.CategoryPath, normally reached through
                // IndexFieldName, gets sub-path expansion.
                String categoryAttrName = categoryConfigElem.getAttribute("IndexFieldName", fieldName);
			    				cat.debug("%s is %s", categoryAttrName, oAttr.toString());

			    				if(categoryAttrName.equals("CatalogSearch.CategoryPath")){

									// CategoryPath format: _categoryid1_categoryid2_categoryid3_
									// Every leading sub-path is indexed, so a parent/child query can match:
									//   _categoryid1_
									//   _categoryid1_categoryid2_
									//   _categoryid1_categoryid2_categoryid3_

									String categoryAttrVal = oAttr.toString();
									// For a value without slashes, _A_B_ becomes _A_B__ and splits
									// into "", A and B, so the fields _A_ and _A_B_ are added;
									// empty pieces are skipped below.
									categoryAttrVal = YCPSearchIndexQueryManager.replaceSlashForParsing(categoryAttrVal+"_");
							        String[] components = categoryAttrVal.split("_");

							        String subPath = "_";
							        for (String component : components){
							        	if (!component.equals("")){
								 	           subPath = subPath+component+"_";
										       indexDocument.add(builder.createIndexField(categoryAttrName, subPath ,
										       		storeSetting, indexSetting));
							        	}
							        }

			    				} else {

									// Any other attribute becomes a single field holding the
									// value's toString.
									indexDocument.add(builder.createIndexField(categoryAttrName, oAttr.toString() ,
											storeSetting, indexSetting));
			    				}
	        	    }
	       }

        cat.endTimer("addCategoryInfoToDoc");
        return indexDocument;
    }

}
