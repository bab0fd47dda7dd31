package com.fr.bi.cube.engine.store;

import java.util.Comparator;

/**
 * A column key that orders its values: 0 ascending, anything else descending unless the key says more.
 */
public interface BISortKey {

    int getSortType();

    void setSortType(int sortType);

    Comparator getComparator();
}
