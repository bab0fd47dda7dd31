/*
 * Base class for typed paged readers. get splits an index into a page and a slot using the
 * subclass's step and mask, and maps the page read-only if it differs from the one held. The
 * subclass then reads the slot. Only one page is mapped at a time, so random access across pages
 * remaps on each switch; get and clear are synchronized.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.newio.NIOConstant;
import com.fr.bi.cube.engine.newio.NIOReadWriter;
import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;

/**
 * Reads one page at a time, mapped read-only; a get on another page maps that page instead.
 */
public abstract class AbstractNIOReader<T> extends NIOReadWriter implements NIOReader<T> {

	private File baseFile;
	protected MappedByteBuffer buffer;
	/**
	 * -1 means no page is mapped.
	 */
	private long currentPage = -1;

	public AbstractNIOReader(File file) {
		this.baseFile = file;
	}

	public synchronized T get(long index) {
		long page = index >> getPageStep();
		if (page != currentPage) {
			// Releases the old page first; initChild runs after the new mapping so the subclass
			// rebuilds its views over the new buffer.
			releaseBuffer();
			try {
				buffer = NIOConstant.mapPage(baseFile, page, false);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			currentPage = page;
			initChild();
		}
		return getValue((int) (index & getPageModeValue()));
	}

	protected abstract T getValue(int position);

	private void releaseBuffer() {
		if (buffer != null) {
			releaseChild();
			CubeUtils.doClean(buffer);
			buffer = null;
		}
		// Reset so the next get maps again.
		currentPage = -1;
	}

	public synchronized void clear() {
		releaseBuffer();
	}

	/**
	 * 释放并删除文件
	 */
	public void delete() {
		clear();
		// Deletes part files from 0 upward, where part 0 is baseFile itself, and stops at the
		// first part whose delete fails, such as one that does not exist.
		for (long part = 0; NIOConstant.createPartFile(baseFile, part).delete(); part++) {
		}
	}
}
