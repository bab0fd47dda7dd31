/*
 * Holds a worksheet's expansion settings (a direction byte, start and end indexes on the main and
 * opposite axis, a copy-index string, two counts and a show-blank flag) and moves them to and from
 * XML attributes. writeXML emits only values that differ from the field defaults. readXML leaves a
 * field at its current value when its attribute is absent, so on a fresh instance the omitted
 * defaults come back as they were.
 */
package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Write Worksheet Attribute.
 */
public class WorkSheetAttr implements XMLReadable, Cloneable, Serializable {
	/**
	 * Element name that writeXML opens; readXML does not check the tag name and only reads the
	 * attributes of whatever element it is handed.
	 */
	public static final String XML_TAG = "WorkSheetAttr";
	// 方向
	private byte direction = 2;
	// 扩展开始索引
	private int startIndex = -1;
	// 扩展结束索引
	private int endIndex = -1;
	// 另一方向扩展开始索引
	private int oppoStarIndex = -1;
	// 另一方向扩展结束索引
	private int oppoEndIndex = -1;
	// 包含单元格或通配符需要拷贝的索引
	private String indexsToCopy = "";
	// 包含单元格或通配符最大的行或列数
	private int maxCount = -1;
	// 存在的行数或者列数
	private int count = -1;
	// 显示空白行列
	private boolean isShowBlank = false;

	public byte getDirection(){
		return direction;
	}
	
	public void setDirection(byte direction){
		this.direction = direction;
	}

	public int getStartIndex(){
		return startIndex;
	}
	
	public void setStartIndex(int startIndex){
		this.startIndex = startIndex;
	}

	public int getEndIndex(){
		return endIndex;
	}
	
	public void setEndIndex(int endIndex){
		this.endIndex = endIndex;
	}

	public int getOppoStartIndex() {
		return oppoStarIndex;
	}
	
	public void setOppoStartIndex(int oppoStarIndex) {
		this.oppoStarIndex = oppoStarIndex;
	}

	public int getOppoEndIndex() {
		return oppoEndIndex;
	}
	
	public void setOppoEndIndex(int oppoEndIndex) {
		this.oppoEndIndex = oppoEndIndex;
	}
	
	public String getIndexsToCopy() {
		return indexsToCopy;
	}
	
	public void setIndexsToCopy(String indexsToCopy) {
		this.indexsToCopy = indexsToCopy;
	}
	
	public int getMaxCount() {
		return maxCount;
	}
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public boolean isShowBlank() {
		return isShowBlank;
	}

	public void setShowBlank(boolean isShowBlank) {
		this.isShowBlank = isShowBlank;
	}

	/**
	 * Reads the <code>Object</code> from the <code>XMLableReader</code>.
	 * <p/>
	 *
	 * @param reader the <code>XMLableReader</code> used to read the <code>Object</code> from.
	 */
	public void readXML(XMLableReader reader) {
		// Only the attribute pass is handled and child nodes are ignored, so every setting must be
		// carried as an attribute.
		if (reader.isAttr()) {
			String tmp;
			
			// Every attribute is optional and an absent one keeps the field's current value;
			// Byte.parseByte throws NumberFormatException for text that is not an integer in
			// -128..127.
			if ((tmp = reader.getAttrAsString("direction", null)) != null) {
				direction = Byte.parseByte(tmp);
			}
			if ((tmp = reader.getAttrAsString("indexsToCopy", null)) != null) {
				indexsToCopy = tmp;
			}
			if ((tmp = reader.getAttrAsString("start", null)) != null) {
				startIndex = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttrAsString("oppoStart", null)) != null) {
				oppoStarIndex = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttrAsString("end", null)) != null) {
				endIndex = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttrAsString("oppoEnd", null)) != null) {
				oppoEndIndex = Integer.parseInt(tmp);
			}
			// XML names differ from the field names here: maxRowOrColumn feeds maxCount and
			// columnOrRowCount feeds count, matching what writeXML emits.
			if ((tmp = reader.getAttrAsString("maxRowOrColumn", null)) != null) {
				maxCount = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttrAsString("columnOrRowCount", null)) != null) {
				count = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttrAsString("isShowBlank", null)) != null) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// yields false.
				isShowBlank =  Boolean.valueOf(tmp);
			}
		}
	}

	/**
	 * Writes the object the xml print writer.
	 * <p/>
	 *
	 * @param writer the print writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		
		// Direction 2 is the field default, so it is left out and restored by readXML's
		// absent-attribute rule.
		if (direction != 2) {
			writer.attr("direction", direction);
		}

		// An empty copy string is omitted; the field must be non-null here since length() is
		// called on it.
		if (indexsToCopy.length() > 0) {
			writer.attr("indexsToCopy", indexsToCopy);
		}

		// -1 marks an unset index, so any negative value is omitted and reads back as -1; for
		// example, a startIndex of -3 returns as -1 after a write and a fresh read.
		if (startIndex > -1) {
			writer.attr("start", startIndex);
		}

		if (oppoStarIndex > -1) {
			writer.attr("oppoStart", oppoStarIndex);
		}

		if (endIndex > -1) {
			writer.attr("end", endIndex);
		}

		if (oppoEndIndex > -1) {
			writer.attr("oppoEnd", oppoEndIndex);
		}

		if (maxCount > -1) {
			writer.attr("maxRowOrColumn", maxCount);
		}

		if (count > -1) {
			writer.attr("columnOrRowCount", count);
		}
		// Only true is written, as false is the default.
		if(isShowBlank){
			writer.attr("isShowBlank", isShowBlank);
		}
		writer.end();
	}

	/**
	 * 克隆
	 *
	 * @return - 对象
	 * @throws CloneNotSupportedException 克隆不支持异常
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy from Object.clone is fully independent because every field is a
		// primitive or an immutable String.
		return super.clone();
	}
}
