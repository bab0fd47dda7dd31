/*
 * Shows a node when StringUtils.isNotEmpty accepts the text the dimension makes from the node's
 * data. No JSON parameters are read.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.stable.StringUtils;

public class StringNotNullFilterValue extends StringFilterValue {
    @Override
    public boolean showNode(BIDimension d, Node node) {
        String data = d.toString(node.getData());
        return StringUtils.isNotEmpty(data);
    }
}
