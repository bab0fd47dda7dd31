package com.fr.bi.cube.engine.newio;

import java.io.File;

/**
 * Values are written by a long index, the same one the readers use.
 */
public interface NIOWriter<T> extends NIO {

	public void add(long index, T value);

	public void save();

	public File getBaseFile();
}
