package com.pelmevel.ycm;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.Document;

import com.pelmevel.ycm.api.YCMApiImpl;
import com.pelmevel.ycp.core.YCPApiRunner;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Each test gets a fresh in-memory database opened through the stand-in's context, with the
 * module started as the runner starts it, and calls the module as the platform does.
 */
public abstract class YCMTestSupport {

	private static final AtomicInteger databases = new AtomicInteger();
	private static boolean started;

	protected YCPContext ctx;

	@BeforeEach
	void openContext() throws Exception {
		YFSSystem.setProperty("yfs.db.url", "jdbc:h2:mem:ycm" + databases.incrementAndGet()
				+ ";MODE=LEGACY;NON_KEYWORDS=VALUE,KEY");
		ctx = new YCPContext("admin", "test");
		synchronized (YCMTestSupport.class) {
			if (!started) {
				YCPApiRunner.start(ctx);
				started = true;
			}
		}
	}

	@AfterEach
	void closeContext() {
		ctx.rollback();
		ctx.close();
	}

	/** Runs SQL on the test's database, as the README's data loading does. */
	protected void sql(String... statements) throws SQLException {
		try (Statement st = ctx.getConnection().createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** A catalog organization (its own catalog and inventory organization) and a seller using it. */
	protected void catalogOrg(String org) throws SQLException {
		sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_CODE, CATALOG_ORGANIZATION_CODE, INVENTORY_ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('"
				+ org + "','" + org + "','" + org + "','" + org + "')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_CODE, CATALOG_ORGANIZATION_CODE, INVENTORY_ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('"
						+ org + "Seller','" + org + "','" + org + "Store','" + org + "')");
	}

	/** Calls an API of YCMApiImpl with the XML input; null for no output. */
	protected YFCDocument api(String name, String xml) throws Exception {
		YFCLogRegistry.setCurrentApi(name);
		try {
			Document out = (Document) YCMApiImpl.class.getMethod(name, YFSEnvironment.class, Document.class)
					.invoke(new YCMApiImpl(), ctx, YFCDocument.getDocumentFor(xml).getDocument());
			return out == null ? null : YFCDocument.getDocumentFor(out);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The code of the error that the call raises. */
	protected static String errorOf(Executable call) {
		return assertThrows(YFCException.class, call).getErrorCode();
	}

	protected void createItem(String org, String itemId, String status) throws Exception {
		api("createItem", "<ItemList><Item ItemID='" + itemId + "' UnitOfMeasure='EACH' OrganizationCode='" + org
				+ "'><PrimaryInformation Status='" + status + "' ShortDescription='" + itemId + " desc'/></Item></ItemList>");
	}
}
