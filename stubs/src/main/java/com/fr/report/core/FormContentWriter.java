// Stands in for the reporting platform: the content writer of form pages, registered by the engine module; forms are not shown here.
package com.fr.report.core;

public class FormContentWriter {
}
