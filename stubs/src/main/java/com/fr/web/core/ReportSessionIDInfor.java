// Stands in for the reporting platform's session of a shown report: gives the pages of its
// print preview.
package com.fr.web.core;

import com.fr.base.page.PageSetProvider;

public abstract class ReportSessionIDInfor extends SessionIDInfor {

    public abstract PageSetProvider getPrintPreviewPageSet4Traversing();
}
