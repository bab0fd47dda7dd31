package com.fr.bi.data.db;

import java.io.Serializable;

/**
 * A column of a database table or data set: name, comment, java.sql.Types code, primary key flag
 * and size.
 */
public class BIColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String comment;
    private int sqlType;
    private boolean primaryKey;
    private int size;

    public BIColumn(String name, String comment, int sqlType, boolean primaryKey, int size) {
        this.name = name;
        this.comment = comment;
        this.sqlType = sqlType;
        this.primaryKey = primaryKey;
        this.size = size;
    }

    public BIColumn(String name, String comment, int sqlType, int size) {
        this(name, comment, sqlType, false, size);
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public int getSqlType() {
        return sqlType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public int getSize() {
        return size;
    }
}
