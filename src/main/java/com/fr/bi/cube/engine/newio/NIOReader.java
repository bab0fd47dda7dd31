package com.fr.bi.cube.engine.newio;

/**
 * Read-side interface: fetch the value stored at an index, or delete the stored data.
 */
public interface NIOReader <T> extends NIO{
	/**
	 * &#33719;&#21462;&#20540;
	 */
	public T get(long index);
	/**
	 * &#21024;&#38500;&#25968;&#25454;
	 */
	public void delete();
}
