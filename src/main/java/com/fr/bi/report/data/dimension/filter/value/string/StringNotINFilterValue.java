/*
 * Shows a node whose dimension text is absent from the configured set, so an empty set shows every
 * node.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringNotINFilterValue extends StringRangeFilterValue {

    @Override
    public boolean showNode(BIDimension d, Node node) {
        String data = d.toString(node.getData());
        return !valueSet.contains(data);
    }
}
