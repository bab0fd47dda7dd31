/*
 * Callback that is handed one row number per call.
 */
package com.fr.bi.cube.engine.index;

public interface SingleRowTraversalAction {

	void actionPerformed(int row);
}
