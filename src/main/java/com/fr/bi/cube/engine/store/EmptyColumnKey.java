/*
 * Represents an empty dimension as a column key with no table, and it reports itself as never
 * large.
 */
package com.fr.bi.cube.engine.store;

/**
 * 用于空维度的表示。
 */
public class EmptyColumnKey extends ColumnKey {

	private static final long serialVersionUID = -7193975640841054179L;

	public EmptyColumnKey() {
		// A null source gives empty table names, a column index of 0 and no relations.
		super(null);
	}
	
	@Override
	public boolean isLargeGroup(){
	    return false;
	}
}
