package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A target worked out from other targets of the widget: a formula ("expression"), or the rank
 * (cal_type 1) or running sum (cal_type 2) of the target cal_target_name.
 */
public abstract class BICalculateTarget extends BISumaryTarget {
    protected Map<String, TargetGettingKey> targetMap;

    @Override
    public void setTargetMap(Map<String, TargetGettingKey> targetMap) {
        this.targetMap = targetMap;
    }

    /**
     * The targets among the given ones that this target is worked out from.
     */
    public abstract List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] targets);

    public static BISumaryTarget parseTarget(JSONObject jo, String widgetName, long userId) throws Exception {
        BICalculateTarget target;
        if (jo.has("expression")) {
            target = new BIFormulaCalculateTarget();
        } else if (jo.has("cal_type")) {
            target = new BIConfiguratedCalculateTarget();
        } else {
            return null;
        }
        target.parseJSON(jo, userId);
        return target;
    }
}
