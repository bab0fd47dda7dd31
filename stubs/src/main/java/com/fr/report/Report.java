// Stands in for the reporting platform: any report (template or result).
package com.fr.report;

public interface Report {
}
