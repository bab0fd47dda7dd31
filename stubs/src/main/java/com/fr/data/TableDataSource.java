// Stands in for the reporting platform: a source of named table data.
package com.fr.data;

public interface TableDataSource {
}
