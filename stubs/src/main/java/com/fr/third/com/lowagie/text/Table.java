// Stands in for the reporting platform's copy of iText: the iText table with row access by index and exact row heights,
// written into the RTF row definitions (\trrh) after the stock RTF writer has written the table.
package com.fr.third.com.lowagie.text;

import com.lowagie.text.BadElementException;
import com.lowagie.text.rtf.RtfBasicElement;
import com.lowagie.text.rtf.document.RtfDocument;
import com.lowagie.text.rtf.table.RtfTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class Table extends com.lowagie.text.Table implements RtfBasicElement {
    private final Map heights = new IdentityHashMap();
    private RtfDocument document;

    public Table(int columns, int rows) throws BadElementException {
        super(columns, rows);
    }

    public Row getRow(int index) {
        Iterator it = iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return new Row(it.next(), heights);
    }

    public void writeContent(OutputStream out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        new RtfTable(document, this).writeContent(buffer);
        String rtf = buffer.toString("ISO-8859-1");
        StringBuffer sb = new StringBuffer();
        int from = 0;
        // RtfRow writes each row's definition twice, before its cells and again after them.
        for (Iterator it = iterator(); it.hasNext(); ) {
            Object row = it.next();
            for (int k = 0; k < 2; k++) {
                int at = rtf.indexOf("\\trowd", from);
                if (at < 0) {
                    break;
                }
                at += "\\trowd".length();
                sb.append(rtf, from, at);
                if (heights.containsKey(row)) {
                    sb.append("\\trrh").append(heights.get(row));
                }
                from = at;
            }
        }
        out.write(sb.append(rtf.substring(from)).toString().getBytes("ISO-8859-1"));
    }

    public void setRtfDocument(RtfDocument doc) {
        this.document = doc;
    }

    public void setInTable(boolean inTable) {
    }

    public void setInHeader(boolean inHeader) {
    }
}
