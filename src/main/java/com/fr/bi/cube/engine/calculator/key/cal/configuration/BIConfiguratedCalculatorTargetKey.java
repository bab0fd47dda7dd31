/*
 * Base for calculated targets that read another target, looked up by calKeyName in targetMap, and
 * work over groups from level start_group down. It reports itself ready only once the leftmost
 * leaf holds a value for that target, and it returns null for subtotals from child nodes. Equality
 * and hashing extend the parent's with calKeyName and start_group.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.cube.engine.result.Node;

import java.util.Collection;
import java.util.Map;

/**
 * A target worked out from the leaf values of another target (calKeyName), group by group from
 * the level start_group down. It has no subtotal of its own.
 */
public abstract class BIConfiguratedCalculatorTargetKey extends BICalculatorTargetKey {
    private static final long serialVersionUID = -5336001925546823311L;
    private String calKeyName;
    protected int start_group;

    public BIConfiguratedCalculatorTargetKey(String targetName, String calKeyName, Map targetMap, int start_group) {
        super(targetName, targetMap);
        this.calKeyName = calKeyName;
        this.start_group = start_group;
    }

    /**
     * Null when the map is missing or has no entry for calKeyName.
     */
    public Object getCalKey() {
        return targetMap == null ? null : targetMap.get(calKeyName);
    }

    /**
     * Only the leftmost leaf is checked, found by following first children from root; with no
     * configured key there is nothing to wait for, so the result is true.
     */
    @Override
    public boolean isAllFieldsReady(Node root) {
        Object key = getCalKey();
        if (key == null) {
            return true;
        }
        Node current = root;
        while (current.getFirstChild() != null) {
            current = current.getFirstChild();
        }
        return current.getSumaryValue(key) != null;
    }

    /**
     * Both overloads return null for any children, so no subtotal is made.
     */
    @Override
    public Double calculateChildNodes(TargetGettingKey key, Collection<Node> nodes) {
        return null;
    }

    @Override
    public Double calculateChildNodes(Collection<Node> nodes) {
        return null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in calKeyName and start_group with the usual 31 multiplier, so keys equal under
        // equals hash alike.
        result = 31 * result + (calKeyName == null ? 0 : calKeyName.hashCode());
        return 31 * result + start_group;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        BIConfiguratedCalculatorTargetKey other = (BIConfiguratedCalculatorTargetKey) obj;
        return start_group == other.start_group
                && (calKeyName == null ? other.calKeyName == null : calKeyName.equals(other.calKeyName));
    }
}
