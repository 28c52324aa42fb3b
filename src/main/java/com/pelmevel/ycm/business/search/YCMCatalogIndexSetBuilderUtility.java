package com.pelmevel.ycm.business.search;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * Helpers of the catalog index build: the relationship getters named in the configuration, the
 * index directories, and the facet map saved beside each index.
 * <p>
 * The facet map is category path (as stored, "/A/B") -&gt; attribute index field name
 * (Domain.Group.AttributeID) -&gt; the values (in indexed form) that items of the category or of
 * its descendants have. It is written by YCMCatalogIndexBuildAgent to
 * root + Index_Path + "/facets.ser" and read by the search index cache.
 */
public class YCMCatalogIndexSetBuilderUtility {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexSetBuilderUtility.class);

	/** The setting holding the directory all indexes are under (ends with "/"). */
	public static final String ROOT_DIRECTORY_PROPERTY = "yfs.searchIndex.rootDirectory";

	/** The file of the facet map, in the index's directory (beside the locale directories). */
	public static final String FACET_FILE_NAME = "facets.ser";

	private YCMCatalogIndexSetBuilderUtility() {
	}

	/**
	 * Calls the list getter the relationship node names (@ListMethod, else "get" + @Name) on the
	 * entity, for example YFS_Item.getCategory_ItemList(). Null becomes an empty list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List invokeListRelationshipMethod(Object oEntity, YFCElement relationshipNode) {
		String sMethod = relationshipNode.getAttribute("ListMethod", "get" + relationshipNode.getAttribute("Name"));
		Object oResult = invoke(oEntity, sMethod);
		if (oResult == null) {
			return new ArrayList();
		}
		if (oResult instanceof List) {
			return (List) oResult;
		}
		if (oResult instanceof Collection) {
			return new ArrayList((Collection) oResult);
		}
		YFCException ex = new YFCException("YCM0093");
		ex.setAttribute("MethodName", sMethod);
		ex.setAttribute("EntityClass", oEntity.getClass().getName());
		ex.setAttribute("ErrorMessage", "The method does not return a list");
		throw ex;
	}

	/**
	 * Calls the single getter the entity node names (@OneToOneMethod, else "get" + @Name) on the
	 * entity, for example YFS_Category_Item.getCategory().
	 */
	public static Object invokeOneToOneRelationshipMethod(Object oEntity, YFCElement entityNode) {
		String sMethod = entityNode.getAttribute("OneToOneMethod", "get" + entityNode.getAttribute("Name"));
		return invoke(oEntity, sMethod);
	}

	private static Object invoke(Object oEntity, String sMethod) {
		try {
			Method method = oEntity.getClass().getMethod(sMethod);
			return method.invoke(oEntity);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw methodError(e.getCause(), sMethod, oEntity);
		} catch (ReflectiveOperationException e) {
			throw methodError(e, sMethod, oEntity);
		}
	}

	private static YFCException methodError(Throwable e, String sMethod, Object oEntity) {
		YFCException ex = new YFCException(e, "YCM0093");
		ex.setAttribute("MethodName", sMethod);
		ex.setAttribute("EntityClass", oEntity.getClass().getName());
		ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
		return ex;
	}

	/** The root directory setting, "" when it is not set. */
	public static String getRootDirectory() {
		String sRoot = YFSSystem.getProperty(ROOT_DIRECTORY_PROPERTY);
		return sRoot == null ? "" : sRoot;
	}

	/** root + Index_Path + "/" + locale: the Lucene directory of one locale of an index. */
	public static String getIndexDirectory(String sIndexPath, String sLocale) {
		return getRootDirectory() + sIndexPath + "/" + sLocale;
	}

	/** The facet map file of an index (Index_Path is relative to the root directory). */
	public static File getFacetFile(String sIndexPath) {
		return new File(getRootDirectory() + sIndexPath + "/" + FACET_FILE_NAME);
	}

	/**
	 * Reads the facet map saved with the index at Index_Path (relative to the root directory). A
	 * missing file gives an empty map; an unreadable one raises YCM0094.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, Collection<String>>> readHashMapFromFile(String sIndexPath) {
		cat.beginTimer("readHashMapFromFile");
		try {
			File file = getFacetFile(sIndexPath);
			if (YFCCommon.isVoid(sIndexPath) || !file.isFile()) {
				cat.debug("No facet file: %s", file.getPath());
				return new HashMap<String, Map<String, Collection<String>>>();
			}
			try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
				Object o = in.readObject();
				if (!(o instanceof Map)) {
					throw new IOException("Not a facet map: " + (o == null ? "null" : o.getClass().getName()));
				}
				return (Map<String, Map<String, Collection<String>>>) o;
			} catch (IOException | ClassNotFoundException e) {
				YFCException ex = new YFCException(e, "YCM0094");
				ex.setAttribute("FileName", file.getPath());
				ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
				throw ex;
			}
		} finally {
			cat.endTimer("readHashMapFromFile");
		}
	}

	/**
	 * Saves the facet map with the index at Index_Path (relative to the root directory), creating
	 * the directory if needed. The map is copied into serializable collections (sorted values).
	 */
	public static void writeHashMapToFile(String sIndexPath, Map<String, Map<String, Collection<String>>> mapFacets) {
		cat.beginTimer("writeHashMapToFile");
		File file = getFacetFile(sIndexPath);
		try {
			HashMap<String, Map<String, Collection<String>>> copy = new HashMap<String, Map<String, Collection<String>>>();
			for (Map.Entry<String, Map<String, Collection<String>>> eCat : mapFacets.entrySet()) {
				HashMap<String, Collection<String>> fields = new HashMap<String, Collection<String>>();
				for (Map.Entry<String, Collection<String>> eField : eCat.getValue().entrySet()) {
					fields.put(eField.getKey(), new TreeSet<String>(eField.getValue()));
				}
				copy.put(eCat.getKey(), fields);
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Cannot create directory " + dir.getPath());
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
				out.writeObject(copy);
			}
			cat.debug("Facet map of %d categories written to %s", Integer.valueOf(copy.size()), file.getPath());
		} catch (IOException e) {
			YFCException ex = new YFCException(e, "YCM0094");
			ex.setAttribute("FileName", file.getPath());
			ex.setAttribute("ErrorMessage", String.valueOf(e.getMessage()));
			throw ex;
		} finally {
			cat.endTimer("writeHashMapToFile");
		}
	}
}
