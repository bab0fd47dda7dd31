/*
 * Base class for typed paged writers, mirroring the reader. add splits an index into a page and a
 * slot and maps the page read-write when it differs, creating or growing the part file; the
 * subclass's addValue then stores the value. Writing indexes in order maps each page once. Not
 * synchronized.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.newio.NIOConstant;
import com.fr.bi.cube.engine.newio.NIOReadWriter;
import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;

/**
 * Writes one page at a time, mapped read-write, in the readers' geometry.
 */
public abstract class AbstractNIOWriter<T> extends NIOReadWriter implements NIOWriter<T> {

	private File baseFile;
	protected MappedByteBuffer buffer;
	private long currentPage = -1;

	public AbstractNIOWriter(File file) {
		this.baseFile = file;
	}

	public void add(long index, T value) {
		long page = index >> getPageStep();
		if (page != currentPage) {
			// Switching pages first writes back and unmaps the current one.
			clear();
			try {
				buffer = NIOConstant.mapPage(baseFile, page, true);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			currentPage = page;
			initChild();
		}
		addValue((int) (index & getPageModeValue()), value);
	}

	protected abstract void addValue(int position, T value);

	/**
	 * Pages are written back on a page change and on clear, so this does nothing; the last page
	 * stays mapped until clear.
	 */
	public void save() {
	}

	/**
	 * 写回磁盘并释放
	 */
	public void clear() {
		if (buffer != null) {
			releaseChild();
			CubeUtils.un_map(buffer);
			buffer = null;
		}
		currentPage = -1;
	}

	public File getBaseFile() {
		return baseFile;
	}
}
