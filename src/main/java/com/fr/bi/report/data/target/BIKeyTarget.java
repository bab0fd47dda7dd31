package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;

/**
 * A target that the cube works out through its key.
 */
public interface BIKeyTarget {

    BITargetKey createSumaryKey();
}
