/*
 * Writes each string as GBK bytes into a fixed-width slot of a byte file, where slot i starts at
 * byte i * columnLength. No length is stored, so any slot bytes past the string are left as they
 * were.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.ByteNIOWriter;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringWriteMappedList implements NIOWriter<String> {

	private ByteNIOWriter byteMappedList;
	private int columnLength;
	public StringWriteMappedList(File baseFile, int column_length ) {
		// The width is doubled to allow two bytes per character, so column_length 10 gives 20-byte
		// slots.
		this.columnLength = column_length << 1;
		this.byteMappedList = new ByteNIOWriter(baseFile);
	}

	@Override
	public void add(long index, String value) {
		byte[] valueBytes = null;
		if (value != null) {
			try {
				valueBytes = value.getBytes("GBK");
				if(valueBytes.length > columnLength){
					// Only index 0 logs, so a wrong width is reported once per column, not once
					// per row.
					if(index == 0){
						FRContext.getLogger().error("column_size 获取不正确 无法生成正确索引！！", new Exception("wrong column_size:"+ columnLength + ":" + value));
					}
					// Keeping columnLength/2 characters fits the slot, because a GBK character
					// takes at most two bytes.
					valueBytes = value.substring(0, columnLength/2).getBytes("GBK");
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (valueBytes == null) {
			// Null input, or a string that could not be encoded, is written as the NULLSTRING
			// marker.
			valueBytes = BIConstant.CUBEINDEX.NULLSTRING;
		}
		long pos = index * this.columnLength;
		for (int i = 0, lengthi = valueBytes.length; i < lengthi; i++) {
			this.byteMappedList.add(pos + i, valueBytes[i]);
		}

	}

	@Override
	public void clear() {

		if (this.byteMappedList != null) {
			this.byteMappedList.clear();
			this.byteMappedList = null;
		}

	}

	/**
	 * There is nothing to flush here, because bytes go straight into the mapped file pages.
	 */
	@Override
	public void save() {

	}

	@Override
	public File getBaseFile() {
		return this.byteMappedList.getBaseFile();
	}

}
