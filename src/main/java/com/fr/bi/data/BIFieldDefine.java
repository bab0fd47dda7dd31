package com.fr.bi.data;

/**
 * A field of a table.
 */
public interface BIFieldDefine extends BITableDefine {

    String getFieldName();

    void setFieldName(String fieldName);
}
