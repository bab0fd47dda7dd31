// Stands in for the reporting platform: the executor of one template block: computes its result block.
package com.fr.report.core.A.C;

import com.fr.report.block.ResultBlock;

import java.io.Serializable;
import java.util.Map;

public abstract class I implements Serializable {
    protected Map parameterMap;

    public I(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public abstract ResultBlock execute4Poly(int layerIndex, long executeTime);
}
