/*
 * Shows a node whose dimension text ends with the configured value. Two nulls count as a match,
 * while exactly one null never matches.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringEndWithFilterValue extends StringOneValueFilterValue {

    @Override
    public boolean showNode(BIDimension d, Node node) {
        String data = d.toString(node.getData());
        if (data == null && value == null) {
            return true;
        }
        // An empty value matches every non-null text.
        if (data != null && value != null) {
            return data.endsWith(value);
        }
        return false;
    }

}
