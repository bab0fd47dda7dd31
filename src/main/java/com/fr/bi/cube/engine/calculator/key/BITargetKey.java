/*
 * Interface for a summary target over cube result trees, extending BITableDefine. Implementations
 * supply a summary type, a calculator bound to a table index and root Node, filter hooks, a run
 * over a result tree, and two ways to total a collection of child nodes into a Double.
 */
package com.fr.bi.cube.engine.calculator.key;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BITableDefine;

import java.util.Collection;

public interface BITargetKey extends BITableDefine {
    int getSumaryType();

    SumaryCalculator createSumaryCalculator(BITableIndex index, Node root);

    @Override
    int hashCode();

    void doCalculator(BITableIndex index, Node root);

    CubeCollectionGetter createGroupValueMap();

    BITargetKey[] createCalcualteTargets();

    void calculateFilterIndex();

    GroupValueIndex getFilterIndex();

    boolean userFilter();

	Double calculateChildNodes(TargetGettingKey key, Collection<Node> nodes);

	Double calculateChildNodes(Collection<Node> nodes);
}
