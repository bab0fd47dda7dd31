/*
 * Shows a node whose dimension text starts with the configured value. Two nulls count as a match,
 * exactly one null never matches, and an empty value matches all non-null text.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringStartWithFilterValue extends StringOneValueFilterValue {

    @Override
    public boolean showNode(BIDimension d, Node node) {
        String data = d.toString(node.getData());
        if (data == null && value == null) {
            return true;
        }
        if (data != null && value != null) {
            return data.startsWith(value);
        }
        return false;
    }

}
