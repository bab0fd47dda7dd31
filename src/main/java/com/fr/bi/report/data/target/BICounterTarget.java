/*
 * Builds a counting measure. After the inherited parsing, it reads its summary column from the
 * "table_infor" object. It then produces a CountKey over that column's loaded key, limited by the
 * column filters gathered in targetFilterMap.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

public class BICounterTarget extends BIDimensionTarget {
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // Without "table_infor" the summary column stays unset, yet createSumaryKey and the
        // privilege checks read it.
        if (jo.has("table_infor")) {
            this.sumary = new BIDataColumn();
            this.sumary.parseJSON(jo.getJSONObject("table_infor"));
        }
    }

    @Override
    public BITargetKey createSumaryKey() {
        ColumnKey loadedKey = CubeIndexLoader.getInstance().createColumnKey(sumary);
        return new CountKey(loadedKey, targetFilterMap);
    }
}
