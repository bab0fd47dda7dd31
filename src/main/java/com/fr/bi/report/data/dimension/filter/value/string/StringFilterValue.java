/*
 * Base of the string filters. Subclasses turn a node's data into text through the dimension and
 * test that text, and parsing reads nothing unless a subclass overrides it.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.filter.value.FilterValue;
import com.fr.json.JSONObject;

public abstract class StringFilterValue implements FilterValue {

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
    }

    public abstract boolean showNode(BIDimension d, Node node);
}
