package com.fr.bi.aconfig.fieldrelation;

/**
 * A column added to a table by configuration; the hash changes when its definition does.
 */
public interface AddColumn {

    int getColumnChangedHashCode();
}
