/*
 * Turns a page number into a part file and a byte offset, and maps that page of a column file
 * split across several part files. Readers and writers shift an element index by their type's
 * PAGE_STEP to get the page, then mask it with PAGE_MODE_TO_AND_VALUE to get the slot within the
 * page.
 */
package com.fr.bi.cube.engine.newio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Page geometry shared by the NIO readers and writers, the same as ByteNIOWriter's: pages of
 * 2^22 bytes, 2^9 pages per file, later pages in baseFile_1, baseFile_2, ... PAGE_STEP counts
 * elements per page.
 */
public class NIOConstant {

	public static final long PAGE_BYTE_STEP = 22;
	public static final long FILE_PART_STEP = 9;

	public static class BYTE {
		public static long PAGE_STEP = 22;
		public static long PAGE_MODE_TO_AND_VALUE = (1L << PAGE_STEP) - 1;
	}

	/**
	 * 2^20 four-byte ints fill exactly one 2^22-byte page; LONG and DOUBLE use 2^19 eight-byte
	 * slots for the same page size.
	 */
	public static class INTEGER {
		public static long PAGE_STEP = 20;
		public static long PAGE_MODE_TO_AND_VALUE = (1L << PAGE_STEP) - 1;
	}

	public static class LONG {
		public static long PAGE_STEP = 19;
		public static long PAGE_MODE_TO_AND_VALUE = (1L << PAGE_STEP) - 1;
	}

	public static class DOUBLE {
		public static long PAGE_STEP = 19;
		public static long PAGE_MODE_TO_AND_VALUE = (1L << PAGE_STEP) - 1;
	}

	/**
	 * 第part个文件
	 */
	public static File createPartFile(File baseFile, long part) {
		return part == 0 ? baseFile : new File(baseFile.getAbsolutePath() + "_" + part);
	}

	/**
	 * 映射第page页；读时文件末尾的页可以不满
	 */
	public static MappedByteBuffer mapPage(File baseFile, long page, boolean write) throws IOException {
		// Example: page 513 is in part 1 (513>>9) at offset (513-512)<<22, which is 4 MiB.
		long part = page >> FILE_PART_STEP;
		File file = createPartFile(baseFile, part);
		// Writing creates missing folders, and mapping READ_WRITE past the end grows the file to a
		// full page.
		if (write && file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		RandomAccessFile raf = new RandomAccessFile(file, write ? "rw" : "r");
		try {
			FileChannel fc = raf.getChannel();
			long position = (page - (part << FILE_PART_STEP)) << PAGE_BYTE_STEP;
			long size = 1L << PAGE_BYTE_STEP;
			if (write) {
				return fc.map(FileChannel.MapMode.READ_WRITE, position, size);
			}
			// A read maps only up to the end of the file, so the last page may be short.
			return fc.map(FileChannel.MapMode.READ_ONLY, position, Math.min(size, fc.size() - position));
		} finally {
			// Closing the file after mapping is allowed because a mapping stays valid until it is
			// unmapped.
			raf.close();
		}
	}
}
