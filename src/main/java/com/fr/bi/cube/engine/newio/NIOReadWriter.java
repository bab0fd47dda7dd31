/*
 * Abstract base that declares the paging values and the child init and release hooks for
 * subclasses.
 */
package com.fr.bi.cube.engine.newio;

public abstract class NIOReadWriter {
	
	protected abstract long getPageStep();
		
	protected abstract void releaseChild();
	
	protected abstract void initChild();
	
	protected abstract long getPageModeValue();
}
