/*
 * Builds a summary widget's dimensions and summary targets from its JSON, after the base class has
 * parsed its own part. Dimensions come from the xDimensions, yDimensions and dimensions arrays,
 * and targets from lTargets, rTargets and targets, each gathered in that order into one array.
 * Once every target is parsed, each one receives the same map from target name to
 * TargetGettingKey, which covers all targets of the widget. An optional bind_target object becomes
 * a BITargetBind, which getTargetBind hands to other code.
 */
package com.fr.bi.report.widget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BISumaryWidget extends BIAbstractWidget {
    /**
     * Both arrays are set only by parseJSON and stay null before it; getTargets and getDimensions
     * then return an empty array instead.
     */
    protected BISumaryTarget[] targets;
    protected BIDimension[] dimensions;
    /**
     * Stays null unless the JSON carried a bind_target object; a later parseJSON without one keeps
     * the earlier value.
     */
    private BITargetBind target_bind;

	
	public BITargetBind getTargetBind(){
		return target_bind;
	}

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // A bind_target that is present but not a JSONObject, such as a string, is ignored.
        if (jo.has("bind_target") && jo.get("bind_target") instanceof JSONObject) {
            target_bind = new BITargetBind();
            target_bind.parseJSON(jo.getJSONObject("bind_target"));
        }
        List<BIDimension> dimensionList = new ArrayList<BIDimension>();

        if (jo.has("xDimensions")) {
            JSONArray xDimensions = jo.getJSONArray("xDimensions");
            int xDimensionsLen = xDimensions.length();
            for (int i = 0; i < xDimensionsLen; i++) {
                dimensionList.add(BIDimension.parseDimension(xDimensions.getJSONObject(i), userId));
            }
        }
        if (jo.has("yDimensions")) {
            JSONArray yDimensions = jo.getJSONArray("yDimensions");
            int yDimensionsLen = yDimensions.length();
            for (int i = 0; i < yDimensionsLen; i++) {
                dimensionList.add(BIDimension.parseDimension(yDimensions.getJSONObject(i), userId));
            }
        }
        if (jo.has("dimensions")) {
            JSONArray vDimensions = jo.getJSONArray("dimensions");
            int vDimensionsLen = vDimensions.length();
            for (int i = 0; i < vDimensionsLen; i++) {
                dimensionList.add(BIDimension.parseDimension(vDimensions.getJSONObject(i), userId));
            }
        }
        // Order is x dimensions, then y dimensions, then plain dimensions; with 2, 1 and 0 entries
        // the array holds 3 dimensions, the two x ones first.
        dimensions = dimensionList.toArray(new BIDimension[dimensionList.size()]);


        List<BISumaryTarget> targetList = new ArrayList<BISumaryTarget>();
        // Keyed by target name, so two targets with the same name leave one entry, for the one
        // parsed last, while both stay in targetList.
        Map<String, TargetGettingKey> targetMap = new HashMap<String, TargetGettingKey>();
        if (jo.has("lTargets")) {
            JSONArray lTargets = jo.getJSONArray("lTargets");
            int lTargetLen = lTargets.length();
            for (int i = 0; i < lTargetLen; i++) {
                BISumaryTarget target = BISumaryTarget.parseTarget(lTargets.getJSONObject(i), getWidgetName(), userId);
                // A target of a type that parseTarget does not know gives null and is skipped.
                if (target == null) {
                    continue;
                }
                targetList.add(target);
                targetMap.put(target.getName(), new TargetGettingKey(target.createSumaryKey(), target.getName()));
            }
        }
        if (jo.has("rTargets")) {
            JSONArray rTargets = jo.getJSONArray("rTargets");
            int rTargetLen = rTargets.length();
            for (int i = 0; i < rTargetLen; i++) {
                BISumaryTarget target = BISumaryTarget.parseTarget(rTargets.getJSONObject(i), getWidgetName(), userId);
                // A target of a type that parseTarget does not know gives null and is skipped.
                if (target == null) {
                    continue;
                }
                targetList.add(target);
                targetMap.put(target.getName(), new TargetGettingKey(target.createSumaryKey(), target.getName()));
            }
        }
        if (jo.has("targets")) {
            JSONArray tTargets = jo.getJSONArray("targets");
            int tTargetLen = tTargets.length();
            for (int i = 0; i < tTargetLen; i++) {
                BISumaryTarget target = BISumaryTarget.parseTarget(tTargets.getJSONObject(i), getWidgetName(), userId);
                // A target of a type that parseTarget does not know gives null and is skipped.
                if (target == null) {
                    continue;
                }
                targetList.add(target);
                targetMap.put(target.getName(), new TargetGettingKey(target.createSumaryKey(), target.getName()));
            }
        }

        targets = targetList.toArray(new BISumaryTarget[targetList.size()]);
        // The map is handed out only after all three arrays are parsed, so every target gets keys
        // for all targets, including those listed after it, and all of them get the same map
        // object.
        int len = targets.length;
        for (int i = 0; i < len; i++) {
            targets[i].setTargetMap(targetMap);
        }
    }

    public BIDimension[] getDimensions() {
        // Returns a new empty array on each call before parseJSON, never null.
        return dimensions == null ? new BIDimension[0] : dimensions;
    }

    public BISumaryTarget[] getTargets() {
        return targets == null ? new BISumaryTarget[0] : targets;
    }

    /**
     * Does nothing before parseJSON; otherwise each target's calculateUsedRelations gets the
     * caller's two sets and this widget's dimensions, in target order.
     */
    public void calculateUsedRelations(Set<ColumnFieldKey> relationSet, Set<BITableRelation.BITableField> fieldSet) {
        if (targets != null) {
            int len = targets.length;
            for (int i = 0; i < len; i++) {
                targets[i].calculateUsedRelations(relationSet, fieldSet, dimensions);
            }
        }
    }

}
