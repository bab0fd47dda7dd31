// Stands in for the reporting platform: a cell grid as the web writer reads it.
package com.fr.web.core.reportcase;

import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

import java.util.Iterator;

public class WebElementReportCase implements ElementGetter, CellElementCaseGetter {
    private final ElementCase elementCase;
    private final Repository repository;

    public WebElementReportCase(ElementCase elementCase, Repository repository) {
        this.elementCase = elementCase;
        this.repository = repository;
    }

    public ElementCase getElementCase() {
        return elementCase;
    }

    public Repository getRepository() {
        return repository;
    }

    public int getRowCount() {
        return elementCase.getRowCount();
    }

    public int getColumnCount() {
        return elementCase.getColumnCount();
    }

    public Iterator getRow(int row) {
        return elementCase.getRow(row);
    }

    public UNIT getColumnWidth(int column) {
        return elementCase.getColumnWidth(column);
    }

    public UNIT getRowHeight(int row) {
        return elementCase.getRowHeight(row);
    }

    public Iterator cellIterator() {
        return elementCase.cellIterator();
    }
}
