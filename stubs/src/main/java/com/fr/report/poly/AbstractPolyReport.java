// Stands in for the reporting platform: a poly report template: the workbook it belongs to and its template blocks.
package com.fr.report.poly;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPolyReport implements Serializable, Cloneable {
    private Object book;
    private final List blocks = new ArrayList();

    public Object getBook() {
        return book;
    }

    public void setBook(Object book) {
        this.book = book;
    }

    public void addBlock(TemplateBlock block) {
        blocks.add(block);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public TemplateBlock getBlock(int index) {
        return (TemplateBlock) blocks.get(index);
    }
}
