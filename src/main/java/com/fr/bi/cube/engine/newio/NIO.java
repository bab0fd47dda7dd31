/*
 * Common release hook for the paged readers and writers.
 */
package com.fr.bi.cube.engine.newio;

public interface NIO {
	/**
	 * 释放资源
	 */
	public void clear();
}
