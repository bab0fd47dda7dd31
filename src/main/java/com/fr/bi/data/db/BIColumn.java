package com.fr.bi.data.db;

import java.io.Serializable;

/**
 * A column of a database table or data set: name, comment, java.sql.Types code and size.
 */
public class BIColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String comment;
    private int sqlType;
    private int size;

    /**
     * The primary key flag is not kept: nothing reads it.
     */
    public BIColumn(String name, String comment, int sqlType, boolean primaryKey, int size) {
        this(name, comment, sqlType, size);
    }

    public BIColumn(String name, String comment, int sqlType, int size) {
        this.name = name;
        this.comment = comment;
        this.sqlType = sqlType;
        this.size = size;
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

    public int getSize() {
        return size;
    }
}
