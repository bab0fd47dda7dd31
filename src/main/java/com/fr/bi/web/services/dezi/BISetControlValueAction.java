/*
 * Handles the set_control_value command by building a filter from the value parameter and storing
 * it in the design session under the control name. It is stored together with the columns listed
 * in the config parameter. createNewFilter picks the filter class from the value's numeric type
 * and parses the value into it. The action then derives a user-right filter from it and turns each
 * config entry into a column key. Nothing is stored when the session is not a design session or
 * when the type yields no filter.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.result.filter.DateDeltraFilter;
import com.fr.bi.cube.engine.result.filter.DateMonthFilter;
import com.fr.bi.cube.engine.result.filter.DateSeasonFilter;
import com.fr.bi.cube.engine.result.filter.DateYearFilter;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.result.filter.NumberFieldFilter;
import com.fr.bi.cube.engine.result.filter.StringFilter;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetControlValueAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = r.B(sessionID);
        if (session != null && session instanceof BIDesignSessionIDInfo) {
            BIDesignSessionIDInfo designSession = (BIDesignSessionIDInfo) session;
            String controlName = WebUtils.getHTTPRequestParameter(req, "name");
            String columnsKey = WebUtils.getHTTPRequestParameter(req, "config");
            String valuesStr = WebUtils.getHTTPRequestParameter(req, "value");
            NodeFilter filter = createNewFilter(new JSONObject(valuesStr));
            // A null filter, from a missing or unmapped type, ends the request here before config
            // is parsed.
            if (filter != null) {
                UserRightFilter useRightFilter = filter.createUserRigthFilter();
                JSONArray holder = new JSONArray(columnsKey);
                ColumnKey[] columns = new ColumnKey[holder.length()];
                // There is one key per config entry, and the keys keep the order of the config
                // array.
                for (int i = 0; i < columns.length; i++) {
                    BIDataColumn column = new BIDataColumn();
                    column.parseJSON(holder.getJSONObject(i));
                    columns[i] = column.createColumnKey();
                }
                designSession.setControlValue(controlName, columns, useRightFilter);
            }
        }
    }

    /**
     * Maps the type to a filter class: 0 and 6 give a string filter, 1 a year filter, 2 a season
     * filter, 3 a month filter, 4 a DateDeltraFilter and 5 a number filter. For example,
     * {"type":3,...} yields a DateMonthFilter parsed from that same object.
     */
    private static NodeFilter createNewFilter(JSONObject jo) throws Exception {
        // -1 marks an absent type key; it falls to the default branch, so null is returned without
        // parsing.
        int type = -1;
        if (jo.has("type")) {
            type = jo.getInt("type");
        }
        NodeFilter filter = null;
        switch (type) {
            case 0:
            case 6: {
                filter = new StringFilter();
                break;
            }
            case 1: {
                filter = new DateYearFilter();
                break;
            }
            case 2: {
                filter = new DateSeasonFilter();
                break;
            }
            case 3: {
                filter = new DateMonthFilter();
                break;
            }
            case 4: {
                filter = new DateDeltraFilter();
                break;
            }
            case 5: {
                filter = new NumberFieldFilter();
                break;
            }
            default:
                break;
        }
        if (filter != null) {
            filter.parseJSON(jo);
        }
        return filter;
    }

	@Override
	public String getCMD() {
		return "set_control_value";
	}

}
