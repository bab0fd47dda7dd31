/*
 * Declares a permission filter that is parsed from JSON with a user id, combined with other such
 * filters by OR and AND, and turned into an index for a column of a table.
 */
package com.fr.bi.cube.engine.store.filter;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public interface UserRightFilter extends ParseJSONWithUID, Filter {
    String XML_TAG = "UserRightFitler";

    UserRightFilter OR(UserRightFilter filter);

    UserRightFilter AND(UserRightFilter filter);

    /**
     * 根据字段和表，返回一个索引
     * @param columnKey 字段
     * @param key 表
     * @return 索引
     */
    GroupValueIndex createIndex(ColumnKey columnKey, BITableKey key);
}
