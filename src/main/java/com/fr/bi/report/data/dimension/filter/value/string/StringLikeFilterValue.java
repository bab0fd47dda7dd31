/*
 * Shows a node whose dimension text contains the configured value as a case-sensitive substring.
 * Two nulls match, one null does not, and an empty value matches all non-null text.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringLikeFilterValue extends StringOneValueFilterValue {

    @Override
    public boolean showNode(BIDimension d, Node node) {
        String data = d.toString(node.getData());
        if (data == null && value == null) {
            return true;
        }
        if (data != null && value != null) {
            return data.indexOf(value) != -1;
        }
        return false;
    }
}
