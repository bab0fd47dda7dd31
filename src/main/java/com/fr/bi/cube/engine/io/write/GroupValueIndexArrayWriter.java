/*
 * Java-serializes each value and packs the resulting bytes one after another into the base file,
 * recording each entry's start offset at its index in a companion long file and its length in a
 * companion int file. The running offset pos is shared by every add, so entries sit in call order,
 * not index order. Clear and save are forwarded to all three writers.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.ByteNIOWriter;
import com.fr.bi.cube.engine.newio.write.IntNIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 序列化后的索引写入字节文件，起始位置和长度分别记录在 _index 与 _size 文件中
 */
public class GroupValueIndexArrayWriter implements NIOWriter<GroupValueIndex> {

	private LongNIOWriter index_array;
	private IntNIOWriter size_array;
	private ByteNIOWriter byteList;
	private long pos = 0;// 当前写入位置

	/**
	 * The companion files take their names from the base name, so base "a" gives "a_index.fcube"
	 * and "a_size.fcube".
	 */
	public GroupValueIndexArrayWriter(String baseFile) {
		this.index_array = new LongNIOWriter(new File(baseFile + "_index"
				+ ".fcube"));
		this.size_array = new IntNIOWriter(new File(baseFile + "_size"
				+ ".fcube"));
		this.byteList = new ByteNIOWriter(new File(baseFile));
	}

	@Override
	public void add(long index, GroupValueIndex value) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			byte[] valueBytes= null;
			if (value == null) {
				 // A null value becomes a zero-length entry: its offset is still recorded, but pos
				 // does not move.
				 valueBytes = new byte[0];
			} else {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(value);
				valueBytes = baos.toByteArray();
			}
			int size = valueBytes.length;
			// Example: a 120-byte entry at index 0 gets offset 0 and size 120; the next add, at
			// any index, then gets offset 120.
			this.index_array.add(index, new Long(pos));
			this.size_array.add(index, new Integer(size));
			for (int i = 0; i < size; i++) {
				this.byteList.add(pos + i, valueBytes[i]);
			}
			pos += size;
		} catch (IOException e) {
		} finally {
			// The streams are closed whether or not serialization failed.
			try {
				if (oos != null) {
					oos.flush();
					oos.close();
				}
			} catch (IOException ex) {
			}
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException ex) {
				}
			}

		}

	}

	@Override
	public void clear() {
		this.index_array.clear();
		this.size_array.clear();
		this.byteList.clear();

	}

	@Override
	public void save() {
		this.index_array.save();
		this.size_array.save();
		this.byteList.save();
	}

	@Override
	public File getBaseFile() {
		return byteList.getBaseFile();
	}

}
