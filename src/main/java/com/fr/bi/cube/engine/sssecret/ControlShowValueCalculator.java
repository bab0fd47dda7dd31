/*
 * Lists the values a filter control may offer for one column, after checking the session's package
 * privilege and narrowing by the session's filter index for the named widget. Both methods fall
 * back to an all-show index when the session returns no filter, and return an empty list when the
 * index marks no rows. The year method, and the string method's ordinary-column path, keep a value
 * only when its own row index passes hasSameValue against that filter. The string method also
 * matches a keyword without regard to case and stops at MAX_STRING_ROW values.
 */
package com.fr.bi.cube.engine.sssecret;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ControlShowValueCalculator {//控件筛选
	//年份控件的可选值
	public static List<DateKey> getYearControlShowValue(BIDataColumn column, String widgetName, BIDesignSessionIDInfo session, int sortType) {
		// Throws before any index is loaded when the session lacks access to the column's package.
		if(!column.hasPackageAccessiblePrivilege(session)){
			throw new NoneAccessablePrivilegeException();
		}
		ColumnKey viewcol = column.createColumnKey();
		DateColumnKey datecol = new DateColumnKey(viewcol, 1, sortType);
		GroupValueIndex gvi = session.createFilterGvi(datecol, widgetName);
		if(gvi == null){//没有筛选条件
			// The all-show index is sized by the row count of the table that holds datecol.
			gvi = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(datecol).getRowCount());
		}
		List<DateKey> rList = new ArrayList<DateKey>();
		if(gvi.isAllEmpty()){
			return rList;
		}
		// Years come in the value map's own iteration order, and a year whose row index is null is
		// skipped.
		for(Map.Entry entry : (Set<Map.Entry>) datecol.createValueMap(datecol.createKey()).entrySet()){
			GroupValueIndex cgvi = (GroupValueIndex) entry.getValue();
			if(cgvi != null && cgvi.hasSameValue(gvi)){
				rList.add((DateKey)entry.getKey());
			}
		}
		return rList;
	}
	//最多可显示的值数量
	private static final int MAX_STRING_ROW = 100;
	public static List<String> getStringControlShowValueBySearch(BIDataColumn column, String widgetName, BIDesignSessionIDInfo session, String keyword, int sortType) {
		if(!column.hasPackageAccessiblePrivilege(session)){
			throw new NoneAccessablePrivilegeException();
		}
		ColumnKey viewcol = column.createColumnKey();
		GroupValueIndex gvi = session.createFilterGvi(viewcol.createKey(), widgetName);
		if(gvi == null){//没有筛选条件
			gvi = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(viewcol).getRowCount());
		}
		// A null or blank keyword matches every value. Otherwise both sides are upper-cased and
		// matched as a substring: keyword "ab" becomes "AB" and keeps "Cabin", because "CABIN"
		// contains it.
		final boolean isBlankKeyCondition = StringUtils.isBlank(keyword);
		final String kw = keyword == null ? "" : keyword.toUpperCase();
		List<String> rList = new ArrayList<String>();
		if(gvi.isAllEmpty()){
			return rList;
		}
		// When the filter marks as many rows as the index holds, every value passes, so no
		// per-value index check is made. A sortType of 0 walks ascending entries, and any other
		// value walks previousEntrySet.
		if(gvi.get1PositionCount() == gvi.getRowCount()){//没有筛选条件
			StringReadGroupMap indexMap = (StringReadGroupMap) viewcol.createValueMap(viewcol.createKey());
			Iterator<?> it = sortType == 0 ? indexMap.entrySet().iterator() : indexMap.previousEntrySet().iterator();
			while(it.hasNext()){
				String field = (String)((Map.Entry<?, ?>)it.next()).getKey();
				if(field != null && (isBlankKeyCondition || field.toUpperCase().indexOf(kw) > -1)){
					rList.add(field);
					if(rList.size() == MAX_STRING_ROW){
						return rList;
					}
				}
			}
		} else {
			// Large groups read values row by row instead of walking the value map. The set
			// collects distinct matching values from the filtered rows in traversal order and
			// keeps them sorted by the chosen comparator. Returning true from the action ends
			// traversal once 100 distinct values are held.
			if(viewcol.isLargeGroup()) {//只放前100！
				final TreeSet<String> set = new TreeSet<String>(sortType == 0 ? BIConstant.COMPARATOR.STRING.ASC_STRING_CC : BIConstant.COMPARATOR.STRING.DESC_STRING_CC);
				final BITableIndex ti = CubeIndexLoader.getInstance().getTableIndex(viewcol);
				final int columnIndex = viewcol.getColumnIndex();
				gvi.BrokenableTraversal(new BrokenTraversalAction(){
				
					@Override
					public boolean actionPerformed(int row) {
						String field = (String)ti.getRow(columnIndex, row);
						if(field != null && (isBlankKeyCondition || field.toUpperCase().indexOf(kw) > -1)){
							set.add(field);
						}
						return set.size() == MAX_STRING_ROW;
					}
					
				});
				rList.addAll(set);
			} else {//普通记录
				// Ordinary columns walk every value in sort order and test its row index against
				// the filter, so the list is the first 100 matches in that order.
				StringReadGroupMap indexMap = (StringReadGroupMap) viewcol.createValueMap(viewcol.createKey());
				Iterator<?> it = sortType == 0 ? indexMap.entrySet().iterator() : indexMap.previousEntrySet().iterator();
				while(it.hasNext()){
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
					String field = (String)entry.getKey();
					if(field != null && (isBlankKeyCondition || field.toUpperCase().indexOf(kw) > -1)){
						GroupValueIndex cgvi = (GroupValueIndex)entry.getValue();
						if(cgvi != null && cgvi.hasSameValue(gvi)){
							rList.add(field);
							if(rList.size() == MAX_STRING_ROW){
								return rList;
							}
						}
					}
				}
			}
		}
		return rList;
	}
}
