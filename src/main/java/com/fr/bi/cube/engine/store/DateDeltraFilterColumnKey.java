package com.fr.bi.cube.engine.store;

/**
 * The date column of a date range control: a copy of the column's key (table, column, relations,
 * group and sort).
 */
public class DateDeltraFilterColumnKey extends DateColumnKey {
	private static final long serialVersionUID = 4211850546359733208L;

	public DateDeltraFilterColumnKey(DateColumnKey key) {
		super(key, key.getGroupDate(), key.getSortType());
	}
}
