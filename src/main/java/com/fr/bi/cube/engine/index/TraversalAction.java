/*
 * Callback that is handed a batch of row numbers in one array.
 */
package com.fr.bi.cube.engine.index;

public interface TraversalAction {

	void actionPerformed(int[] rows);
}
