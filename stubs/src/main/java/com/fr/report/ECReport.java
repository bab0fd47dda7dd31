// Stands in for the reporting platform: a report that is one cell grid.
package com.fr.report;

import com.fr.report.elementcase.ElementCase;

public interface ECReport extends Report, ElementCase {
}
