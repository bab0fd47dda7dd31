/*
 * Contract for chart settings parsed from JSON. They turn dimension and target arrays into a
 * titled chart collection or, using a target bind and design session info, into table data, and
 * they take the selected switchable id.
 */
package com.fr.bi.report.widget.chart;

import com.fr.base.TableData;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.json.ParseJSON;

public interface BIChartSetting extends ParseJSON {
    ChartCollection createChartCollection(BIDimension dimensions[], BISumaryTarget targets[], String title);

    TableData createTableData(BIDimension dimensions[], BISumaryTarget targets[], BITargetBind bind,BIDesignSessionIDInfo sessionIDInfo);

    /* 当前选中的SSID */
    void setSelectedSwitchable(String selectedSwitchable);
}
