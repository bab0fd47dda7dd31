package com.fr.general.data;

/**
 * Stands in for the reporting platform: the checked exception a data set or data model throws when
 * its rows cannot be read.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
