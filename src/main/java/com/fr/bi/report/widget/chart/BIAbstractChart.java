/*
 * Reads the chart view through BIReportSetting plus an optional style, and produces two things.
 * createTableData loads the grouped cube result for the shown dimensions and flattens it into a
 * table. createChartCollection builds chart objects whose plot type the subclasses choose.
 * Subclasses pick the type through getChartType, can switch to one chart per target through
 * isOneTargetChart, and can swap the style class through createStyle.
 */
package com.fr.bi.report.widget.chart;

import com.fr.base.TableData;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BIReportSetting;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.chart.style.BISingleAxisChartStyle;
import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of a widget. Its "view" names the shown dimensions (the first of each group of
 * groups_of_dimensions: the category, then the series) and its "style"; the data is one row per
 * group with a column per shown dimension and per target.
 */
public abstract class BIAbstractChart extends BIReportSetting implements BIChartSetting {
    protected ChartStyle style;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // Without "style", the style stays null and createChart skips styling. The object comes
        // from createStyle, so subclasses decide its class.
        if (jo.has("style")) {
            style = createStyle();
            style.parseJSON(jo.getJSONObject("style"));
        }
    }

    protected ChartStyle createStyle() {
        return new BISingleAxisChartStyle();
    }

    public void setSelectedSwitchable(String selectedSwitchable) {
        // Replaces the first name of the first group, the category, with the switched dimension.
        // Nothing happens for null or for an empty view.
        if (selectedSwitchable != null && groups_of_dimensions.length > 0 && groups_of_dimensions[0].length > 0) {
            groups_of_dimensions[0][0] = selectedSwitchable;
        }
    }

    /**
     * The dimensions the chart shows: the first named in each group, or all when the view names none.
     */
    protected BIDimension[] getShowDimensions(BIDimension[] dimensions) {
        List<BIDimension> list = new ArrayList<BIDimension>();
        for (String[] group : groups_of_dimensions) {
            // Empty groups and unknown names are skipped. For example, groups [["a","b"],["c"]]
            // with dimensions a, c and d give [a, c].
            BIDimension dimension = group.length > 0 ? CubeUtils.getTargetByName(group[0], dimensions) : null;
            if (dimension != null) {
                list.add(dimension);
            }
        }
        // If no group matches any dimension, every dimension is shown.
        return list.isEmpty() ? dimensions : list.toArray(new BIDimension[list.size()]);
    }

    public TableData createTableData(BIDimension[] dimensions, BISumaryTarget[] targets, BITargetBind bind, BIDesignSessionIDInfo sessionIDInfo) {
        BIDimension[] shown = getShowDimensions(dimensions);
        // The cube groups by the shown dimensions; the full dimension list and the targets are
        // passed as well.
        Node root = CubeIndexLoader.getInstance().loadGroup(targets, shown, dimensions, targets, -1, true, bind, sessionIDInfo.getSessionID());
        EmbeddedTableData td = new EmbeddedTableData();
        // One String column per shown dimension comes first, then one Double column per target,
        // which is the layout addRows fills each row in.
        for (BIDimension dimension : shown) {
            td.addColumn(dimension.getName(), String.class);
        }
        for (BISumaryTarget target : targets) {
            td.addColumn(target.getName(), Double.class);
        }
        addRows(td, root, 0, shown, targets, new ArrayList<Object>());
        return td;
    }

    private void addRows(EmbeddedTableData td, Node node, int depth, BIDimension[] shown, BISumaryTarget[] targets, List<Object> path) {
        // A row is made only at a depth equal to the number of shown dimensions, so branches that
        // end sooner add nothing. The path is copied so later removals do not change the row. For
        // example, with shown dimensions [region, kind] and the path East/A, the row is [East, A,
        // value1, value2].
        if (depth == shown.length) {
            List<Object> row = new ArrayList<Object>(path);
            for (BISumaryTarget target : targets) {
                // Each target's value is read from the leaf node with a key that the target
                // creates fresh on every call.
                row.add(node.getSumaryValue(target.createSumaryKey()));
            }
            td.addRow(row);
            return;
        }
        for (int i = 0; i < node.getChildLength(); i++) {
            Node child = node.getChild(i);
            // The child's data is added as text through the dimension and removed after the
            // recursion, so the path always holds exactly one entry per level above the current
            // node.
            path.add(shown[depth].toString(child.getData()));
            addRows(td, child, depth + 1, shown, targets, path);
            path.remove(path.size() - 1);
        }
    }

    /**
     * One chart of all targets; a one-target chart makes one chart per target instead.
     */
    public ChartCollection createChartCollection(BIDimension[] dimensions, BISumaryTarget[] targets, String title) {
        ChartCollection collection = new ChartCollection();
        // A one-target chart makes one chart per target, titled with the target's name. With zero
        // targets, the collection stays empty.
        if (isOneTargetChart()) {
            for (BISumaryTarget target : targets) {
                collection.addChart(createChart(getChartType(target), createChartOneValueDefinition(target, title), target.getName()));
            }
        } else {
            // Otherwise one chart carries the widget title. Its type comes from the first target,
            // or from the no-target type when there are no targets.
            collection.addChart(createChart(targets.length == 0 ? getChartType() : getChartType(targets[0]), new TableDataDefinition(), title));
        }
        return collection;
    }

    private Chart createChart(int type, TopDefinition definition, String title) {
        Plot plot = new Plot();
        // The style is applied after the type is set, so dealWithStyle sees the plot with its type
        // already set.
        plot.setChartType(type);
        if (style != null) {
            style.dealWithStyle(plot);
        }
        Chart chart = new Chart(plot);
        chart.setTitle(title);
        chart.setFilterDefinition(definition);
        return chart;
    }

    protected boolean isOneTargetChart() {
        return false;
    }

    protected abstract int getChartType();

    /**
     * By default the target is ignored; subclasses such as AxesMutiTargetChart override this to
     * let the target decide.
     */
    protected int getChartType(BISumaryTarget target) {
        return getChartType();
    }

    /**
     * The data of the chart of one target: the widget's table data, its values from the target's column.
     */
    protected TopDefinition createChartOneValueDefinition(BISumaryTarget target, String widgetName) {
        TableDataDefinition definition = new TableDataDefinition();
        definition.setValue(target.getName());
        return definition;
    }
}
