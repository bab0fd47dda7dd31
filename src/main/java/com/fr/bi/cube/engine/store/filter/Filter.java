package com.fr.bi.cube.engine.store.filter;

/**
 * A filter on values: isAllShow tells that it lets everything through, size how many values it holds.
 */
public interface Filter extends Cloneable {

    boolean isAllShow();

    int size();
}
