// Stands in for the reporting platform: the button that folds and unfolds a tree node of a form.
package com.fr.report.web.button.form;

public class TreeNodeToogleButton {
}
