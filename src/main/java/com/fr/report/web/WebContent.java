/*
 * Base for report contents that carry toolbars and event listeners: it names the export and print
 * event keys, lists the events a toolbar report supports, and keeps a static map from event name
 * to default argument names that subclasses fill. readXML is called once per node: the attribute
 * pass resets toolbars and listeners, then Listener and ToolBars children rebuild them. writeXML
 * emits the superclass output followed by a ToolBars element. createListeners evaluates each
 * listener's script formulas against the current session's parameters, and clone copies the
 * toolbar managers one by one.
 */
package com.fr.report.web;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.form.event.Listener;
import com.fr.form.event.Observer;
import com.fr.js.JavaScript;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.RepositoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用到 ToolBar 的报表的基类.
 */
public abstract class WebContent extends Observer implements XMLable {
	/** pdf导出前事件名*/
	public static final String EVENT_BEFORE_TO_PDF = "beforetopdf";
	/** pdf导出后事件名*/
	public static final String EVENT_AFTER_TO_PDF = "aftertopdf";

	/** Excel导出前事件名*/
	public static final String EVENT_BEFORE_TO_EXCEL = "beforetoexcel";
	/** Excel导出后事件名*/
	public static final String EVENT_AFTER_TO_EXCEL = "aftertoexcel";

	/** Word导出前事件名*/
	public static final String EVETN_BEFORE_TO_WORD = "beforetoword";
	/** Word导出后事件名*/
	public static final String EVENT_AFTER_TO_WORD = "aftertoword";

	/** 图片导出前事件名*/
	public static final String EVETN_BEFORE_TO_IMAGE = "beforetoimage";
	/** 图片导出后事件名*/
	public static final String EVENT_AFTER_TO_IMAGE = "aftertoimage";

	/** PDF打印前事件名*/
	public static final String EVENT_BEFORE_PDF_PRINT = "beforepdfprint";
	/** PDF打印后事件名*/
	public static final String EVENT_AFTER_PDF_PRINT = "afterpdfprint";

	/** FLASH打印前事件名*/
	public static final String EVENT_BEFORE_FLASH_PRINT = "beforeflashprint";
	/** FLASH打印后事件名*/
	public static final String EVENT_AFTER_FLASH_PRINT = "afterflashprint";

	/** APPLET打印前事件名*/
	public static final String EVENT_BEFORE_APPLET_PRINT = "beforeappletprint";
	/** APPLET打印后事件名*/
	public static final String EVENT_AFTER_APPLET_PRINT = "afterappletprint";
	
	

    /** EMAIL前事件名*/
    public static final String EVENT_BEFORE_EMAIL = "beforeemail";
    /** EMAIL后事件名*/
    public static final String EVENT_AFTER_EMAIL = "afteremail";

    /**
     * Shared by every instance: keys are event names and values are String arrays of default
     * argument names; WebWrite's constructor adds entries and getDefaultArg reads them.
     */
    public static final Map DEFAULT_ARGS = new HashMap();

	/**
	 * 支持的工具栏 事件
	 * 
	 * @return 事件数组
	 */
	public String[] supportedEvents() {
		// Sixteen names: the two load events, then a before/after pair for each export and print
		// kind; subclasses append their own events to this array.
		return new String[] { "startload", "afterload",
				EVENT_BEFORE_TO_PDF, EVENT_AFTER_TO_PDF,
				EVENT_BEFORE_TO_EXCEL, EVENT_AFTER_TO_EXCEL,
				EVETN_BEFORE_TO_WORD, EVENT_AFTER_TO_WORD,
				EVETN_BEFORE_TO_IMAGE, EVENT_AFTER_TO_IMAGE,
				EVENT_BEFORE_PDF_PRINT, EVENT_AFTER_PDF_PRINT,
				EVENT_BEFORE_FLASH_PRINT, EVENT_AFTER_FLASH_PRINT,
				EVENT_BEFORE_APPLET_PRINT, EVENT_AFTER_APPLET_PRINT
		};
	}

	/**
	 * 根据事件名, 取得缺省参数.
	 * 
	 * @param eventName 事件名.
	 * @return 缺省参数.
	 */
	public static String[] getDefaultArg(String eventName) {
		// Returns null when no default arguments are registered for the event; a stored value that
		// is not a String[] would fail the cast.
		return (String[]) DEFAULT_ARGS.get(eventName);
	}

	public Listener[] createListeners(Repository repository) {
		// The superclass's listeners are worked on in place in this array, with each slot replaced
		// by its clone before evaluation.
		Listener[] listeners = super.createListeners(repository);

		for (int i = 0; i < listeners.length; i++) {
			try {
				listeners[i] = (Listener) listeners[i].clone();
			} catch (CloneNotSupportedException e) {
				// If cloning fails the error is only logged, and the original listener stays in
				// the slot and is evaluated.
				FRContext.getLogger().error(e.getMessage(), e);
			}
			
			// A fresh calculator per listener gets the execute-parameter map of the session found
			// in the repository, so formulas in the action resolve against that session's
			// parameters.
			Calculator calculator = Calculator.createCalculator();
			// ParameterMapNameSpace
			ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(RepositoryHelper.getSessionIDInfor(repository).getParameterMap4Execute());
			calculator.pushNameSpace(nameSpace);
			
	        JavaScript js = listeners[i].getAction();
			// Marks the action for recalculation before ScriptUtils evaluates its formulas with
			// the calculator.
			js.setShouldRecalculate(true);
			ScriptUtils.dealJavaScriptFormula(js, calculator, null);
			
			// Pops the namespace pushed above, so each iteration leaves the calculator as it was
			// created.
			calculator.removeNameSpace(nameSpace);
		}

		return listeners;
	}

	// 工具栏管理器
	protected ToolBarManager[] managers;

	public ToolBarManager[] getToolBarManagers() {
		return managers;
	}

	public boolean isUseToolBar() {
		// False for both a null and a zero-length array.
		return managers != null && managers.length != 0;
	}

	public void setToolBarManagers(ToolBarManager[] managers) {
		this.managers = managers;
	}

	/**
	 * 从存储文件中读取数据初始化自身状态
	 * 
	 * @param reader
	 *            读取文件的输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// On the attribute pass, before any child is read, toolbars and listeners are cleared so a
		// re-read replaces earlier state rather than merging with it.
		if (reader.isAttr()) {
			managers = null;
			this.clearListeners();
		}

		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		// Each Listener child is appended in document order; other tag names fall through to
		// subclasses, which call this method first.
		if (tagName.equals("Listener")) {
			Listener listener = new Listener();
			reader.readXMLObject(listener);
			this.addListener(listener);
		} else if (tagName.equals("ToolBars")) {
			final List managerList = new ArrayList();
			// Collects the ToolBarManager children of the ToolBars element in order; any other
			// child there is skipped.
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()
							&& reader.getTagName().equals("ToolBarManager")) {
						ToolBarManager toolBarManager = new ToolBarManager();
						reader.readXMLObject(toolBarManager);
						managerList.add(toolBarManager);
					}
				}

			});
			// The array is replaced as a whole, so an empty ToolBars element gives a zero-length
			// array, which isUseToolBar treats like null.
			managers = (ToolBarManager[]) managerList
					.toArray(new ToolBarManager[managerList.size()]);
		}
	}

	/**
	 * 将所有信息输出到流
	 * 
	 * @param writer
	 *            写文件的输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// A null manager array writes no ToolBars element and readXML then leaves managers null;
		// an empty array writes an empty element.
		if (managers != null) {
			writer.startTAG("ToolBars");
			int count = managers == null ? 0 : managers.length;
			for (int i = 0; i < count; i++) {
				managers[i].writeXML(writer);
			}

			writer.end();
		}
	}

	/**
	 * 克隆
	 * 
	 * @return - 对象
	 * @throws CloneNotSupportedException -
	 *             克隆不支持异常
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		WebContent content = (WebContent) super.clone();

		// Each manager is cloned into a new array, so the copy's toolbars can be changed without
		// touching this instance.
		if (managers != null) {
			content.managers = new ToolBarManager[managers.length];
			for (int i = 0; i < managers.length; i++)
				content.managers[i] = (ToolBarManager) managers[i].clone();
		}
		return content;
	}

}
