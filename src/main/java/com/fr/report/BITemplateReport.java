package com.fr.report;

import java.util.Map;

/**
 * A template report that the BI engine computes into a BI analysis report.
 */
public interface BITemplateReport extends TemplateReport {
    BIAnalyReport execute4BI(Map parameterMap);
}
