// Stands in for the reporting platform: anything that exports reports.
package com.fr.io.exporter;

public interface Exporter {
}
