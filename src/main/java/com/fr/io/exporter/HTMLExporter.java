/*
 * Renders the print-preview page set of a report session as HTML. Each page gets its own cell
 * writer and converter, which fill a div already attached to one outer div. The whole tree is
 * serialized and written only after every page has been converted. Exporting a workbook directly
 * is not supported and throws.
 */
package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.stable.html.Tag;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class HTMLExporter extends AbstractAppExporter {

    public void export(OutputStream out, ReportRepositoryDeal repository) throws Exception {
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        PageSetProvider pageSet =  sessionInfor.getPrintPreviewPageSet4Traversing();
        Tag node = new Tag("div");//生成一个外层div，用来装载page div
        int size = pageSet.size();
        for(int i = 0;i<size; i++){
            ReportPageProvider page = pageSet.getPage(i);
            // A new writer and converter are built for every page, and each receives that page's
            // index, settings and target div.
            PageCellWriter cellWriter = new PageCellWriter(repository,i,page.getReportSettings(), false);
            Tag div = new Tag("div");
            node.sub(div);
            HTMLConverter convertor = new HTMLConverter(page,cellWriter, repository, div, null, false);
            convertor.convert();
        }
        // The writer uses the platform default charset and is flushed rather than closed, leaving
        // the caller's stream open.
        PrintWriter outWriter = new PrintWriter(new OutputStreamWriter(out));
        outWriter.write(node.toHtml());
        outWriter.flush();
    }

    @Override
    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception {
        throw new UnsupportedOperationException("Not support yet!");
    }
}
