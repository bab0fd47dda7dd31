/*
 * Declares what every report widget offers: it is parsed from JSON with a uid, builds a WorkBook
 * for a session id, and takes a selected switchable value, a page number and a widget name.
 */
package com.fr.bi.report.widget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.main.impl.WorkBook;

import java.util.Set;

public interface BIWidget extends ParseJSONWithUID {

	/**
	 * 最广义界面上的概念，如汇总信息，表格，图形等
	 *
	 * @param sessionID  是缓存标识
	 * @return 返回对应的WorkBook
	 */
	WorkBook createWorkBook(String sessionID);

	/*
     * 将sid的值设置给data中的注入字段
     *
     * */
	void setSelectedSwitchable(String selectedSwitchable);

	void calculateUsedRelations(Set<ColumnFieldKey> relationSet, Set<BITableRelation.BITableField> fieldSet);

	/**
	 * TableWidget keeps this number and passes it to the block it builds.
	 */
	void setPage(int page);

    String getWidgetName();

    void setWidgetName(String name);
}
