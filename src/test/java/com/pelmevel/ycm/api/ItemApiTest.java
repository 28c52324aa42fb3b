package com.pelmevel.ycm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;

class ItemApiTest extends YCMTestSupport {

	@Test
	void createdItemIsListed() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		YFCDocument out = api("getItemList", "<Item OrganizationCode='Matrix'/>");
		assertEquals("SHIRT", out.getDocumentElement().getChildElement("Item").getAttribute("ItemID"));
	}
}
