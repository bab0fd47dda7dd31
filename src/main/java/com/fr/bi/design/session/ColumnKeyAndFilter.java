/*
 * Pairs a control's dimension columns with its filter, stored by the design session under the
 * control's name.
 */
package com.fr.bi.design.session;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;

public class ColumnKeyAndFilter {
    public ColumnKey[] ck;
    public UserRightFilter uf;
    public ColumnKeyAndFilter(ColumnKey[] ck, UserRightFilter uf){
        this.ck = ck;
        this.uf = uf;
    }
}
