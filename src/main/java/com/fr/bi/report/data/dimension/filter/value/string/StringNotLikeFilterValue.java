/*
 * Shows a node whose dimension text lacks the configured substring. Unlike a plain negation of the
 * contains filter, two nulls still match and exactly one null still fails.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringNotLikeFilterValue extends StringOneValueFilterValue {

    @Override
    public boolean showNode(BIDimension d, Node node) {
        String data = d.toString(node.getData());
        if (data == null && value == null) {
            return true;
        }
        if (data != null && value != null) {
            return data.indexOf(value) == -1;
        }
        return false;
    }
}
