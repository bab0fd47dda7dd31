/*
 * Writes single bytes at absolute positions through memory-mapped pages of 2^22 bytes. Only one
 * page is mapped at a time: moving to another page unmaps the current one, and moving to another
 * file part also closes its channel. total_size follows the latest index written, and
 * appendAnIntValue uses it to append after that byte.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.ByteReadMappedArrayList;
import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 按页映射写入字节，每个文件最多存放 2^MAX_SINGLE_FILE_PART_SIZE 页，
 * 超出的部分写入 baseFile_n 文件
 */
public class ByteNIOWriter implements NIOWriter<Byte> {

	public static long PAGE_STEP = 22;
	public static long PAGE_SIZE = 1 << PAGE_STEP;
	public static long PAGE_MODE_TO_AND_VALUE = PAGE_SIZE - 1;
	private long file_index = -1;
	public static long MAX_SINGLE_FILE_PART_SIZE = 9;
	/**
	 * Equals 31, the shift that turns a file-part number into that part's first byte position.
	 */
	public static long MAX_SINGLE_FILE_PART_MOVE_ALL = PAGE_STEP + MAX_SINGLE_FILE_PART_SIZE;
	private File baseFile;
	private FileChannel fc;
	private MappedByteBuffer buffer;
	private long currentIndex = -1;
	private static long STEP = 1;
	private long total_size;

	public ByteNIOWriter(File baseFile) {
		this.baseFile = baseFile;
	}

	@Override
	public void clear() {
		try {
			if (fc != null) {
				fc.close();
				fc = null;
			}
		} catch (IOException e) {
		}

		if (this.buffer != null) {
			CubeUtils.un_map(this.buffer);
			this.buffer = null;
		}
	}

	@Override
	public void save() {

	}

	@Override
	public void add(long index, Byte value) {
		if (value == null) {
			return;
		}
		initBuffer(index);
		// This is set from the latest index, not the largest one, so a write at a lower index
		// makes the size smaller.
		this.total_size = index + STEP;
		// Example: index 5,000,000 falls in page 1 (5,000,000 >> 22) at offset 805,696.
		int offset = (int) (index & PAGE_MODE_TO_AND_VALUE);
		this.buffer.put(offset, value);
	}

	/**
	 * 在末尾追加一个int值，按高位在前写入四个字节
	 */
	public void appendAnIntValue(int value) {
		byte[] b = intToBytes(value);
		for (int i = 0; i < b.length; i++) {
			this.add(this.getTotalSize(), b[i]);
		}

	}

	private void initBuffer(long index) {
		long page_index = index >> PAGE_STEP;
		if (page_index != currentIndex) {
			// Each file part holds 2^9 pages, so pages 0 to 511 go to part 0.
			long indexPart = page_index >> MAX_SINGLE_FILE_PART_SIZE;
			initFile(indexPart);
			long pos;
			try {
				if (this.buffer != null) {
					CubeUtils.un_map(this.buffer);
					this.buffer = null;
				}

				// Example: page 513 is in part 1 at pos 513·2^22 − 2^31 = 4,194,304.
				pos = (page_index << PAGE_STEP)
						- (indexPart << MAX_SINGLE_FILE_PART_MOVE_ALL);
				// A READ_WRITE mapping extends the file when it is shorter than the mapped region.
				buffer = fc.map(FileChannel.MapMode.READ_WRITE, pos, PAGE_SIZE);
			} catch (IOException e) {

			}
			this.currentIndex = page_index;
		}
	}

	private void initFile(long file_index) {
		if (file_index != this.file_index) {
			RandomAccessFile fi = null;
			File indexFile;
			if (file_index == 0) {
				indexFile = baseFile;
			} else {
				// Part 2 of the base file goes to "<absolute path>_2".
				indexFile = new File(baseFile.getAbsolutePath() + "_" + file_index);
			}
			// clear closes the previous part's channel and unmaps its page before the new file is
			// opened.
			this.clear();
			try {

				if (!indexFile.exists()) {
					indexFile.createNewFile();
				}
				fi = new RandomAccessFile(indexFile, "rw");
				fc = fi.getChannel();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			this.file_index = file_index;
		}

	}

	public long getTotalSize() {
		return this.total_size;
	}
	
	public int[] getAllWrittenBytesAsInts(){
		ByteReadMappedArrayList list = new ByteReadMappedArrayList(this.baseFile);
		// Each int is rebuilt from four consecutive bytes of the base file, high byte first.
		// Trailing bytes short of a whole int are not read.
		int[] back = new int[(int) (this.getTotalSize() >> 2)];
		for(int i = 0; i < back.length << 2; i += 4){
			back[i >> 2] = bytesToInt(new byte[]{list.get(i),list.get(i+1),list.get(i + 2),list.get(i+3)});
		}
		list.clear();
		return back;
	}

	private static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		// The highest byte comes first, so 258 becomes 0, 0, 1, 2.
		for (int i = 0; i < 4; i++) {
			int offset = 32 - (i + 1) * 8;
			bytes[i] = (byte) ((value >>> offset));
		}

		return bytes;
	}
	
	// high byte first
	private static int bytesToInt(byte[] src) {
		int value = 0;
		for(int i = 0; i < 4; i++){
			// The mask "& 0xff" stops sign extension, so byte −1 adds 255 rather than setting all
			// the high bits.
			value = value << 8 | src[i] & 0xff;
		}

		return value;
	}

	@Override
	public File getBaseFile() {
		return this.baseFile;
	}

}
