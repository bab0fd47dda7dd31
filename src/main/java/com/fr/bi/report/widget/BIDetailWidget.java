/*
 * Turns the widget JSON into one detail target per column, then builds a PolyCubeECBlock over this
 * widget with the session and current page. calculateUsedRelations gathers the relations each
 * column needs. parseJSON has to run before createWorkBook, because the block is handed this
 * widget and the page value as they stand at that time.
 */
package com.fr.bi.report.widget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.report.sumary.PolyCubeECBlock;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.report.data.detailtarget.BIDateDetailTarget;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.data.detailtarget.BINumberDetailTarget;
import com.fr.bi.report.data.detailtarget.BIStringDetailTarget;
import com.fr.bi.report.data.detailtarget.EmptyDetailDimension;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

import java.util.Set;

/**
 * A list of the rows of a table: one column per entry of "dimensions" (type 0 number, 1 string,
 * 3 date; a bare name is an empty column), shown page by page ("page"; -1 all rows).
 */
public class BIDetailWidget extends BIAbstractWidget {
    /**
     * Empty until "dimensions" is parsed, which means no columns.
     */
    private BIDetailTarget[] targets = new BIDetailTarget[0];
    /**
     * Stays 1 when the JSON has no "page".
     */
    private int page = 1;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("dimensions")) {
            JSONArray ja = jo.getJSONArray("dimensions");
            // The array takes the size of the JSON list, so column i is always entry i, whatever
            // its kind.
            targets = new BIDetailTarget[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                Object o = ja.get(i);
                // A non-object entry, such as a bare string, becomes an empty column named by its
                // string form.
                if (!(o instanceof JSONObject)) {
                    targets[i] = new EmptyDetailDimension(String.valueOf(o));
                    continue;
                }
                JSONObject to = (JSONObject) o;
                // A missing type counts as 1, a string column. Any type other than 0 or 3 also
                // becomes a string column; for example, type 2 gives BIStringDetailTarget.
                int type = to.has("type") ? to.getInt("type") : 1;
                BIDetailTarget target = type == 0 ? new BINumberDetailTarget() : type == 3 ? new BIDateDetailTarget() : new BIStringDetailTarget();
                ((ParseJSONWithUID) target).parseJSON(to, userId);
                targets[i] = target;
            }
        }
        if (jo.has("page")) {
            page = jo.getInt("page");
        }
    }

    public BIDetailTarget[] getTargets() {
        return targets;
    }

    @Override
    protected TemplateBlock createBIBlock(String sessionID) {
        return new PolyCubeECBlock(this, sessionID, page);
    }

    /**
     * A detail list has no switchable dimension, so the value is ignored.
     */
    public void setSelectedSwitchable(String selectedSwitchable) {
    }

    /**
     * Only relationSet is passed to the columns; fieldSet is left as the caller gave it.
     */
    public void calculateUsedRelations(Set<ColumnFieldKey> relationSet, Set<BITableRelation.BITableField> fieldSet) {
        for (BIDetailTarget target : targets) {
            target.calculateUsedRelations(relationSet);
        }
    }

    public void setPage(int page) {
        this.page = page;
    }
}
