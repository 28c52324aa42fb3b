package com.pelmevel.yfc.dblayer;

/** Stand-in for the platform's XML query builder: turns an entity node into a where clause. */
public class YFCQueryBuilder {

	/** The conditions that a DB home read from an element. */
	public static class EntityNode {
		private final PLTQueryBuilder where;

		public EntityNode(PLTQueryBuilder where) {
			this.where = where;
		}
	}

	public PLTQueryBuilder getWhereClause(EntityNode node) {
		return new PLTQueryBuilder(true).appendQueryBuilder(node.where);
	}
}
