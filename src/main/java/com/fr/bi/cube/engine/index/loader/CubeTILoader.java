/*
 * Contract for loaders returning a table index per table definition, with bulk release.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.data.BITableDefine;

public interface CubeTILoader {

    void releaseAll();

    BITableIndex getTableIndex(BITableDefine key);
}
