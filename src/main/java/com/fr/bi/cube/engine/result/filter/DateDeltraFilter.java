/*
 * Keeps date keys that fall within an optional start and end bound, where a null bound leaves that
 * side open. parseJSON fills the bounds either from a millisecond time or from a relative
 * description resolved by CubeUtils. AND narrows two such ranges to their overlap. The bounds are
 * later copied into a TimeTargetFilter, and a date column key is swapped for a
 * DateDeltraFilterColumnKey. A filter built with the no-argument constructor has both bounds null,
 * so it rejects no DateKey until it is parsed.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.DateDeltraFilterColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.JSONObject;

public class DateDeltraFilter implements NodeFilter {
    /**
     * Null on either bound leaves that side unbounded, so with both null every DateKey passes.
     */
    private DateKey start;
    private DateKey end;
    public static final int group = 0;

    public DateDeltraFilter() {
    }

    public DateDeltraFilter(DateKey start, DateKey end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean contains(Object object) {
        // Any value that is not a DateKey, including null, is rejected.
        if (!(object instanceof DateKey)) {
            return false;
        }
        DateKey v = (DateKey) object;
        // A key is rejected only when it tests smallThan a non-null start or largeThan a non-null
        // end; every other DateKey passes.
        if(start!=null&&v.smallThan(start)){
            return false;
        }
        if(end!=null&&v.largeThan(end)){
            return false;
        }
        return true;
    }

    /**
     * Wraps a date column key in a new DateDeltraFilterColumnKey; any other key comes back
     * unchanged.
     */
    public ColumnKey createNewColumnKey(ColumnKey columnKey){
        if(columnKey instanceof DateColumnKey ){
            return new DateDeltraFilterColumnKey((DateColumnKey) columnKey);
        }
        return columnKey;
    }

    @Override
    public int size() {
        // Reports 2 whether or not either bound is set.
        return 2;
    }

    /**
     * Intersects two ranges by taking the later start and the earlier end, where a null side takes
     * the other filter's bound. Example: [Mar, Sep] AND [May, open] gives [May, Sep]. A filter of
     * another type is not merged, and this filter is returned unchanged.
     */
    public NodeFilter AND(NodeFilter filter) {
        if (filter instanceof DateDeltraFilter) {
            DateDeltraFilter andDateFilter = new DateDeltraFilter();
            if(start == null){
                andDateFilter.start = ((DateDeltraFilter) filter).start;
            }else if(((DateDeltraFilter) filter).start == null){
                andDateFilter.start = start;
            }else{
                andDateFilter.start = start.smallThan(((DateDeltraFilter) filter).start)? ((DateDeltraFilter) filter).start : start;
            }
            if(end == null){
                andDateFilter.end = ((DateDeltraFilter) filter).end;
            }else if(((DateDeltraFilter) filter).end == null){
                andDateFilter.end= end;
            }else{
                andDateFilter.end= end.largeThan(((DateDeltraFilter) filter).end)? ((DateDeltraFilter) filter).end : end;
            }
            return andDateFilter;
        }
        return this;
    }

    /**
     * Reads bounds from the object under "value". If that key is missing, or "start" or "end" is
     * missing, the matching bound keeps whatever it held before. A bound given as a JSON object is
     * resolved through CubeUtils, and any other value is read as a millisecond time.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("value")) {
            jo = jo.getJSONObject("value");
            if(jo.has("start")){
                Object startJo = jo.get("start");
                if(startJo instanceof JSONObject){
                    if(((JSONObject) startJo).has("number")){
                        int number = ((JSONObject) startJo).getInt("number");
                        // When number is 0 the unit and type keys are not read and the defaults 4
                        // and 0 are passed instead, so those keys may be absent.
                        int unit = 4;
                        int startOrCurrent = 0;
                        if(number!=0){
                            unit = ((JSONObject) startJo).getInt("unit");
                            startOrCurrent = ((JSONObject) startJo).getInt("type");
                        }
                        this.start = CubeUtils.getDayKeyFromVarible(number, unit, startOrCurrent);
                    }else{
                        // Without a number key, only unit and type are passed to the two-argument
                        // overload.
                        this.start = CubeUtils.getDayKeyFromVarible(((JSONObject) startJo).getInt("unit"), ((JSONObject) startJo).getInt("type"));
                    }
                }else {
                    this.start = CubeUtils.getDayKeyFromTimeInMillis(jo.getLong("start"));
                }
            }
            // The end bound is parsed the same way as the start, independently of it.
            if(jo.has("end")){
                Object endJo = jo.get("end");
                if(endJo instanceof JSONObject){
                    if(((JSONObject) endJo).has("number")){
                        int number = ((JSONObject) endJo).getInt("number");
                        int unit = 4;
                        int startOrCurrent = 0;
                        if(number!=0){
                            unit = ((JSONObject) endJo).getInt("unit");
                            startOrCurrent = ((JSONObject) endJo).getInt("type");
                        }
                        this.end = CubeUtils.getDayKeyFromVarible(number, unit ,startOrCurrent);
                    }else{
                        this.end = CubeUtils.getDayKeyFromVarible(((JSONObject) endJo).getInt("unit"), ((JSONObject) endJo).getInt("type"));
                    }
                }else {
                    this.end = CubeUtils.getDayKeyFromTimeInMillis(jo.getLong("end"));
                }
            }
        }
    }

    public boolean isAllShow() {
        // True only when neither bound is set, so no DateKey can be rejected.
        return start == null && end == null;
    }

    public DateKey getStart() {
        return start;
    }

    public DateKey getEnd() {
        return end;
    }

    @Override
    public UserRightFilter createUserRigthFilter() {
        // The user right filter gets the same bounds, nulls included, read through the getters.
        TimeTargetFilter timeTargetFilter = new TimeTargetFilter();
        timeTargetFilter.setStart(getStart());
        timeTargetFilter.setEnd(getEnd());
        return timeTargetFilter;
    }

}
