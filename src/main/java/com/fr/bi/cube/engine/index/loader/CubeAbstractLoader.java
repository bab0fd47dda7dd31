/*
 * Base for table-index loaders: subclasses fill indexMap, and because releaseAll releases each
 * index before clearing, a later lookup builds a fresh index.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按表缓存表索引，releaseAll释放全部。
 */
public abstract class CubeAbstractLoader implements CubeTILoader {

    protected Map<BITableKey, BITableIndex> indexMap = new ConcurrentHashMap<BITableKey, BITableIndex>();

    public void releaseAll() {
        for (BITableIndex index : indexMap.values()) {
            index.release();
        }
        indexMap.clear();
    }
}
