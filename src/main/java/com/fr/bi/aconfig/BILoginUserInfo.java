package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.store.ColumnKey;

/**
 * Where the login users' own field values (for row rights) are looked up: the value of a column
 * in the row of the given user.
 */
public interface BILoginUserInfo {

    Object getFieldValue(String userName, ColumnKey column);
}
