/*
 * Exports a workbook whose data may exceed Excel sheet limits as a zip of several xls files. Each
 * report is given page order 1 and cut into ranges of at most MAX_ROWS rows. Each range is written
 * through the inherited Excel export into a uniquely named temporary folder under the cache
 * directory. That folder is then zipped into the output stream and deleted even if the export
 * fails. isPage is passed both to the page-set step and to every chunk report.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.core.LargeDataExcelExporterReport;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.core.A.B.B;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.stable.StableUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.tools.zip.ZipOutputStream;

/*
 * 数据量超过表格最大限制的Excel导出
 */
public class LargeDataPageExcelExporter extends ExcelExporter {

    /**
     * Passed to the page-set conversion and to each LargeDataExcelExporterReport.
     */
    protected boolean isPage = false;

    public LargeDataPageExcelExporter(List paperSettingList, boolean isPage) {
        super(paperSettingList);
        this.isPage = isPage;
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception{
        export(out, resWorkBook, false);
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook, boolean previewPage) throws Exception{
        //建立临时文件夹
        File cacheDirectory = new File(CacheManager.getInstance().getCacheDirectory(), "excel-temp");
        // The folder name combines the current time with a random number from 0 to 999; while that
        // name already exists, a counter is appended and a new name is tried.
        File ftemp = new File(cacheDirectory, "TEMP_" + System.currentTimeMillis() + "_" + (int)(Math.random()*1000));
        for(int i = 0; ftemp.exists(); i++){
            ftemp = new File(cacheDirectory, "TEMP_" + System.currentTimeMillis() + "_" + (int)(Math.random()*1000) + i);
        }
        StableUtils.mkdirs(ftemp);
        // deleteOnExit is only a fallback; the finally block below deletes the folder as soon as
        // zipping ends or fails.
        ftemp.deleteOnExit();

        ZipOutputStream zos = new ZipOutputStream(out);
        // Entry names inside the zip are encoded as GBK.
        zos.setEncoding("GBK");
        try{
            for (int i = 0, len = resWorkBook.getReportCount(); i < len; i++){
                // Every report is cast to ResultECReport, and null reports are skipped.
                ResultECReport res = (ResultECReport) resWorkBook.getResultReport(i);
                if (res != null){
                    // Settings are created when missing, so the page order can always be set
                    // before chunking.
                    if(res.getReportSettings() == null){
                        res.setReportSettings(new ReportSettings());
                    }
                    res.getReportSettings().setPageOrder(1);
                    // Without a paper setting list, each report is chunked with a null paper
                    // setting.
                    export2temp(ftemp, resWorkBook.getReportName(i),res, paperSettingList == null ? null : (PaperSettingProvider)paperSettingList.get(i), previewPage);
                }
            }
            FRContext.getLogger().info("start compress files");
            Utils.zip(zos, ftemp, null);
            zos.closeEntry();
            zos.close();
            FRContext.getLogger().info("complete compress files");
        } finally {
            StableUtils.deleteFile(ftemp);
        }
    }

    protected boolean checkExcelExportVersion() {
        return false;
    }


    //按行分段，将报表拆成多个临时xls文件导出
    private void export2temp(File ftemp, String name, ResultECReport resReport, PaperSettingProvider paperSetting, boolean previewPage)
            throws Exception{
        if (name == null || resReport == null){
            return;
        }

        // Page sets of type B._D are converted through their A method with isPage; every other
        // page set is traversed for export.
        PageSetProvider ps = resReport.generateReportPageSet(paperSetting);
        if(ps instanceof B._D){
            ps = ((B._D)ps).A(isPage);
        }else{
            ps = ps.traverse4Export();
        }
        try{
            FRContext.getLogger().info("\"" + name + "\"" + Inter.getLocText("Prepare_Export"));
            // The loop runs until of.to is -1. Each round first sets of.from to the previous
            // of.to, so every chunk continues where the last one stopped. The files are named
            // name_1.xls, name_2.xls and so on.
            FT of = new FT(0, 0);
            for (int j = 1; of.to != -1; j++){
                of.from = of.to;
                //建立文件输出流
                FileOutputStream fo = new FileOutputStream(ftemp.getAbsolutePath() + File.separator + name + "_" + j + ".xls");
                PageWorkBook pwb = new PageRWorkBook();
                try{
                    pwb.addReport(name, new LargeDataExcelExporterReport(resReport, ps, of, isPage, ExportConstants.MAX_ROWS));
                    // Each chunk is exported as a fresh single-report PageRWorkBook with
                    // previewPage false. Its file stream is closed in finally, even when the
                    // export throws.
                    super.export(fo, pwb, false);
                    FRContext.getLogger().info("\"" + name + "_" + j + ".xls\"" + Inter.getLocText("Finish_Export"));
                } finally {
                    fo.close();
                }
            }
        } finally {
            // When previewing with a cached page set, the set is kept; otherwise it is released.
            if(!previewPage || !ps.isPageCached()){
                ps.release();
            }
        }
        FRContext.getLogger().info("\"" + name + "\"" + Inter.getLocText("Finish_Export"));
    }

     /**
      * No page splitting happens here: all reports are collected first, and then each is written
      * by innerExportReport with its workbook index.
      */
     protected void exportBook(ResultWorkBook resWorkBook, HSSFWorkbook book, List iowriterList, List paperSettingList,
            List resReportList, boolean previewPage) throws Exception {
        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            resReportList.add(resWorkBook.getReport(i));
        }

        for (int i = 0; i < resWorkBook.getReportCount(); i++){
            Report report = (Report) resReportList.get(i);

            innerExportReport(report, resWorkBook.getReportExportAttr(), resWorkBook.getReportName(i),book,
                    iowriterList, paperSettingList, i);
        }

    }
}
