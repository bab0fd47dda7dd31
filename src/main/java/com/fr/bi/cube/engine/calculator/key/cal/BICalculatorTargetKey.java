/*
 * Base class for targets derived from other targets' values on a result tree rather than from
 * table data. It stores the target name and a map from names used in an expression or
 * configuration to other targets' keys. doCalculator passes the root to the subclass's
 * calCalculateTarget, and the index and filter hooks return null or false. Subclasses write
 * results to nodes under the key from createTargetKey, and identity in hashing and equality rests
 * on the class and target name.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Map;

public abstract class BICalculatorTargetKey extends BITableKey implements BITargetKey {
    private static final long serialVersionUID = 1212276867649498993L;
    private String targetName;
    protected Map targetMap;
    /**
     * Transient, so it is not serialized and is rebuilt by createTargetKey on first use after
     * deserialization.
     */
    private transient TargetGettingKey targetGettingKey;
    protected String getTargetName(){
        return targetName;
    }
    public BICalculatorTargetKey(String targetName, Map targetMap) {
        super(null);
        this.targetName = targetName;
        this.targetMap = targetMap;
    }

    public abstract boolean isAllFieldsReady(Node root);

    public abstract void calCalculateTarget(Node root);

    @Override
    public void doCalculator(BITableIndex index, Node root) {
        // The table index is not needed; the result comes only from values already stored on the
        // nodes.
        calCalculateTarget(root);
    }

    @Override
    public CubeCollectionGetter createGroupValueMap() {
        return null;
    }

    @Override
    public BITargetKey[] createCalcualteTargets() {
        return null;
    }

    @Override
    public void calculateFilterIndex() {

    }

    @Override
    public GroupValueIndex getFilterIndex() {
        return null;
    }

    @Override
    public boolean userFilter() {
        return false;
    }

    /**
     * Built once and cached, so every node written by one target key gets the same
     * TargetGettingKey instance.
     */
    protected TargetGettingKey createTargetKey(){
        if (targetGettingKey == null){
            targetGettingKey = new TargetGettingKey(this, targetName);
        }
        return targetGettingKey;
    }

    @Override
    public SumaryCalculator createSumaryCalculator(BITableIndex index, Node root) {
        return null;
    }

    /**
     * Mixes the summary type and target name; equals checks class and name, so keys equal under
     * equals of one class give equal hashes when that class returns a fixed summary type.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.getSumaryType();
        result = prime * result + ((targetName == null) ? 0 : targetName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match means two subclasses sharing a target name are never equal.
        if (getClass() != obj.getClass())
            return false;
        BICalculatorTargetKey other = (BICalculatorTargetKey) obj;
        if (targetName == null) {
            if (other.targetName != null)
                return false;
        } else if (!targetName.equals(other.targetName))
            return false;
        return true;
    }
}
