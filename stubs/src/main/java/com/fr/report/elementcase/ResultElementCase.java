// Stands in for the reporting platform: a computed cell grid.
package com.fr.report.elementcase;

public interface ResultElementCase extends ElementCase {
}
