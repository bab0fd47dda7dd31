package com.fr.bi.aconfig;

/**
 * Translated (display) names of one table and its fields; null where there is no translation.
 */
public interface BITableTranslater {

    String translateFieldName(String dbFieldName);

    String translateTableName(String connectionName, String dbTableName);
}
