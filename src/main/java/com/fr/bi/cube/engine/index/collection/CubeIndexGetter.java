/*
 * Fixes CubeCollectionGetter's value type to GroupValueIndex; both getters take a position.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;

/**
 * 按排序位置读取分组的值和行索引。
 */
public interface CubeIndexGetter<T> extends CubeCollectionGetter<T, GroupValueIndex> {

    T getKey(int index);

    GroupValueIndex getGroupValueIndex(int index);
}
