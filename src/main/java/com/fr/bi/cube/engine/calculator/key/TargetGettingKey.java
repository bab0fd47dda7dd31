package com.fr.bi.cube.engine.calculator.key;

import java.io.Serializable;

/**
 * Names a target's key on the result tree: a node keeps the value of the wrapped key, so reading
 * with this and with the target key itself gives the same value.
 */
public class TargetGettingKey implements Serializable {
    private static final long serialVersionUID = -2291577233475128101L;
    private BITargetKey targetKey;

    /**
     * @param targetName not kept: the key alone names the value
     */
    public TargetGettingKey(BITargetKey targetKey, String targetName) {
        this.targetKey = targetKey;
    }

    public BITargetKey getTargetKey() {
        return targetKey;
    }

    @Override
    public int hashCode() {
        return targetKey == null ? 0 : targetKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TargetGettingKey)) {
            return false;
        }
        BITargetKey other = ((TargetGettingKey) obj).targetKey;
        return targetKey == null ? other == null : targetKey.equals(other);
    }
}
