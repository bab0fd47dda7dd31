/*
 * Turns the current selection in another widget into a row index over a cube table, so that rows
 * of this table are kept or dropped by that selection. Both index methods start from an index
 * showing every row and look up the bound widget in the session's report. For each selected
 * dimension value that has a relation path to the table, they build a date, number or string
 * filter, OR the indexes of all paths and AND the result in. createFilterIndex also needs the
 * bound target to be a BIDimensionTarget, checks privileges and applies that target's own filters.
 * Both end by ANDing in the bound widget's own bind, recursively through createFilterIndex.
 */
package com.fr.bi.report.widget;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.filter.DateKeyTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;
import com.fr.web.core.A.r;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Binds a widget to a target of another widget, so that the values selected there filter this one.
 */
public class BITargetBind implements ParseJSON {

    /**
     * Name of the widget whose selection drives the filter; it is looked up in the session's
     * report on each call.
     */
    private String bind_widget_name;
    /**
     * Name of a target within that widget; only createFilterIndex uses it.
     */
    private String bind_target_name;

    public BITargetBind() {

    }

    public BITargetBind(String bind_widget_name, String bind_target_name) {
        this.bind_widget_name = bind_widget_name;
        this.bind_target_name = bind_target_name;
    }

    /**
     * A missing key leaves its field as it was, so a bind built with the no-argument constructor
     * and parsed from an empty object keeps both names null.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("name_of_widget")) {
            bind_widget_name = jo.getString("name_of_widget");
        }
        if (jo.has("name_of_target")) {
            bind_target_name = jo.getString("name_of_target");
        }
    }

    /**
     * Returns an index over table's rows for the bound widget's current selection. Throws
     * NoneAccessablePrivilegeException when the lookup for sessionId gives null, or when the
     * target may not use a selected dimension.
     */
    public GroupValueIndex createFilterIndex(BITableKey table, String sessionId) {
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionId);
        if (info == null) {
            throw new NoneAccessablePrivilegeException();
        }
        // Starting from all rows means each AND below can only narrow the index; with nothing
        // selected, no target filters and no chained bind, every row passes.
        GroupValueIndex groupIndex = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(table).getRowCount());
        BIWidget widget = info.getBIReport().getWidgetByName(bind_widget_name);
        // Also taken when no widget has that name, since instanceof is false for null; every row
        // then passes.
        if (!(widget instanceof BISumaryWidget)) {
            return groupIndex;
        }
        BISumaryWidget sumaryWidget = (BISumaryWidget) widget;
        FilterDimensionForDrill dimensionFilter = info.getBindWidgetValue(bind_widget_name);
        // Empty unless the session holds a selection for the bound widget; the null check below
        // also covers a null from getDimensionMap.
        Map<String, Object> map = new HashMap<String, Object>();
        if(dimensionFilter != null) {
            map = dimensionFilter.getDimensionMap();
        }
        BISumaryTarget[] targets = sumaryWidget.getTargets();
        BITargetAndDimension target = null;
        // The first target whose name matches wins if names repeat; no match leaves target null.
        for (int i = 0, len = targets.length; i < len; i++) {
            if (ComparatorUtils.equals(targets[i].getName(), bind_target_name)) {
                target = targets[i];
                break;
            }
        }
        // Neither a missing target nor one of another type filters anything: the method then
        // returns all rows and does not consult the chained bind either.
        if (target != null && target instanceof BIDimensionTarget) {
            BIDimensionTarget tar = (BIDimensionTarget) target;
            if (map != null) {
                BIDimension[] bds = sumaryWidget.getDimensions();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Selection keys that name no dimension of the bound widget are ignored.
                    BIDimension di = CubeUtils.getTargetByName(entry.getKey(), bds);
                    if (di == null) {
                        continue;
                    }
					// One forbidden dimension aborts the whole call instead of skipping just that
					// selection.
					if (!tar.hasAccessablePrivilege(di, info)) {
						throw new NoneAccessablePrivilegeException();
					}
                    // The target's column key for this dimension; setRelationList is then called
                    // on the clone, once per path.
                    ColumnKey key = ((ColumnKey) tar.createColumnKey(di).clone());
                    Object object = entry.getValue();
                    // Each row of relationArray is one relation path from the key's table to
                    // table. No path means the selection cannot reach this table, so it is skipped
                    // rather than failing.
                    BITableRelation[][] relationArray = CubeUtils.createNewRelationList(key, table.createKey());
                    if (relationArray == null || relationArray.length == 0) {
                        continue;
                    }
                    // Only date, number and string keys are handled; a key of any other type
                    // leaves its selection without effect.
                    if (key instanceof DateColumnKey) {

                        DateKey data = new DateKey();
                        // A JSONObject value is parsed into the new DateKey, and a parse error is
                        // swallowed, leaving that DateKey as the filter value; any other value
                        // must be a String, or the cast throws ClassCastException.
                        if (object instanceof JSONObject) {
                            try {
                                data.parseJSON((JSONObject) object);
                            } catch (Exception e) {
                            }
                        } else {
                            data = ((DateColumnKey) key).getDateValueFromString((String) object);
                        }
                        // The set holds the one selected date, matched at the key's date grouping.
                        DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey) key).getGroupDate());
                        Set<DateKey> values = new HashSet<DateKey>();
                        values.add(data);
                        filter.setFilterSet(values);
                        GroupValueIndex ti = null;
                        // A row matches if it matches along any path, so paths P1 and P2 give P1
                        // OR P2; that union is then ANDed with the other selections, so selecting
                        // East for region and 5 for amount keeps only rows that match both.
                        for (BITableRelation[] relations : relationArray) {
                            key.setRelationList(relations);
                            GroupValueIndex index = filter.createIndex(key, table.createKey());
                            if (ti == null) {
                                ti = index;
                            } else {
                                ti = ti.OR(index);
                            }
                        }
                        if (groupIndex == null) {
                            groupIndex = ti;
                        } else {
                            groupIndex = groupIndex.AND(ti);
                        }

                    } else if (key instanceof NumberColumnKey) {
                        NumberTargetFilter filter = new NumberTargetFilter();
                        NumberGroup group = ((NumberColumnKey) key).getGroup();
                        NumberGroup.GroupInfo groupInfo = null;
                        // Without a number group the value is one exact number: a Number is used
                        // as is and other values are parsed from their text, so "12.5" becomes
                        // 12.5, while text that does not parse is logged and skips this selection.
                        if(group == null && object != null) {
                        	Number n = null;
                        	if (object instanceof Number) {
                        		n = (Number) object;
                        	} else {
                        		try {
									n = new Double(Double.parseDouble(object.toString()));
								} catch (Exception e) {
									FRContext.getLogger().error(e.getMessage(), e);
									continue;
								}
                        	}
							groupInfo = NumberGroup.GroupInfo.createOneValueGroup(n);
                        } else if (object != null) {
                        	// With a group, the value's text goes to getGroupInfo on the key.
                        	groupInfo = ((NumberColumnKey)key).getGroupInfo(object.toString());
                        }
                        // This also covers a null selection value, which leaves groupInfo null.
                        if(groupInfo == null) {
                        	continue;
                        }
                        filter.setGroupValues(groupInfo);
                        GroupValueIndex ti = null;
                        for (BITableRelation[] relations : relationArray) {
                            key.setRelationList(relations);
                            GroupValueIndex index = filter.createIndex(key, table.createKey());
                            if (ti == null) {
                                ti = index;
                            } else {
                                ti = ti.OR(index);
                            }
                        }
                        if (groupIndex == null) {
                            groupIndex = ti;
                        } else {
                            groupIndex = groupIndex.AND(ti);
                        }

                    } else if (key instanceof StringColumnKey) {
                        // The value is cast to String; a value of another type throws
                        // ClassCastException.
                        Set<String> s = ((StringColumnKey) key).createFilterValueSet((String) object);
                        StringTargetFilter filter = new StringTargetFilter();
                        filter.setFilterSet(s);
                        GroupValueIndex ti = null;
                        for (BITableRelation[] relations : relationArray) {
                            key.setRelationList(relations);
                            GroupValueIndex index = filter.createIndex(key, table.createKey());
                            if (ti == null) {
                                ti = index;
                            } else {
                                ti = ti.OR(index);
                            }
                        }
                        if (groupIndex == null) {
                            groupIndex = ti;
                        } else {
                            groupIndex = groupIndex.AND(ti);
                        }

                    }
                }
            }
            // The target's own filters apply whether or not anything is selected. A filter on a
            // column with no relation path to table is skipped, as a selection is above.
            Map<ColumnKey, TargetFilter> tarFilter = tar.getTargetFilterMap();
            // Uses the same path union and AND as the selections, with each filter applied as
            // stored; the key is cloned before setRelationList is called on it.
            for (Map.Entry<ColumnKey, TargetFilter> entry : tarFilter.entrySet()) {
                ColumnKey key = (ColumnKey) entry.getKey().clone();
                BITableRelation[][] relationArray = CubeUtils.createNewRelationList(key, table.createKey());
                if (relationArray == null || relationArray.length == 0) {
                    continue;
                }
                TargetFilter filter = entry.getValue();
                GroupValueIndex ti = null;
                for (BITableRelation[] relations : relationArray) {
                    key.setRelationList(relations);
                    GroupValueIndex index = filter.createIndex(key, table.createKey());
                    if (ti == null) {
                        ti = index;
                    } else {
                        ti = ti.OR(index);
                    }
                }
                if (groupIndex == null) {
                    groupIndex = ti;
                } else {
                    groupIndex = groupIndex.AND(ti);
                }

            }
            // The bound widget's own bind is applied through createFilterIndex, so if this widget
            // binds to W1 and W1 binds to W2, the result keeps only rows that pass both W1's and
            // W2's selections.
            BITargetBind chainedBind = sumaryWidget.getTargetBind();
            if (chainedBind != null) {
                GroupValueIndex index = chainedBind.createFilterIndex(table, sessionId);
                if (groupIndex == null) {
                    groupIndex = index;
                } else {
                    groupIndex = groupIndex.AND(index);
                }
            }
        }
        return groupIndex;
    }

    /**
     * Works like createFilterIndex but without a bound target: each selected dimension's column
     * key comes from createColumnKey(null) on the dimension itself, no privilege check is made and
     * no target filters apply. Throws NoneAccessablePrivilegeException only when the lookup for
     * sessionId gives null.
     */
    public GroupValueIndex createFilterIndexForDimension(BITableKey table, String sessionId) {
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionId);
        if (info == null) {
            throw new NoneAccessablePrivilegeException();
        }
        GroupValueIndex groupIndex = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(table).getRowCount());
        BIWidget widget = info.getBIReport().getWidgetByName(bind_widget_name);
        // A missing widget or one that is not a summary widget gives all rows, as in
        // createFilterIndex.
        if (!(widget instanceof BISumaryWidget)) {
            return groupIndex;
        }
        BISumaryWidget sumaryWidget = (BISumaryWidget) widget;
        FilterDimensionForDrill dimensionFilter = info.getBindWidgetValue(bind_widget_name);
        Map<String, Object> map = new HashMap<String, Object>();
        if (dimensionFilter != null) {
            map = dimensionFilter.getDimensionMap();
        }
            // Unlike createFilterIndex, selections apply here whatever the bound target is.
            if (map != null) {
                BIDimension[] bds = sumaryWidget.getDimensions();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    BIDimension di = CubeUtils.getTargetByName(entry.getKey(), bds);
                    if (di == null) {
                        continue;
                    }
                    ColumnKey key = ((ColumnKey) di.createColumnKey(null).clone());
                    Object object = entry.getValue();
                    BITableRelation[][] relationArray = CubeUtils.createNewRelationList(key, table.createKey());
                    if (relationArray == null || relationArray.length == 0) {
                        continue;
                    }
                    // Date, number and string values become filters just as in createFilterIndex;
                    // other key types are skipped.
                    if (key instanceof DateColumnKey) {

                        DateKey data = new DateKey();
                        if (object instanceof JSONObject) {
                            try {
                                data.parseJSON((JSONObject) object);
                            } catch (Exception e) {
                            }
                        } else {
                            data = ((DateColumnKey) key).getDateValueFromString((String) object);
                        }
                        DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey) key).getGroupDate());
                        Set<DateKey> values = new HashSet<DateKey>();
                        values.add(data);
                        filter.setFilterSet(values);
                        GroupValueIndex ti = null;
                        for (BITableRelation[] relations : relationArray) {
                            key.setRelationList(relations);
                            GroupValueIndex index = filter.createIndex(key, table.createKey());
                            if (ti == null) {
                                ti = index;
                            } else {
                                ti = ti.OR(index);
                            }
                        }
                        if (groupIndex == null) {
                            groupIndex = ti;
                        } else {
                            groupIndex = groupIndex.AND(ti);
                        }

                    } else if (key instanceof NumberColumnKey) {
                        NumberTargetFilter filter = new NumberTargetFilter();
                        NumberGroup group = ((NumberColumnKey) key).getGroup();
                        NumberGroup.GroupInfo groupInfo = null;
                        // As above, a value with no group is used as one number, parsed from text
                        // when needed, and a value that does not parse is logged and skipped.
                        if (group == null && object != null) {
                            Number n = null;
                            if (object instanceof Number) {
                                n = (Number) object;
                            } else {
                                try {
                                    n = new Double(Double.parseDouble(object.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    continue;
                                }
                            }
                            groupInfo = NumberGroup.GroupInfo.createOneValueGroup(n);
                        } else if (object != null) {
                            groupInfo = ((NumberColumnKey) key).getGroupInfo(object.toString());
                        }
                        // A null value, or a null from getGroupInfo, leaves groupInfo null and
                        // skips this selection.
                        if (groupInfo == null) {
                            continue;
                        }
                        filter.setGroupValues(groupInfo);
                        GroupValueIndex ti = null;
                        for (BITableRelation[] relations : relationArray) {
                            key.setRelationList(relations);
                            GroupValueIndex index = filter.createIndex(key, table.createKey());
                            if (ti == null) {
                                ti = index;
                            } else {
                                ti = ti.OR(index);
                            }
                        }
                        if (groupIndex == null) {
                            groupIndex = ti;
                        } else {
                            groupIndex = groupIndex.AND(ti);
                        }

                    } else if (key instanceof StringColumnKey) {
                        Set<String> s = ((StringColumnKey) key).createFilterValueSet((String) object);
                        StringTargetFilter filter = new StringTargetFilter();
                        filter.setFilterSet(s);
                        GroupValueIndex ti = null;
                        for (BITableRelation[] relations : relationArray) {
                            key.setRelationList(relations);
                            GroupValueIndex index = filter.createIndex(key, table.createKey());
                            if (ti == null) {
                                ti = index;
                            } else {
                                ti = ti.OR(index);
                            }
                        }
                        if (groupIndex == null) {
                            groupIndex = ti;
                        } else {
                            groupIndex = groupIndex.AND(ti);
                        }

                    }
                }
            }
            // The chained bind goes through createFilterIndex, not this method, so further up the
            // chain the bound target must be a BIDimensionTarget and its filters do apply.
            BITargetBind chainedBind = sumaryWidget.getTargetBind();
            if (chainedBind != null) {
                GroupValueIndex index = chainedBind.createFilterIndex(table, sessionId);
                if (groupIndex == null) {
                    groupIndex = index;
                } else {
                    groupIndex = groupIndex.AND(index);
                }
            }
        return groupIndex;
    }
}
