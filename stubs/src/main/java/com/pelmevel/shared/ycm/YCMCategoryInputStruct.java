// Stand-in for the platform's YCMCategoryInputStruct: a category given by ID and path.
package com.pelmevel.shared.ycm;

/** A category by ID and path (such as /Root/Shoes). */
public class YCMCategoryInputStruct {

	public String sCategoryID;
	public String sCategoryPath;

	public YCMCategoryInputStruct(String categoryId, String categoryPath) {
		this.sCategoryID = categoryId;
		this.sCategoryPath = categoryPath;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof YCMCategoryInputStruct)) {
			return false;
		}
		YCMCategoryInputStruct s = (YCMCategoryInputStruct) o;
		return java.util.Objects.equals(sCategoryID, s.sCategoryID)
				&& java.util.Objects.equals(sCategoryPath, s.sCategoryPath);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(sCategoryID, sCategoryPath);
	}

	@Override
	public String toString() {
		return sCategoryID + "@" + sCategoryPath;
	}
}
