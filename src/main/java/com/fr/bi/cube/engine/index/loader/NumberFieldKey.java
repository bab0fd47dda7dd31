/*
 * Value key pairing a number-group setting with a relation chain so it can be used as a hash key.
 * equals and hashCode both compare info with null handling and compare the relation array element
 * by element through Arrays. Two keys built from different array instances holding equal relations
 * therefore match.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Arrays;

public class NumberFieldKey {
    private NumberGroup.GroupInfo info;
    private BITableRelation[] relation;

    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (info == null ? 0 : info.hashCode());
        result = prime * result + Arrays.hashCode(relation);
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NumberFieldKey other = (NumberFieldKey) obj;
        if (info == null) {
            if (other.info != null) {
                return false;
            }
        } else if (!info.equals(other.info)) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal, which agrees with Arrays.hashCode giving
        // 0 for null.
        if (!Arrays.equals(relation, other.relation)) {
            return false;
        }
        return true;
    }

    public NumberFieldKey(NumberGroup.GroupInfo info, BITableRelation[] relation) {
        this.info = info;
        this.relation = relation;
    }
}
