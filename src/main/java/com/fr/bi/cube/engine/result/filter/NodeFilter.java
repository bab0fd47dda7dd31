/*
 * Common contract for result filters: test a value, combine with another filter, adjust a column
 * key and produce the matching user right filter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.Filter;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.ParseJSON;

public interface NodeFilter extends Filter, ParseJSON {
    public NodeFilter AND(NodeFilter filter);

    public ColumnKey createNewColumnKey(ColumnKey columnKey);

    public boolean contains(Object object);

    public UserRightFilter createUserRigthFilter();
}
