/*
 * Reads from JSON which target to rank or accumulate and turns it into a cube key.
 * createCalculateUseTarget reports that single source target so it gets worked out as well.
 * setTargetMap has to be called before createSumaryKey, because the key is built from the
 * targetMap held at that moment.
 */
package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.BIRankCalTargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.BISumOfAboveCalTargetKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rank (cal_type 1; rank_type 0 ascending, 1 descending) or the running sum (cal_type 2) of
 * the target cal_target_name, within each group of the level start_group.
 */
public class BIConfiguratedCalculateTarget extends BICalculateTarget {
    private int cal_type;
    private String cal_target_name;
    private int start_group;
    private int rank_type;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // cal_type and cal_target_name are read without a has check. start_group and rank_type
        // keep 0 when they are absent, which means the first level and ascending order.
        cal_type = jo.getInt("cal_type");
        cal_target_name = jo.getString("cal_target_name");
        if (jo.has("start_group")) {
            start_group = jo.getInt("start_group");
        }
        if (jo.has("rank_type")) {
            rank_type = jo.getInt("rank_type");
        }
    }

    @Override
    public BITargetKey createSumaryKey() {
        // Only cal_type 1 ranks; every other value, not just 2, gives a running sum.
        if (cal_type == 1) {
            return new BIRankCalTargetKey(getName(), cal_target_name, targetMap, start_group, rank_type);
        }
        return new BISumOfAboveCalTargetKey(getName(), cal_target_name, targetMap, start_group);
    }

    @Override
    public List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] targets) {
        List<BISumaryTarget> list = new ArrayList<BISumaryTarget>();
        // An unknown name yields an empty list, not null.
        BISumaryTarget target = CubeUtils.getTargetByName(cal_target_name, targets);
        if (target != null) {
            list.add(target);
        }
        return list;
    }
}
