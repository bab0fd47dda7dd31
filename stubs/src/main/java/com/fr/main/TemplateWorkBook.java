// Stands in for the reporting platform: a workbook of report templates.
package com.fr.main;

import com.fr.main.result.ResultWorkBook;

import java.util.Map;

public interface TemplateWorkBook extends FineBook {
    ResultWorkBook execute4Analysis(Map parameterMap);
}
