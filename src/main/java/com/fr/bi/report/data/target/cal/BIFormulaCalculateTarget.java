/*
 * Calculated target defined by a formula. parseJSON reads "expression" into an ordered array of
 * blocks, each flagged as either a reference to another target by name or other expression
 * content. createSumaryKey passes these blocks, the target's name and the parent class's targetMap
 * to a formula key. createCalculateUseTarget resolves the referenced names against a supplied
 * target array so that those targets can be computed.
 */
package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.BIFormulaCalculatorTargetKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.TransJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BIFormulaCalculateTarget extends BICalculateTarget {
    private Block[] expression;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // expression stays unset when this key is absent, yet createCalculateUseTarget reads its
        // length, so it relies on the key being present.
        if (jo.has("expression")) {
            JSONArray expArr = jo.getJSONArray("expression");
            int len = expArr.length();
            expression = new Block[len];
            for (int i = 0; i < len; i++) {
                expression[i] = new Block();
                expression[i].parseJSON(expArr.getJSONObject(i));
            }
        }
    }


    @Override
    public BITargetKey createSumaryKey() {
        return new BIFormulaCalculatorTargetKey(expression, this.getName(), targetMap);
    }

    /**
     * 传入的用于计算的SumaryTarget数组为原始配置，
     * 而不是targetMap用于计算的targetMap中的target为临时生成的target，
     * 而非原传入的target
     *
     */
    @Override
    public List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] targets) {
        List<BISumaryTarget> list = new ArrayList<BISumaryTarget>();
        for (int i = 0, len = expression.length; i < len; i++) {
            // Blocks not flagged as targets are skipped. A name that matches no target in the
            // array is dropped silently, and a name referenced twice adds its target twice.
            if (expression[i] != null && expression[i].isTarget) {
                BISumaryTarget target = CubeUtils.getTargetByName(expression[i].getValue(), targets);
                if (target != null) {
                    list.add(target);
                }
            }
        }
        return list;
    }

    public static class Block implements TransJSON, Serializable {
        private static final long serialVersionUID = 3509571851225051774L;
        /**
         * Read from the JSON key "isBlock". True marks value as a target name.
         */
        private boolean isTarget;
        private String value;

        public void parseJSON(JSONObject jo) throws Exception {
            if (jo.has("isBlock")) {
                this.isTarget = jo.getBoolean("isBlock");
            }
            if (jo.has("value")) {
                this.value = jo.getString("value");
            }
        }

        /**
         * Writes back under the same two keys that parseJSON reads.
         */
        public JSONObject createJSON() throws Exception {
            JSONObject jo = new JSONObject();
            jo.put("isBlock", isTarget);
            jo.put("value", value);
            return jo;
        }

        public String getValue() {
            return value;
        }

        public boolean isTarget() {
            return isTarget;
        }
    }
}
