/*
 * Writes a report's pages into an RTF document that Word can open, with one report page per
 * document page. The workbook overload builds an export page set, hands it to the page-set
 * overload and then releases it. For each page, the page-set overload sets the header and footer,
 * page size and margins. It then lays the clipped page's cells into a fixed-grid table and trims
 * zero-size columns and rows from it. Finally it sets exact row heights and shrinks the tallest
 * row if the table would run past the printable height. Cell content, fonts, borders and alignment
 * are converted by the private helpers. Text headers and footers get an RTF page-number field, and
 * other headers and footers are painted to a PNG image.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.StyleUtils;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.core.ExporterUtils;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.Row;
import com.fr.third.com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * Report Exporter: Word Exporter
 *
 * 导出为Word, 一个报表页面对应一个Word页面
 */
public class WordExporter extends AbstractAppExporter {
    /**
     * At 72 pixels per inch one pixel equals one point, the unit used for the document's page
     * size, margins and table heights.
     */
    private static final int EXPORT_RESOLUTION = 72; // 设置Word导出的分辨率
    private static final int DEFAULT_CHARSET = 0x86; // set default Charset as GB18030
    /**
     * The table width is given as a percentage of the printable width, and this is the value that
     * means the full printable width.
     */
    private static final float TABLE_WIDTH_PERCENT = 100f;
    /**
     * Multiplier from points to twentieths of a point, applied to each table row height.
     */
    private static final int CAL_ROW_HEIGHT_ARG = 20;
    /**
     * Assumed number of characters on one header or footer line, used to pad text with spaces so
     * that it appears centred or right-aligned.
     */
    private static final int LINE_WIDTH = 108;

    /**
     * 导出报表
     */
    @Override
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        // Pages are produced using the paper settings of the workbook's reports, and the page set
        // is released only after the whole document has been written.
        PageSetProvider pageSet = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb)).traverse4Export();
        export(out, pageSet);
        pageSet.release();
    }

    /**
     * 导出报表
     *
     * @param pageSet 导出页集合
     * @throws Exception Export异常
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // 创建文档
        Document document = new Document();

        // 文档设置到RtfWriter2
        RtfWriter2.getInstance(document, out);
        // The document must be open before any page setup or content is added; it is closed after
        // the last page to finish the output.
        document.open();
        for (int pageIndex = 0; pageIndex < pageSet.size(); pageIndex++) {
            ReportPageProvider page = pageSet.getPage(pageIndex);
            // 若页集不完整, 只导出以前的页
            if (page == null) {
                // A null page ends the export, so only the pages before it are written.
                break;
            }
            // 分页设置
            if (pageIndex != 0) {
                // Each page after the first starts on a new document page; the first page uses the
                // document's initial page.
                document.newPage();
            }

            float width = page.getPaperWidth().toPixF(EXPORT_RESOLUTION);
            float height = page.getPaperHeight().toPixF(EXPORT_RESOLUTION);
            // 判断页面大小
            checkIsDifferentPageSize(document, width, height, pageIndex);
            //页眉页脚
            dealWithHeaderFooter(page, width, document);
            //文档大小与边距
            document.setPageSize(new Rectangle(width, height));
            // Margins are converted at the same 72 dpi, so they are in points like the page size.
            document.setMargins(page.getMarginLeft().toPixF(EXPORT_RESOLUTION), page.getMarginRight().toPixF(EXPORT_RESOLUTION), page.getMarginTop().toPixF(EXPORT_RESOLUTION), page.getMarginBottom().toPixF(EXPORT_RESOLUTION));

            ClippedPageProvider clippedPage = ExporterUtils.support(page);
            if (null == clippedPage) {
                // Stops at the first page that cannot be clipped; the pages before it are written.
                break;
            }

            int columnCount = clippedPage.getColumnCount();
            int rowCount = clippedPage.getRowCount();

            // Math.max keeps the table at least one column by one row even when the clipped page
            // is empty.
            Table table = new Table(Math.max(1, columnCount), Math.max(1, rowCount));
            table.setBorder(Table.NO_BORDER);

            Background background = page.getReportSettings().getBackground();
            Color backgroundColor = Color.white;
            // Only a plain colour background is carried over; any other background leaves the
            // table without a background colour, and default cells use white.
            if (background != null && background instanceof ColorBackground) {
                backgroundColor = ((ColorBackground) background).getColor();
                table.setBackgroundColor(backgroundColor);
            }

            table.setAlignment(4);
            // Empty grid positions are auto-filled with this default cell, and its borders take
            // the background colour so that the filler cells draw no visible lines.
            table.setDefaultCell(createDefaultCell(backgroundColor, Style.DEFAULT_STYLE));
            table.setAutoFillEmptyCells(true);

            table.setPadding(0f);
            table.setSpacing(0f);

            float[] columnWidth = new float[columnCount];
            float totalWidth = 0;
            for (int i = 0; i < columnCount; i++) {
                columnWidth[i] = clippedPage.getColumnWidth(i).toPixF(EXPORT_RESOLUTION);
                totalWidth += columnWidth[i];
            }
            // The width is the column total as a percentage of the printable width. For example,
            // columns summing to 400 points on a 595-point page with 72-point margins give 100 *
            // 400 / 451, about 88.7 percent.
            table.setWidth(TABLE_WIDTH_PERCENT * (totalWidth / (document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin())));
            table.setWidths(columnWidth);

            Iterator cellIterator = clippedPage.cellIterator();

            // These lists hold the page's column widths and row heights, so the size of a merged
            // range can be taken as one range value.
            DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList((CellElementCaseGetter) clippedPage);
            DynamicUnitList rowHeightList = ReportHelper.createRowHeightList((CellElementCaseGetter) clippedPage);

            while (cellIterator.hasNext()) {
                CellElement ce = (CellElement) cellIterator.next();
                CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
                // Cells that print neither content nor background are dropped completely; their
                // grid positions are filled by the default cell.
                if (cellGUIAttr != null && !cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) continue;
                int startRow = ce.getRow();
                int startColumn = ce.getColumn();
                Cell tableCell = createCellFromCellElement(ce, columnWidthList, rowHeightList);
                if (tableCell == null) {
                    continue;
                }
                // A cell is placed only if its merged range has a non-zero total width and height,
                // because ranges made only of hidden columns or rows are deleted below.
                if (columnWidthList.getRangeValue(startColumn, startColumn + ce.getColumnSpan()).not_equal_zero() && rowHeightList.getRangeValue(startRow, startRow + ce.getRowSpan()).not_equal_zero()) {
                    int endRow = startRow + ce.getRowSpan();
                    // Moves the anchor row down past leading zero-height rows in the span. For
                    // example, a cell at row 3 spanning rows 3 to 5 with row 3 hidden is anchored
                    // at row 4. This matches the row span already reduced in
                    // createCellFromCellElement.
                    while (startRow < endRow) {
                        if (rowHeightList.get(startRow).more_than_zero()) {
                            break;
                        }
                        startRow++;
                    }
                    table.addCell(tableCell, startRow, startColumn);
                }
            }

            //delete invisible columns and rows
            for (int i = clippedPage.getColumnCount() - 1; i >= 0; i--) {
                if (clippedPage.getColumnWidth(i).equal_zero()) {
                    table.deleteColumn(i);
                }
            }

            // Removes any table rows at or beyond the clipped page's row count, such as the
            // placeholder row kept by Math.max when the page has no rows.
            for (int i = table.size() - 1; i >= clippedPage.getRowCount(); i--) {
                table.deleteRow(i);
            }

            float totalHeight = 0;
            float tempheight = 0;
            int tempRow = clippedPage.getRowCount() - 1;
            // The loop runs backwards, deleting hidden rows and setting heights on the rest.
            // tempRow tracks the tallest row. Each deletion below that row shifts it down one
            // index, and the decrement keeps tempRow pointing at the same row.
            for (int i = clippedPage.getRowCount() - 1; i >= 0; i--) {
                if (clippedPage.getRowHeight(i).equal_zero()) {
                    table.deleteRow(i);
                    tempRow = tempRow - 1;
                    continue;
                }

                Row rl = table.getRow(i);

                // toPixI rounds the height to whole points before it is summed and compared.
                float rowHeight = clippedPage.getRowHeight(i).toPixI(EXPORT_RESOLUTION);
                // The height is converted to twentieths of a point and negated; in RTF a negative
                // row height requests an exact height. For example, an 18-point row is stored as
                // -360.
                rl.setHeight((int) ((-1f) * (CAL_ROW_HEIGHT_ARG * rowHeight)));
                totalHeight += rowHeight;
                if (rowHeight > tempheight) {
                    tempheight = rowHeight;
                    tempRow = i;
                }
            }

            // Overflow is the table height minus the printable height, plus 2 points of slack.
            // Rows totalling 800 points on an 842-point page with 72-point top and bottom margins
            // give 800 - 698 + 2 = 104.
            float absHeight = totalHeight - (document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin()) + 2;

            // 表格超出页面高度时, 从最高的一行中减去超出部分
            if (absHeight > 0) {
                // Rounds the overflow up to a whole point, so 10.3 becomes 11.
                int overflow = (int) absHeight;
                if (absHeight - overflow > 0) {
                    overflow++;
                }

                Row rowLine = table.getRow(tempRow);
                // Only the tallest row is shrunk, by the rounded overflow, and it keeps the same
                // negative twentieths-of-a-point encoding. Rows that are not this tall keep their
                // set heights.
                rowLine.setHeight((int) ((-1f) * (tempheight - overflow * 1f) * CAL_ROW_HEIGHT_ARG));
            }

            // Add the table into the document
            document.add(table);
        }

        if (document != null) {
            document.close();
        }
    }

    /**
     * Sets the document header and footer for this page from the page's header and footer
     * providers, using the current page number, total pages and first page number.
     */
    private void dealWithHeaderFooter(ReportPageProvider pageToExport, float pageWidth, Document document) {
        int currentPage = pageToExport.getCurrentPageNumber();
        int totalPages = pageToExport.getTotalPages();
        int firstPageNumber = pageToExport.getFirstPage();
        ReportSettingsProvider reportAttrSet = pageToExport.getReportSettings();

        float headerHeight = reportAttrSet.getHeaderHeight().toPixF(EXPORT_RESOLUTION);
        float footerHeight = reportAttrSet.getFooterHeight().toPixF(EXPORT_RESOLUTION);
        //文档页眉页脚

        try {
            ReportHFProvider header = pageToExport.getHeader();
            // A header is written only when the configured header height is positive and a header
            // provider exists; the footer follows the same rule.
            if (headerHeight > 0 && header != null) {
                Paragraph paragraph = header.getHFContent(currentPage, totalPages, firstPageNumber);
                // Content equal to the image marker means the header must be painted as a picture;
                // any other content is turned into text with an optional page-number field.
                if (!ComparatorUtils.equals(paragraph.getContent(), ReportHF.IMAGE_HEADER_FOOTER)) {
                    document.setHeader(dealWithStringContentHF(paragraph));
                } else {
                    Image pdfImage = createImageFromHFElement(pageToExport.getHeader(), pageToExport, true);
                    document.setHeader(new RtfHeaderFooter(pdfImage));

                }
            }
            ReportHFProvider footer = pageToExport.getFooter();
            if (footerHeight > 0 && footer != null) {
                Paragraph paragraph = footer.getHFContent(currentPage, totalPages, firstPageNumber);
                if (!ComparatorUtils.equals(paragraph.getContent(), ReportHF.IMAGE_HEADER_FOOTER)) {
                    document.setFooter(dealWithStringContentHF(paragraph));
                } else {
                    Image pdfImage = createImageFromHFElement(pageToExport.getFooter(), pageToExport, false);
                    document.setFooter(new RtfHeaderFooter(pdfImage));
                }
            }
        } catch (Exception e) {
            // Any failure here is logged and the page is still exported, only without the
            // remaining header or footer.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Builds a text header or footer in 9-point SimSun. The first occurrence of the page-number
     * token is replaced by an RTF page-number field, so Word fills in the number on each page.
     */
    private HeaderFooter dealWithStringContentHF(Paragraph content) {
        Font font = FontFactory.getFont("SimSun", 9f);
        String text = content.getContent();
        Phrase phrase = new Phrase();
        int pageNumPos = text.indexOf("PAGENUM_HEADER_FOOTER");
        int alignment = content.getAlignment();
        if (pageNumPos != -1) {
            String leftText = text.substring(0, pageNumPos);
            String rightText = text.substring(pageNumPos + "PAGENUM_HEADER_FOOTER".length());
            RtfPageNumber pageNumber = new RtfPageNumber();
            // The page-number field counts as one character when the padding is worked out, so
            // with 10 characters around it and centre alignment, (108 - 11) / 2 = 48 spaces are
            // added before the text.
            phrase.add(getProperBlank4Element(leftText.length() + rightText.length() + 1, alignment));
            phrase.add(new Paragraph(leftText));
            phrase.add(pageNumber);
            phrase.add(new Paragraph(rightText));
        } else {
            phrase.add(getProperBlank4Element(text.length(), alignment));
            phrase.add(new Paragraph(text));
        }
        phrase.setFont(font);
        HeaderFooter hf = new RtfHeaderFooter(phrase);
        hf.setAlignment(content.getAlignment());
        return hf;
    }

    /**
     * Returns a paragraph of spaces that pushes text of the given length toward the centre or
     * right edge of a LINE_WIDTH-character line. Left and other alignments get no padding. Text
     * longer than the line gives a negative count, so the loop adds nothing.
     */
    private Paragraph getProperBlank4Element(int elementLength, int alignment) {
        int blankNum = 0;
        if (alignment == Element.ALIGN_CENTER) {
            blankNum = (LINE_WIDTH - elementLength) / 2;
        } else if (alignment == Element.ALIGN_RIGHT) {
            blankNum = LINE_WIDTH - elementLength;
        }
        String target = "";
        for (int i = 0; i < blankNum; i++) {
            target = target + " ";
        }
        return new Paragraph(target);
    }

    /**
     * Paints a header or footer into a PNG image at 96 dpi. The image is as wide as the printable
     * width and as tall as the configured header or footer height.
     */
    private Image createImageFromHFElement(ReportHFProvider hfe, ReportPageProvider pageToExport, boolean isHeader) throws Exception {
        int resolution = 96;

        ReportSettingsProvider reportAttrSet = pageToExport.getReportSettings();

        float width = pageToExport.getPaperWidth().toPixF(resolution) - pageToExport.getMarginLeft().toPixF(resolution) - pageToExport.getMarginRight().toPixF(resolution);
        float height = (isHeader ? reportAttrSet.getHeaderHeight().toPixF(resolution) : reportAttrSet.getFooterHeight().toPixF(resolution));

        Rectangle2D rect = new Rectangle2D.Double(0, 0, width, height);

        BufferedImage buffer = GraphHelper.createBufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics2D = buffer.createGraphics();

        // The image is filled white first, so areas the provider does not paint are white instead
        // of transparent.
        imageGraphics2D.setPaint(Color.white);
        GraphHelper.fill(imageGraphics2D, rect);

        int widthToPaint = (int) rect.getWidth();

        hfe.paint(imageGraphics2D, rect, widthToPaint, pageToExport.getCurrentPageNumber(), pageToExport.getTotalPages(), pageToExport.getFirstPage(), false, resolution);

        buffer.flush();
        imageGraphics2D.dispose();

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ImageIO.write(buffer, "png", bao);

        Image pdfImage = Image.getInstance(bao.toByteArray());
        pdfImage.setOriginalType(Image.ORIGINAL_PNG);
        // Scaling to 75 percent converts 96-dpi pixels to points (72 / 96), so a 600-pixel-wide
        // image takes 450 points.
        pdfImage.scalePercent(75);
        return pdfImage;
    }

    /**
     * Only logs a localized error when a page's size differs from the previous page's size; the
     * export continues unchanged. A zero width or height in the current size is not compared.
     */
    private void checkIsDifferentPageSize(Document document, float pageWidth, float pageHeight, int numberOfPage) {
        if (numberOfPage == 0) {
            return;
        }

        float width = document.getPageSize().getWidth();
        float height = document.getPageSize().getHeight();

        if ((width != 0f && width != pageWidth) || (height != 0f && height != pageHeight)) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_wordPageSize"));
        }
    }

    /**
     * Builds the filler cell used for empty table positions: an empty paragraph in the given
     * style's font, with the given background colour.
     */
    private Cell createDefaultCell(Color backGround, Style style) throws Exception {


        RtfCell countCell = new RtfCell(new Paragraph("", frFont2RTFFont(style.getFRFont())));

        countCell.setBackgroundColor(backGround);

        // 边框样式 1 为单线
        RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();
        // Each border uses the background colour, so the filler cells blend into the table
        // background.
        rtfBorderGroup.addBorder(Rectangle.TOP, 1, 1, backGround);
        rtfBorderGroup.addBorder(Rectangle.RIGHT, 1, 1, backGround);
        rtfBorderGroup.addBorder(Rectangle.BOTTOM, 1, 1, backGround);
        rtfBorderGroup.addBorder(Rectangle.LEFT, 1, 1, backGround);
        countCell.setBorders(rtfBorderGroup);

        return countCell;
    }

    /**
     * 创建Cell
     *
     * @param ce       单元格元素
     * @param colWidth 列宽
     * @param rowHeight 行高
     * @return Cell
     */
    private Cell createCellFromCellElement(CellElement ce, DynamicUnitList colWidth, DynamicUnitList rowHeight) throws Exception {
        // Turns one report cell into an RTF cell. Content is first reduced to an image or a text
        // value, then wrapped, and the row span is corrected for hidden rows.
        Style style = ce.getStyle();
        Object content = ce.getValue();
        CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
        if (cellGUIAttr != null && !cellGUIAttr.isPrintContent()) {
            // When content printing is off, the value becomes an empty string, so the cell keeps
            // only its background and borders.
            content = "";
        }
        if (content instanceof Painter) {
            // Painter content is drawn at 96 dpi into an image the size of the cell's whole merged
            // range, so merged cells get one image.
            int width = colWidth.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
            int height = rowHeight.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);

            BufferedImage buffer = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics2d = buffer.createGraphics();
            ((Painter) content).paint(graphics2d, width, height, 96, style);
            graphics2d.dispose();
            content = buffer;
        } else {
            CellGUIAttr cellAttr = ce.getCellGUIAttr();
            content = Utils.resolveOtherValue(content, cellAttr == null ? true : cellAttr.isShowAsImage());
            if ((content instanceof String) && cellAttr != null && cellAttr.isShowAsHTML()) {
                int width = colWidth.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
                int height = rowHeight.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);
                // HTML text is rendered into an image of the merged range's size at 96 dpi, which
                // makes it go through the image branch below.
                content = PaintUtils.createHTMLContentBufferedImage(content.toString(), new java.awt.Rectangle(width, height), 1, 1);
            }
        }

        RtfCell tableCell = null;

        if (content instanceof java.awt.Image) {

            int width = colWidth.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
            int height = rowHeight.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);

            // Image content, including the images made from painters and HTML above, is sized to
            // the merged range at 96 dpi.
            tableCell = new RtfCell(createImageCellValue(content, style, width, height));
        } else {
            if (content instanceof Formula) {
                // A formula contributes only its computed result, which is then formatted like any
                // other value.
                content = ((Formula) content).getResult();
            }
            String valueText = "";

            valueText = Style.valueToText(content, style.getFormat());

            // Both the two-character text "\r" and real carriage-return characters are removed, so
            // only other line breaks stay in the text.
            if(valueText.indexOf("\\r")!= -1||valueText.indexOf("\r")!=-1){
                valueText = valueText.replaceAll("\\\\r","").replaceAll("\r","");
            }

            Paragraph value = new Paragraph(valueText, frFont2RTFFont(style.getFRFont()));

            // 4 为右对齐
            if (BaseUtils.getAlignment4Horizontal(style, content) == 4) {
                // Padding is multiplied by 20 / 27 and placed on the side of the alignment, right
                // for right-aligned values and left for all others. For example, a padding of 27
                // becomes an indent of 20.
                value.setIndentationRight(style.getPaddingRight() * 20 / 27);
            } else {
                value.setIndentationLeft(style.getPaddingLeft() * 20 / 27);
            }
            // 通过段前段后间距调整行距
            value.setSpacingBefore(style.getSpacingBefore() * 0.5f);
            // Paragraph spacing before and after is halved from the style's values.
            value.setSpacingAfter(style.getSpacingAfter() * 0.5f);
            //行距跟着字体大小变化,通过公式fontsize*1.2f再加上lineSpacing计算
            value.setLeading(-(((float) (style.getFRFont().getSize2D() * 1.2f) + style.getLineSpacing())));

            tableCell = new RtfCell(value);
        }
        if (tableCell != null) {

            int rowSpan = ce.getRowSpan();

            // The row span is reduced by the number of zero-height rows it covers, because those
            // rows are deleted from the table. For example, a 3-row span with one hidden row
            // becomes 2.
            for (int i = ce.getRow(); i < ce.getRow() + ce.getRowSpan(); i++) {
                if (rowHeight.get(i).equal_zero()) {
                    rowSpan--;
                }
            }
            tableCell.setColspan(ce.getColumnSpan());
            tableCell.setRowspan(rowSpan);

            // 若要求不画背景 此时仅设置行列跨度
            if (ce.getCellGUIAttr() == null || ce.getCellGUIAttr().isPrintBackground()) {
                // Style is also applied when the cell has no GUI attributes at all.
                applyStyleToRtfCell(tableCell, style, content);
            }
        }
        return tableCell;
    }

    /**
     * 创建图形单元格数据
     *
     * @param content   图片对象
     * @param style     样式
     * @param width     列宽
     * @param height     行高
     * @return 图片
     */
    private Image createImageCellValue(Object content, Style style, int width, int height) throws Exception {
        // Draws the cell image onto a canvas of exactly the cell size. The style's image layout
        // and alignment decide how it is fitted, and the result goes into the document as PNG.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        java.awt.Image cellImage = (java.awt.Image) content;

        int layout = StyleUtils.changeImageLayout4Draw(cellImage, style.getImageLayout(), width, height);

        BufferedImage image = GraphHelper.createBufferedImage(width, height);
        Graphics2D graphics2D = image.createGraphics();
        GraphHelper.paintImage(graphics2D, width, height, cellImage, layout, style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);

        graphics2D.dispose();
        BaseUtils.writeImage(image, "png", bao);
        Image pdfImage = Image.getInstance(bao.toByteArray());

        // The 96-dpi pixel size is converted to points, so a 96 by 48 pixel cell becomes 72 by 36
        // points.
        pdfImage.scaleAbsolute(width * 72f / 96f, height * 72f / 96f);

        return pdfImage;
    }

    /**
     * 设置WORD单元格样式
     *
     * @param tableCell 单元格
     * @param style        样式
     * @param value        值
     */
    private void applyStyleToRtfCell(RtfCell tableCell, Style style, Object value) {
        // Copies the style's colour background, borders and alignment onto the RTF cell.
        Background bg = style.getBackground();
        // Only a colour background changes bgColor; with any other background, sides without a
        // border are drawn in white.
        Color bgColor = Color.white;
        if (bg instanceof ColorBackground) {
            tableCell.setBackgroundColor(((ColorBackground) bg).getColor());
            bgColor = ((ColorBackground) bg).getColor();
        }

        // 无边框时用背景色画单线边框
        RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();

        // Each side with a border gets its converted line style, width and colour, and each side
        // without one gets a thin line in bgColor.
        if (style.getBorderTop() != 0) {
            rtfBorderGroup.addBorder(Rectangle.TOP, frBorder2RTFBorder(style.getBorderTop()), frBorderWidth2RTFBorderWidth(style.getBorderTop()), style.getBorderTopColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.TOP, 1, 0.5f, bgColor);
        }

        if (style.getBorderLeft() != 0) {
            rtfBorderGroup.addBorder(Rectangle.LEFT, frBorder2RTFBorder(style.getBorderLeft()), frBorderWidth2RTFBorderWidth(style.getBorderLeft()), style.getBorderLeftColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.LEFT, 1, 0.5f, bgColor);
        }

        if (style.getBorderBottom() != 0) {
            rtfBorderGroup.addBorder(Rectangle.BOTTOM, frBorder2RTFBorder(style.getBorderBottom()), frBorderWidth2RTFBorderWidth(style.getBorderBottom()), style.getBorderBottomColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.BOTTOM, 1, 0.5f, bgColor);
        }

        if (style.getBorderRight() != 0) {
            rtfBorderGroup.addBorder(Rectangle.RIGHT, frBorder2RTFBorder(style.getBorderRight()), frBorderWidth2RTFBorderWidth(style.getBorderRight()), style.getBorderRightColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.RIGHT, 1, 0.5f, bgColor);
        }

        tableCell.setBorders(rtfBorderGroup);

        // Alignment codes not listed in these branches leave the cell's alignment unchanged.
        int hAlign = BaseUtils.getAlignment4Horizontal(style, value);
        // 水平: 2 左, 0 居中, 4 右
        if (hAlign == 2) {
            tableCell.setHorizontalAlignment(Cell.ALIGN_LEFT);
        } else if (hAlign == 0) {
            tableCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        } else if (hAlign == 4) {
            tableCell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
        }

        // 垂直: 1 上, 0 居中, 3 下
        if (style.getVerticalAlignment() == 1) {
            tableCell.setVerticalAlignment(Cell.ALIGN_TOP);
        } else if (style.getVerticalAlignment() == 0) {
            tableCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        } else if (style.getVerticalAlignment() == 3) {
            tableCell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
        }
    }

    // 报表线型转换为RTF边框样式
    private int frBorder2RTFBorder(int type) {
        // Maps report line-style codes to RTF border style codes. Several codes share a result,
        // for example 3 and 14 both give 5. Any code not listed gives 1.
        int rtfBorderStyle = 1;
        switch (type) {
            case 0:
                rtfBorderStyle = 0;
                break;
            case 1:
                rtfBorderStyle = 1;
                break;
            case 3:
            case 14:
                rtfBorderStyle = 5;
                break;
            case 4:
                rtfBorderStyle = 4;
                break;
            case 5:
                rtfBorderStyle = 1;
                break;
            case 6:
                rtfBorderStyle = 7;
                break;
            case 7:
                rtfBorderStyle = 4;
                break;
            case 9:
                rtfBorderStyle = 8;
                break;
            case 11:
                rtfBorderStyle = 9;
                break;
            case 15:
                rtfBorderStyle = 7;
                break;
            default:
                rtfBorderStyle = 1;
                break;
        }
        return rtfBorderStyle;
    }

    private float frBorderWidth2RTFBorderWidth(int type) {
        // The RTF border width is the line thickness that GraphHelper gives for this line-style
        // code.
        return GraphHelper.getLineStyleSize(type);
    }

    /**
     * Builds an RTF font from the report font's family, size, colour and style flags. The flags
     * are summed, so bold with underline gives Font.BOLD + Font.UNDERLINE. A style value outside
     * the four cases starts from 0.
     */
    private Font frFont2RTFFont(FRFont frFont) {
        int rtfStyle = 0;
        switch (frFont.getStyle()) {
            case FRFont.PLAIN:
                rtfStyle = Font.NORMAL;
                break;
            case FRFont.ITALIC:
                rtfStyle = Font.ITALIC;
                break;
            case FRFont.BOLD:
                rtfStyle = Font.BOLD;
                break;
            case FRFont.BOLD | FRFont.ITALIC:
                rtfStyle = Font.BOLDITALIC;
                break;
        }
        if (frFont.isShadow()) {
            // RTF阴影样式
            rtfStyle += 32;
        }
        if (frFont.isStrikethrough()) {
            rtfStyle += Font.STRIKETHRU;
        }
        if (frFont.getUnderline() != 0) {
            // Any non-zero underline type becomes the single underline flag.
            rtfStyle += Font.UNDERLINE;
        }
        // 把字体名称从UNICODE转换为GB18030编码
        String encoding = frFont.getFamily();
        int encodingType = 0;
        try {
            // The family name is turned into GB18030 bytes, and each byte becomes one ISO-8859-1
            // character, so the bytes reach the RTF output unchanged.
            encoding = new String(encoding.getBytes("gb18030"), "iso-8859-1");
            // The charset is set only when the conversion succeeds; otherwise the original name is
            // kept with charset 0.
            encodingType = DEFAULT_CHARSET;
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        return new RtfFont(encoding, frFont.getSize2D(), rtfStyle, frFont.getForeground(), encodingType);
    }
}
