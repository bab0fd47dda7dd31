// Stands in for the reporting platform: chart data read from a table data.
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chartdata.TopDefinition;

public class TableDataDefinition extends TopDefinition {
    private TableData tableData;

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }
}
