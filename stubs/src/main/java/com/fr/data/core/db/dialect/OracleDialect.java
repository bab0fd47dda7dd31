package com.fr.data.core.db.dialect;

import com.fr.stable.StringUtils;

/**
 * Stands in for the reporting platform: the Oracle dialect, which reaches remote tables through a
 * database link written after the table name.
 */
public class OracleDialect extends Dialect {

    public OracleDialect() {
        super("\"");
    }

    public static String getDBLinkValue(String dbLink) {
        return StringUtils.isBlank(dbLink) ? "" : "@" + dbLink;
    }
}
