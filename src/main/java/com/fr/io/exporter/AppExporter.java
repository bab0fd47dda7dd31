/*
 * Contract for exporters that write either a whole result workbook or an already prepared page set
 * to an output stream.
 */
package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;
import com.fr.main.result.ResultWorkBook;

import java.io.OutputStream;

public interface AppExporter extends Exporter {
    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception;

    public void export(OutputStream out, PageSetProvider pageSetProvider) throws Exception;
}
