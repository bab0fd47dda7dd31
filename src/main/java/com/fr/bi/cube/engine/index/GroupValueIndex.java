/*
 * Set of row numbers on one table held as longs, high bit first: e.g. row 70 is in long 1, seventh
 * bit from the top. Builders write longs in order, may shift the last one, and call trim before
 * the set is read.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 一张表上的一组行，行r在第r>>6个long的第63-(r&63)位（高位在前）。
 * 超出getRowCount()的位是补齐位，遍历时跳过。
 */
public interface GroupValueIndex extends Serializable {

	GroupValueIndex AND(GroupValueIndex idx);

	GroupValueIndex OR(GroupValueIndex idx);

	GroupValueIndex NOT();

	/**
	 * 构造时按顺序写入第index个long
	 */
	void addValueByIndex(int index, long v);

	/**
	 * 构造时最后一个long从低位写起，写完后左移到高位
	 */
	void setLastPositionValue(int moveToLeft);

	/**
	 * 构造结束
	 */
	void trim();

	boolean isAllEmpty();

	int size();

	/**
	 * 按行号升序分批遍历
	 */
	void Traversal(TraversalAction action);

	/**
	 * 按行号升序逐行遍历
	 */
	void Traversal(SingleRowTraversalAction action);

	/**
	 * 逐行遍历，action返回true时停止
	 */
	void BrokenableTraversal(BrokenTraversalAction action);

	boolean isOneAt(int row);

	long getRowCount();

	/**
	 * 行数
	 */
	long get1PositionCount();

	/**
	 * 是否有相同的行
	 */
	boolean hasSameValue(GroupValueIndex idx);
}
