/*
 * Holds one analysis page parsed from its JSON: the widgets in page order, found by index or by
 * name, and the fields behind its controls. parseJSON builds both lists fresh and assigns them
 * only after all parsing succeeds, so an exception leaves the previous content in place. setWidget
 * and removeWidget are synchronized, while the getters and parseJSON are not.
 */
package com.fr.bi.report;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One analysis page: its widgets ("widget") in order and the fields of its controls ("control",
 * each with a statistics_element).
 */
public class BIReport implements Serializable {
    private static final long serialVersionUID = -2734937307018880121L;
    private List<BIWidget> widgets = new ArrayList<BIWidget>();
    private List<BITableRelation.BITableField> controlColumns = new ArrayList<BITableRelation.BITableField>();

    public BIReport() {
    }

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        List<BIWidget> list = new ArrayList<BIWidget>();
        if (jo.has("widget")) {
            JSONArray ja = jo.getJSONArray("widget");
            for (int i = 0; i < ja.length(); i++) {
                // Each widget entry is parsed with the user id. If the widget key is absent, the
                // page has no widgets.
                list.add(BIWidgetUtils.parseWidget(ja.getJSONObject(i), userId));
            }
        }
        List<BITableRelation.BITableField> controls = new ArrayList<BITableRelation.BITableField>();
        if (jo.has("control")) {
            JSONArray ja = jo.getJSONArray("control");
            for (int i = 0; i < ja.length(); i++) {
                // A control with no statistics_element, or whose element is not an object, is
                // skipped. So controlColumns can be shorter than the control array.
                Object element = ja.getJSONObject(i).has("statistics_element") ? ja.getJSONObject(i).get("statistics_element") : null;
                if (element instanceof JSONObject) {
                    // The element is parsed as a BIDataColumn, which is the form BITableField's
                    // constructor takes.
                    BIDataColumn column = new BIDataColumn();
                    column.parseJSON((JSONObject) element);
                    controls.add(new BITableRelation.BITableField(column));
                }
            }
        }
        widgets = list;
        controlColumns = controls;
    }

    public int getWidgetsCount() {
        return widgets.size();
    }

    public String getWidgetName(int index) {
        return widgets.get(index).getWidgetName();
    }

    public BIWidget getWidget(int index) {
        return widgets.get(index);
    }

    public BIWidget getWidgetByName(String name) {
        int index = getWidgetIndexByName(name);
        // Returns null when no widget has the name. If two widgets share a name, the first one is
        // returned.
        return index < 0 ? null : widgets.get(index);
    }

    public int getWidgetIndexByName(String name) {
        for (int i = 0; i < widgets.size(); i++) {
            if (ComparatorUtils.equals(name, widgets.get(i).getWidgetName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the widget at index; an index of -1 (a new widget) appends it.
     */
    public synchronized void setWidget(int index, BIWidget widget) {
        // Any out-of-range index appends, not just -1. For example, on a page with 3 widgets,
        // index 3 or 7 adds a fourth widget.
        if (index < 0 || index >= widgets.size()) {
            widgets.add(widget);
        } else {
            widgets.set(index, widget);
        }
    }

    public synchronized void removeWidget(String name) {
        // Only the first widget with the name is removed, and an unknown name changes nothing.
        int index = getWidgetIndexByName(name);
        if (index >= 0) {
            widgets.remove(index);
        }
    }

    public WorkBook createWorkBook(int index, String sessionID) {
        // index must be in range, or List.get throws IndexOutOfBoundsException.
        return getWidget(index).createWorkBook(sessionID);
    }

    public Collection<BITableRelation.BITableField> getControlColumns() {
        // Returns the live list, so callers can see and change the page's control fields.
        return controlColumns;
    }
}
