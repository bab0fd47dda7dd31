/*
 * Report content for online data entry: it adds write, verify, append and delete events to the
 * toolbar set, a highlight color for the selected cell, a sheet-tab position flag and an
 * unload-check flag. The constructor registers default argument names for the afterverify and
 * afterwrite events in the shared map, and createJSONListener hands them to matching script
 * listeners before the superclass builds the JSON. readXML and writeXML exchange the
 * SelectedColor, WebWrite and UnloadCheck elements. A FrozenColumnRow element is passed to a
 * shared registry rather than kept on the instance.
 */
package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.awt.Color;

/**
 * Web write report obj.
 */
public class WebWrite extends WebContent {
	public static final String EVENT_BEFORE_VERIFY_WRITE = "beforeverifywrite";
	/** 结束后提交事件名*/
	public static final String EVENT_AFTER_VERIFY_WRITE = "afterverifywrite";
	/** 写验证事件名*/	
	public static final String EVENT_AFTER_VERIFY = "afterverify";
	/** 写前事件名*/
	public static final String EVENT_BEFORE_WRITE = "beforewrite";
	/** 写后事件名*/
	public static final String EVENT_AFTER_WRITE = "afterwrite";
	/** 写成功事件名*/
	public static final String EVENT_WRITE_SUCCESS = "writesuccess";
	/** 写失败事件名*/
	public static final String EVENT_WRITE_FAILURE = "writefailure";
	/** 追加行前事件名*/
	public static final String EVENT_BEFORE_APPEND = "beforeappend";
	/** 追加行后事件名*/
	public static final String EVENT_AFTER_APPEND = "afterappend";
	/** 删除行前事件名*/
	public static final String EVENT_BEFORE_DELETE = "beforedelete";
	/** 删除行后事件名*/
	public static final String EVENT_AFTER_DELETE = "afterdelete";
	/** 切换表单时检测事件名*/
	public static final String EVENT_UNLOAD_CHECK = "unloadcheck";
	
	
	
	// 选中的颜色,为null,表示不使用颜色进行区分
	private Color selectedColor = new Color(102, 231, 255);
	private boolean sheetPosition =false;//表单位置,默认在下方
	// 切换表单时进行检测
	private boolean unloadCheck = true;
	
	/**
	 * Runs on every construction and puts the same two keys into the static map again, so once any
	 * WebWrite exists, getDefaultArg finds these entries for every caller.
	 */
	public WebWrite() {
		WebContent.DEFAULT_ARGS.put(EVENT_AFTER_VERIFY, new String[] {"fr_verifyinfo"});
		WebContent.DEFAULT_ARGS.put(EVENT_AFTER_WRITE, new String[] {"fr_submitinfo"});
	}

	/**
	 * 取得被选中的颜色,如果为Null,则不区别被选中的格子
	 * 
	 * @return 被选中的颜色
	 */
	public Color getSelectedColor() {
		return this.selectedColor;
	}

	/**
	 * 表示选中的颜色为空.
	 */
	public void setEmptyColor() {
		this.selectedColor = null;
	}

	/**
	 * 设置对应的选中的颜色
	 * 
	 * @param c
	 *            选中的颜色
	 */
	public void setSelectedColor(Color c) {
		this.selectedColor = c;
	}

	/**
	 * 取得颜色的目标返回值.
	 * 
	 * @return 颜色，用于选中和未选中的值区分开.
	 */
	public String getColor() {
		// Formats as rgb(r,g,b), so the default color gives "rgb(102,231,255)". Alpha is not
		// included. With no selected color there is none to give, and null is returned.
		if (selectedColor == null) {
			return null;
		}
		StringBuffer retBfr = new StringBuffer();
		retBfr.append("rgb(")
				.append(selectedColor.getRed()).append(",")
		        .append(selectedColor.getGreen()).append(",")
		        .append(selectedColor.getBlue()).append(")");
		return retBfr.toString();
	}

	public boolean isUnloadCheck() {
		return unloadCheck;
	}

	public void setUnloadCheck(boolean unloadCheck) {
		this.unloadCheck = unloadCheck;
	}

	/**
	 * 支持的事件
	 * 
	 * @return 事件的名称
	 */
	public String[] supportedEvents() {
		// The parent's sixteen events followed by eleven write-related ones.
		return (String[]) ArrayUtils
				.addAll(
						super.supportedEvents(),
						new String[] {
								EVENT_AFTER_VERIFY,
								EVENT_BEFORE_VERIFY_WRITE, 
								EVENT_AFTER_VERIFY_WRITE,
								EVENT_BEFORE_WRITE, 
								EVENT_AFTER_WRITE, 
								EVENT_WRITE_SUCCESS, 
								EVENT_WRITE_FAILURE,
								EVENT_BEFORE_APPEND,
								EVENT_AFTER_APPEND,
								EVENT_BEFORE_DELETE,
								EVENT_AFTER_DELETE
								});
	}

	/**
	 * Judge whether equal.
	 * 
	 * @param obj
	 *            对象
	 * @return 如果相等, 返回true 
	 */
	public boolean equals(Object obj) {
		// Only the selected color is compared, so two instances that differ in unload check or
		// sheet position still count as equal.
		if (!(obj instanceof WebWrite)) {
			return false;
		}

		WebWrite web = (WebWrite) obj;
		return ComparatorUtils
				.equals(web.selectedColor, selectedColor);

	}

	/**
	 * Create JSON listener. 设置好对应的初始的参数，如填报的参数是fr_verifyinfo等
	 * 
	 * @see com.fr.form.event.Observer#createJSONListener(Repository op)
	 * @param repository
	 *            当前Repository状态
	 * @return 返回json的数组对象
	 * @throws JSONException
	 *             json的异常
	 */
	public JSONArray createJSONListener(Repository repository) throws JSONException {
		// Walks every listener; for example, one on afterverify with a JavaScriptImpl action gets
		// fr_verifyinfo as its default parameter. Only the first registered argument is used, and
		// listeners with other action types or unregistered events are left as they are.
		for (int i = 0; i < getListenerSize(); i++) {
			Listener listener = getListener(i);
			String[] args = WebContent.getDefaultArg(listener.getEventName());
			if (args != null && listener.getAction() instanceof JavaScriptImpl) {
				((JavaScriptImpl) listener.getAction()).setDefaultPara(args[0]);
			}
		}
		return super.createJSONListener(repository);
	}

	/**
	 * 从存储文件中读取数据初始化自身状态
	 * 
	 * @param reader
	 *            读取文件的输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Runs after the superclass has handled listeners and toolbars for this node; only child
		// nodes matter here.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if (tagName.equals("FrozenColumnRow")) {
			String tmp = null;
			if ((tmp = reader.getAttrAsString("columnrow", null)) != null) {
				// Only a position that passes ColumnRow.validate is registered; an invalid value
				// is dropped without error.
				ColumnRow cr = ColumnRow.valueOf(tmp);
				if (ColumnRow.validate(cr)) {
					SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(cr);
				}
			}
		} else if (tagName.equals("SelectedColor")) {
			String tmp = null;
			if ((tmp = reader.getAttrAsString("color", null)) != null) {
				// The value is the packed ARGB integer written by writeXML and is read with alpha
				// kept; the default color is stored as -10033153 (0xFF66E7FF).
				this.setSelectedColor(new Color(Integer.parseInt(tmp), true));
			} else {
				// A SelectedColor element without a color attribute means no highlight color,
				// matching how writeXML saves a null color.
				this.setEmptyColor();
			}
		} else if (tagName.equals("WebWrite")) {
			String tmp = null;
			if ((tmp = reader.getAttrAsString("isSheet", null)) != null) {
				// True only when the text is "true" in any letter case.
				this.setSheetAtTop(new Boolean(tmp));
			}
		} else if (tagName.equals("UnloadCheck")) {
			// A missing attribute counts as true, and only "false" in any case turns the check
			// off; otherwise the current value stays.
			String tmp = reader.getAttrAsString("check", "true");
			if (tmp.equalsIgnoreCase("false")) {
				this.setUnloadCheck(false);
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// SelectedColor is always written, even for a null color, so readXML can tell "no color"
		// (element without attribute) from the default color (no element at all).
		writer.startTAG("SelectedColor");
		if (this.selectedColor != null) {
			writer.attr("color", this.selectedColor.getRGB());
		}
		writer.end();
		
		
		writer.startTAG("WebWrite");
		// The flag is written whether true or false.
		writer.attr("isSheet", sheetPosition);        
		writer.end();
		
		writer.startTAG("UnloadCheck");
		// Only the non-default false is written, since readXML treats a missing attribute as true.
		if (!unloadCheck) {
			writer.attr("check", false);
		}
		writer.end();
	}

	public boolean isSheetAtTop() {
		return sheetPosition;
	}

	public void setSheetAtTop(boolean sheetAtTop) {
		this.sheetPosition = sheetAtTop;
	}	
}
