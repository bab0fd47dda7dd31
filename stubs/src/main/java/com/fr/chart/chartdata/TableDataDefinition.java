// Stands in for the reporting platform: chart data read from a table data; value names the column of the values (the last
// column when it names none).
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chartdata.TopDefinition;

public class TableDataDefinition extends TopDefinition {
    private TableData tableData;
    private String value;

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
