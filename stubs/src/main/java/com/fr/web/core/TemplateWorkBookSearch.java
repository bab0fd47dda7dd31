// Stands in for the reporting platform: a searcher for templates that a module registers.
package com.fr.web.core;

public interface TemplateWorkBookSearch {
}
