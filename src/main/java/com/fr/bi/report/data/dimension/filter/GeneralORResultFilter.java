/*
 * Combines child filters by OR: showNode stops at the first child that shows the node, and with no
 * children it returns false.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Map;

public class GeneralORResultFilter extends GeneralResultFilter {

    @Override
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> targetKeys) {
        for(int i = 0, len = childs.length; i<len; i++){
            if(childs[i].showNode(dim, node, targetKeys)){
                return true;
            }
        }
        return false;
    }
}
