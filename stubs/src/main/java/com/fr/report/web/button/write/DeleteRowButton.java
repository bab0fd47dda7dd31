// Stands in for the reporting platform: the toolbar button that deletes a row of a write report.
package com.fr.report.web.button.write;

public class DeleteRowButton {
}
