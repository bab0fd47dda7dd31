/*
 * Keeps numbers inside an interval whose ends may each be open or closed, defaulting to the whole
 * closed range from negative to positive infinity. parseJSON overrides only the ends and flags
 * present in the JSON, and AND intersects two intervals. The interval is passed to
 * NumberGroup.GroupInfo for the user right filter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

public class NumberFieldFilter implements NodeFilter {
    private double start = Double.NEGATIVE_INFINITY;
    private boolean closeMin = true;
    private double end = Double.POSITIVE_INFINITY;
    private boolean closeMax = true;

    @Override
    public boolean isAllShow() {
        // Checks only the two ends; the closed flags do not matter here, because no finite number
        // lies at infinity.
        return start == Double.NEGATIVE_INFINITY && end == Double.POSITIVE_INFINITY;
    }

    @Override
    public int size() {
        // Fixed at 2 regardless of the interval.
        return 2;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Missing keys leave earlier values in place, so parsing twice can mix bounds from both
        // objects.
        if(jo.has("value")){
            JSONObject value = jo.getJSONObject("value");
            if(value.has("start")){
                start = value.getDouble("start");
            }
            if(value.has("isClosedOnSmallSide")){
              closeMin =   value.getBoolean("isClosedOnSmallSide");
            }
            if(value.has("end")){
                end = value.getDouble("end");
            }
            if(value.has("isClosedOnBigSide")){
                closeMax =   value.getBoolean("isClosedOnBigSide");
            }
        }
    }

    @Override
    public NodeFilter AND(NodeFilter filter) {
        if(filter instanceof NumberFieldFilter){
            NumberFieldFilter numberFilter = (NumberFieldFilter) filter;
            NumberFieldFilter andFilter = new NumberFieldFilter();
            // Takes the tighter bound on each side with its closed flag; on a tie an end is closed
            // only if both ends are closed. Example: [1,5] AND (3,8] gives (3,5], [3,5] AND (1,8)
            // gives [3,5].
            andFilter.start = Math.max(this.start,numberFilter.start);
            andFilter.closeMin = this.start == numberFilter.start ? this.closeMin && numberFilter.closeMin
                    : (this.start > numberFilter.start ? this.closeMin : numberFilter.closeMin);
            andFilter.end = Math.min(this.end,numberFilter.end);
            andFilter.closeMax = this.end == numberFilter.end ? this.closeMax && numberFilter.closeMax
                    : (this.end < numberFilter.end ? this.closeMax : numberFilter.closeMax);
            return  andFilter;
        }
        // A filter of another type is not merged, and this one is returned.
        return this;
    }

    @Override
    public ColumnKey createNewColumnKey(ColumnKey columnKey) {
        return columnKey;
    }

    @Override
    public boolean contains(Object object) {
        // Non-numbers and null are rejected.
        if(!(object instanceof Number)){
            return false;
        }
        double v = ((Number) object).doubleValue();
        // Example: with start 3 open and end 5 closed, 3 fails and 5 passes. NaN fails every
        // comparison and so is rejected.
        return ( closeMin ? v >= start : v > start ) && (closeMax ? v <= end : v < end);
    }

    public NumberGroup.GroupInfo createNumberGroupInfo(){
        return NumberGroup.GroupInfo.createGroupInfo(start,closeMin,end,closeMax);
    }

    @Override
    public UserRightFilter createUserRigthFilter() {
        NumberTargetFilter filter = new NumberTargetFilter();
        filter.setGroupValues(createNumberGroupInfo());
        return filter;
    }
}
