// Stands in for the reporting platform: the toolbar button that appends a row to a write report.
package com.fr.report.web.button.write;

public class AppendRowButton {
}
