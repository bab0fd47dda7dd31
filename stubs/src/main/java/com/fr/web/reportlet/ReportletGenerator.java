// Stands in for the reporting platform: a maker of reportlets that a module registers.
package com.fr.web.reportlet;

public interface ReportletGenerator {
}
