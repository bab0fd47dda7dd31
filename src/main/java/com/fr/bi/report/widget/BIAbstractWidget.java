package com.fr.bi.report.widget;

import com.fr.json.JSONObject;
import com.fr.main.impl.BIWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.poly.BIPolyWorkSheet;
import com.fr.report.poly.TemplateBlock;

/**
 * A widget of the page, known by its name ("name"); it shows as a one-sheet BI workbook holding
 * its block.
 */
public abstract class BIAbstractWidget implements BIWidget {
    private String widgetName;

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("name")) {
            widgetName = jo.getString("name");
        }
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String name) {
        this.widgetName = name;
    }

    public WorkBook createWorkBook(String sessionID) {
        BIWorkBook book = new BIWorkBook();
        BIPolyWorkSheet sheet = new BIPolyWorkSheet();
        sheet.addBlock(createBIBlock(sessionID));
        book.addReport(widgetName, sheet);
        return book;
    }

    protected abstract TemplateBlock createBIBlock(String sessionID);
}
