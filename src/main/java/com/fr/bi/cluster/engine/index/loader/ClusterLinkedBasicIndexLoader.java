/*
 * Adapts linked basic-index loading to the cluster. The check for whether a table exists and the
 * iterator over its import relations both come from BIClusterUtils, and table indices are always
 * fetched from the generating loader singleton.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.index.loader.LinkedBasicIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Iterator;

public class ClusterLinkedBasicIndexLoader extends LinkedBasicIndexLoader {

    public ClusterLinkedBasicIndexLoader(BITableKey key, boolean isGenerating){
        // The key is unpacked into its four naming parts for the parent constructor.
        super(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(),isGenerating);
    }

    @Override
    protected synchronized boolean containsTable(BITableKey key) {
        return BIClusterUtils.containsTable(key);
    }

    @Override
    protected CubeTILoader getLoader() {
        // The generating loader is returned whatever isGenerating flag was passed to the
        // constructor.
        return ClusterCubeGeneratingTableIndexLoader.getInstance();
    }

    @Override
    protected Iterator<BITableRelation> getImportConnectionIterator(BITableKey key) {
        return BIClusterUtils.getImportConnectionIterator(key);
    }
}
