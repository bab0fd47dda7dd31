package com.fr.bi.fs.output;

import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.FSConfig;
import com.fr.fs.dao.BIReportNodeDAO;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Saves BI reports as files in the user's BI folder and keeps their nodes.
 */
public class BIReportOutput {

    /**
     * Saves the report under the id of the user's existing report, or as a new report when the id
     * is not one of the user's. Returns the node's JSON.
     */
    public static Object saveBIReport(BIDesignReport report, long userId, String reportName, long id) throws Exception {
        BIReportNodeDAO dao = FSConfig.getInstance().getControl().getBIReportDAO();
        BIReportNode old = dao.findByID(id);
        if (old == null || old.getUserId() != userId) {
            id = dao.nextID();
        } else if (reportName == null) {
            reportName = old.getReportName();
        }
        String fileName = id + ".fbi";
        XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(new File(BIFileRepository.getInstance().getBIDirFile(userId), fileName)));
        try {
            report.writeXML(writer);
            writer.flush();
        } finally {
            writer.close();
        }
        String path = BIFileRepository.BI_DIR + "/" + BIFileRepository.getInstance().getBIDirName(userId) + "/" + fileName;
        BIReportNode node = new BIReportNode(id, userId, reportName, path, new Date());
        dao.saveOrUpdate(node);
        return node.createJSONConfig();
    }

    /**
     * Deletes the user's report with this id, file and node. Returns false when the user has no
     * report with this id.
     */
    public static boolean deleteBIReport(long userId, long id) throws Exception {
        BIReportNodeDAO dao = FSConfig.getInstance().getControl().getBIReportDAO();
        BIReportNode node = dao.findByID(id);
        if (node == null || node.getUserId() != userId) {
            return false;
        }
        new File(BIFileRepository.getInstance().getBIDirFile(userId), id + ".fbi").delete();
        return dao.delete(id);
    }
}
