/*
 * Per-row callback whose true return ends a traversal early.
 */
package com.fr.bi.cube.engine.index;

public interface BrokenTraversalAction {

	/**
	 * @return true时停止遍历
	 */
	boolean actionPerformed(int row);
}
