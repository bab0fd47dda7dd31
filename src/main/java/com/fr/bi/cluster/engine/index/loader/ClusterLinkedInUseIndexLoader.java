/*
 * Makes the linked in-use index loader fetch its table indices from the cluster generating loader
 * singleton.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.index.loader.LinkedInUseIndexLoader;
import com.fr.bi.cube.engine.store.ColumnFieldKey;

public class ClusterLinkedInUseIndexLoader extends LinkedInUseIndexLoader {
    public ClusterLinkedInUseIndexLoader(ColumnFieldKey key, boolean isGenerating) {
        super(key, isGenerating);
    }

    @Override
    protected CubeTILoader getLoader() {
        // The generating loader is used even when isGenerating is false.
        return ClusterCubeGeneratingTableIndexLoader.getInstance();
    }
}
