/*
 * Builds a numeric measure. After the inherited parsing, it reads its summary column from the
 * top-level "statistics_element". It then maps the summary-type string to the matching aggregation
 * key over that column's loaded key, with the parsed column filters attached.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.AvgKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.calculator.key.single.MaxKey;
import com.fr.bi.cube.engine.calculator.key.single.MinKey;
import com.fr.bi.cube.engine.calculator.key.single.SumKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

public class BINumberTarget extends BIDimensionTarget {


    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // Only this top-level key sets sumary. The base class reads the same key inside the
        // dimension_maps and conditions entries for other purposes.
        if (jo.has("statistics_element")) {
            this.sumary = new BIDataColumn();
            this.sumary.parseJSON(jo.getJSONObject("statistics_element"));
        }

    }

    public BIDataColumn getSumaryColumn() {
        return sumary;
    }

    @Override
    public BITargetKey createSumaryKey() {
        ColumnKey loadedKey = CubeIndexLoader.getInstance().createColumnKey(sumary);
        // The comparisons are exact and case-sensitive. A null type, or an unknown one such as
        // "SUM" or "median", falls through to a sum key.
        if ("sum".equals(getSumaryType())) {
            return new SumKey(loadedKey, targetFilterMap);
        } else if ("max".equals(getSumaryType())) {
            return new MaxKey(loadedKey, targetFilterMap);
        } else if ("min".equals(getSumaryType())) {
            return new MinKey(loadedKey, targetFilterMap);
        } else if ("count".equals(getSumaryType())) {
            return new CountKey(loadedKey, targetFilterMap);
        } else if ("avg".equals(getSumaryType())) {
            // The average key is the only one that also receives the target's name.
            return new AvgKey(loadedKey, targetFilterMap, this.getName());
        }
        return new SumKey(loadedKey, targetFilterMap);
    }

}
