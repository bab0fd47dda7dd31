package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.io.core.ExporterUtils;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.B.A;
import com.fr.report.core.A.B.B;
import com.fr.report.core.PackedReport;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * export the content on the frame on the page to the text, the text can be shown like the page style.
 * 
 */
public class TextExporter extends AbstractAppExporter{
	
	/**
	 * Constructor.
	 */
	public TextExporter() {
		
	}
	
	/**
	 * Export.
	 * 
	 * @param out the final outputstream.
     * @param result report the contents to be exported.
     * @throws Exception while read or write wrong.
	 */
    public void export(OutputStream out, ResultWorkBook result)
            throws Exception {
        if (result == null) {
        	throw new Exception("Report can not be null!");
        }
        List paperSettingProviderList = ReportUtils.getPaperSettingListFromWorkBook(result);
        for (int i = 0; i < result.getReportCount(); i++) {
        	// Every report must be a ResultECReport. Nested PackedReport wrappers are peeled off
        	// until the inner report is reached.
        	ResultECReport report = (ResultECReport) result.getResultReport(i);
        	while(report instanceof PackedReport){
        		report = (ResultECReport) ((PackedReport)report).getPackee();
        	}
        	// Paper settings are taken by report index, so the list needs an entry for each
        	// report.
        	export(out, report, (PaperSettingProvider)paperSettingProviderList.get(i));
        }
    }
    
    private void export(OutputStream out, ResultECReport report, PaperSettingProvider paperSetting) throws Exception {
    	
    	if (report == null) {
        	throw new Exception("Report can not be null!");
        }
		// These report types are written page by page. All others are written as their raw cell
		// grid.
		if (report instanceof A || report instanceof B) {
			PageSetProvider pageSet = report.generateReportPageSet(paperSetting).traverse4Export();
			try {
				export(out, pageSet);
			} finally {
				pageSet.release();
			}
		}else{
			// The writer is flushed but not closed, so out stays open for the next report. It
			// encodes in the platform default charset.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
			writeCells(pw, report.cellIterator());
			// writeCells leaves the last row without a line end; println ends it.
			pw.println();
			pw.flush();
		}
		
	}

	/**
     * Export textByteStream, the way the page contents laid out.
     * 
     * @param textByteStream
     *               output Stream
     * @param reportpages
     *               The Object export.
     * @throws Exception while read or write wrong.
     */
    public void export(OutputStream textByteStream, PageSetProvider reportpages) throws Exception {
    	if (reportpages == null){
    		throw new Exception("Error! pages is null");
    	}
    	int size = reportpages.size();
    	for (int i = 0; i < size; i++) {
    		ReportPageProvider pg = reportpages.getPage(i);
    		// Export stops at the first page that gives no clipped page.
    		ClippedPageProvider clippedPage = ExporterUtils.support(pg);
    		if (clippedPage == null){
    			break;
    		}
    		
    		PrintWriter pw = new PrintWriter(new OutputStreamWriter(textByteStream));
    		if (clippedPage != null) {
        	 	writeCells(pw, clippedPage.cellIterator());
        	 	// writeCells leaves the last row without a line end. The first println ends that
        	 	// row, and the other three put blank lines between pages.
        	 	pw.println();
        	 	pw.println();
       	 		pw.println();
       	 		pw.println();
    		}
    		
    		pw.flush();
    	}
    }
    
    
    /**
	 * Iterates the cells line by line, appending the cell texts of a line to the string buffer
	 * separated by tabs, and prints the line when the next row begins.
	 * 
	 * @param pw the printwriter.
	 * @param it the cell iterator.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void writeCells(PrintWriter pw, Iterator it) {
		// Expects cells in row-major order. Rows with no cells print no line, and a row gets no
		// leading tabs before its first cell. If the first cell is past row 0, an empty line is
		// printed first.
		StringBuffer strBuffer = new StringBuffer();
		Object value = null;
		int nextCol = 0;
		int nextRow = 0;

		while (it.hasNext()) {
			CellElement tempCell = (CellElement) it.next();
			value = tempCell.getValue();
			// An empty cell still becomes a blank entry, so the cells after it keep their tab
			// position.
			if (value == null) { // 如果是空格，不能忽略
				value = " ";
			}
			String textValue = Style.valueToText(value, tempCell.getStyle().getFormat());
			final int col = tempCell.getColumn();
			final int row = tempCell.getRow();

			if (row > nextRow) {
				if (strBuffer != null) {
					pw.println(strBuffer.toString());
				}
				nextRow = row;
				strBuffer = new StringBuffer();
				strBuffer.append(textValue);
				nextCol = col;
			} else {
				// Adds one tab per column step. Cells in columns 0 and 3 give "a", three tabs,
				// then "b".
				for (int i = nextCol; i < col; i++) {
					strBuffer.append('\t');
				}
				strBuffer.append(textValue);
				nextCol = col;
			}
		}
		if (strBuffer == null)
			return;
		pw.print(strBuffer.toString());
	}
    
}
