/*
 * Writes a date column as a paged file of longs through LongNIOWriter: one millisecond value per
 * row index, with Long.MIN_VALUE for a null date. While writing, it tracks the largest and
 * smallest non-null value. save flushes the long pages, then writes max and min as two text lines
 * to a separate file, or skips that file when no date was seen. clear releases the mapped page.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * 以MemoryMapped形式写入时间文件，每行一个毫秒值，空值为Long.MIN_VALUE；
 * 最大最小值另存一个文件，第一行最大，第二行最小。DateReadMappedList读取。
 */
public class DateWriteMappedList implements NIOWriter<Date> {

	private LongNIOWriter dates;
	private File valueFile;
	private File otherValueFile;
	/**
	 * The starting values are inverted so the first date sets both; maxDate < minDate therefore
	 * means no non-null date was added.
	 */
	private long maxDate = Long.MIN_VALUE;
	private long minDate = Long.MAX_VALUE;

	public DateWriteMappedList(String basePath, String columnName) {
		this.valueFile = new File(basePath, createDateGroupPath(columnName, "_date"));
		// There is no separator before "max_min_value": column "d" gives
		// index_dmax_min_value.fcube.
		this.otherValueFile = new File(basePath, "index_" + columnName + "max_min_value" + ".fcube");
		this.dates = new LongNIOWriter(valueFile);
	}

	public static String createDateGroupPath(String columnName, String suffix) {
		return "group_" + columnName + suffix + ".fcube";
	}

	@Override
	public void add(long row, Date date) {
		// The null marker is written but kept out of max and min.
		long v = Long.MIN_VALUE;
		if (date != null) {
			v = date.getTime();
			setMaxMin(Math.max(maxDate, v), Math.min(minDate, v));
		}
		dates.add(row, v);
	}

	public void setMaxMin(long max, long min) {
		this.maxDate = max;
		this.minDate = min;
	}

	/**
	 * 有日期时写最大最小值
	 */
	@Override
	public void save() {
		dates.save();
		if (maxDate < minDate) {
			return;
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(otherValueFile), "UTF-8");
			// Max first, then min, each ending in a newline, encoded as UTF-8.
			writer.write(maxDate + "\n" + minDate + "\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	@Override
	public void clear() {
		dates.clear();
	}

	public File getValueBaseFile() {
		return valueFile;
	}

	public File getOtherValueBaseFile() {
		return otherValueFile;
	}

	@Override
	public File getBaseFile() {
		return valueFile;
	}
}
