/*
 * Poly report sheet whose availability depends on a licence check made once when the class loads.
 * When the feature is unavailable, construction shows a dialog and then throws
 * RegistEditionException. execute and execute4Analysis both build a new A from this sheet and the
 * parameters. Edit, write and form execution always throw PolyAcessUnsupportedException.
 */
package com.fr.report.poly;

import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyReport;
import com.fr.report.TemplateReport;
import com.fr.report.WriteECReport;
import com.fr.report.core.A.A.A;
import com.fr.report.form.FormECReport;
import com.fr.report.page.PageReport;
import com.fr.stable.StableUtils;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * @see PageReport
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    /**
     * The static block below always overwrites this default, so the value reflects the licence
     * check.
     */
    private static boolean supportPoly = true;

    static {
        // 检查注册信息是否支持该功能 --高级功能
        supportPoly = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.POLY.support();
    }

    public PolyWorkSheet() {
        // The message dialog is modal, so the constructor blocks until it is dismissed and only
        // then throws.
        if (!supportPoly) {
            JOptionPane.showMessageDialog(null, Inter.getLocText("You_are_using_unregisted_function")
                    + "——" + Inter.getLocText("Poly"));
            throw new RegistEditionException(VT4FR.POLY);
        }
    }


    /**
     * 取得书
     * @return 书
     */
    public TemplateWorkBook getTemplateWorkBook() {
        // The stored book must be a TemplateWorkBook, or this cast throws ClassCastException.
        return (TemplateWorkBook) super.getBook();
    }

    /**
     * 设置书
     * @param book 书
     */
    public void setTemplateWorkBook(TemplateWorkBook book) {
        super.setBook(book);
    }

    public PageReport execute(Map parameterMap) {
        return new A(this, parameterMap).J();
    }


    /**
     * 为分析预览计算报表
     * 返回分析报表对象
     * @param parameterMap 参数
     * @return 返回可用于分析的预览报表
     */
    public AnalyReport execute4Analysis(Map parameterMap) {
        return new A(this, parameterMap) . K();
    }

    public AnalyECReport execute4Edit(Map parameterMap) {
        throw new PolyAcessUnsupportedException(Inter.getLocText("M-Form_Preview"));
    }

    public WriteECReport execute4Write(Map parameterMap) {
        throw new PolyAcessUnsupportedException(Inter.getLocText("M-Write_Preview"));
    }

    public FormECReport execute4Form(Map parameterMap) {
        throw new PolyAcessUnsupportedException(Inter.getLocText("M-Form_Preview"));
    }
}
