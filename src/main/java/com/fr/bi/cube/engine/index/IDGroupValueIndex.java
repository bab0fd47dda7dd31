/*
 * Row-set index held as an explicit array of row positions together with the table's total row
 * count. Membership checks and traversals walk the array directly. Set operations (AND, OR, NOT),
 * hasSameValue and equals first build a LargeGroupValueIndex from the same row count and
 * positions, then delegate to it.
 */
package com.fr.bi.cube.engine.index;

public class IDGroupValueIndex implements GroupValueIndex {

	private static final long serialVersionUID = 7156660894280355827L;
	private int [] index = new int[0];
	private long rowCount;
	
	public IDGroupValueIndex(int[] index, long rowCount) {
		this.index = index;
		this.rowCount = rowCount;
	}

	/**
	 * 直接创建LargeGroupValueIndex索引
	 * @return 返回LargeGroupValueIndex索引
	 */
	public LargeGroupValueIndex createLargeGroupValueIndex() {
		return LargeGroupValueIndex.createLargeGroupValueIndex(this.rowCount, this.index);
	}

	@Override
	public GroupValueIndex AND(GroupValueIndex gvi) {
		return LargeGroupValueIndex.createLargeGroupValueIndex(this.rowCount, this.index).AND(gvi);
	}

	@Override
	public GroupValueIndex OR(GroupValueIndex idx) {
		return LargeGroupValueIndex.createLargeGroupValueIndex(this.rowCount, this.index).OR(idx);
	}

	@Override
	public GroupValueIndex NOT() {
		return LargeGroupValueIndex.createLargeGroupValueIndex(this.rowCount, this.index).NOT();
	}

	@Override
	public void addValueByIndex(int index, long v) {

	}


	@Override
	public void setLastPositionValue(int moveToLeft) {
	}

	@Override
	public void trim() {
	}

	@Override
	public boolean isAllEmpty() {
		// A null array counts as empty here, as it does in the traversals and isOneAt.
		return index == null || index.length == 0;
	}

	@Override
	public int size() {
		return index.length;
	}

	@Override
	public void Traversal(TraversalAction action) {
		if(this.index != null) {
			action.actionPerformed(this.index);
		}
	}
	
	@Override
	public void Traversal(SingleRowTraversalAction traversal) { 
		if(this.index != null) {
			int iL = this.index.length;
			for(int i = 0; i < iL; i++) {
				traversal.actionPerformed(this.index[i]);
			}
		}
		
	}
	
	@Override
	public void BrokenableTraversal(BrokenTraversalAction action) {
		if(this.index != null) {
			int iL = this.index.length;
			for(int i = 0; i < iL; i++) {
				// Stops at the first row for which the action returns true; later rows are not
				// visited.
				if(action.actionPerformed(this.index[i])) {
					break;
				}
			}
		}		
	}
	
	@Override
	public boolean isOneAt(int pos) {
		if(index != null) {
			int length = index.length;
			for(int i = 0; i < length; i++) {
				if(pos == index[i]) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public long getRowCount() {
		return this.rowCount;
	}

	/**
	 * Counts stored positions, the same figure as size().
	 */
	@Override
	public long get1PositionCount() {
		return index.length;
	}
	
	@Override
	public boolean hasSameValue(GroupValueIndex idx) {
		return LargeGroupValueIndex.createLargeGroupValueIndex(this.rowCount, this.index).hasSameValue(idx);
	}
	
	@Override
	public boolean equals(Object obj){
		return this.createLargeGroupValueIndex().equals(obj);
	}

	@Override
	public int hashCode() {
		// Only the row count, cast to int, feeds the hash, so indexes with equal row counts hash
		// alike whatever rows they hold.
		return (int) this.rowCount;
	}
}
