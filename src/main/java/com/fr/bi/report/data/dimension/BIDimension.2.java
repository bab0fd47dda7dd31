package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.filter.GeneralResultFilter;
import com.fr.bi.report.data.dimension.filter.ResultFilter;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BIDimension extends BITargetAndDimension {
	private int sortType;
	protected BIDataColumn column;

	protected ResultFilter filter;

	public BIDimension() {

	}

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("sort")) {
			JSONObject sort = jo.getJSONObject("sort");
			if (sort.has("type")) {
				this.sortType = sort.getInt("type");
			}
		}

		if (jo.has("statistics_element")) {
			column = new BIDataColumn();
			JSONObject packageJO = jo.getJSONObject("statistics_element");
			column.parseJSON(packageJO);
		}

		if (jo.has("result_filter")) {
			JSONObject filterJO = jo.getJSONObject("result_filter");
			filter = GeneralResultFilter.parseFilter(filterJO);
		}
	}

	public void setSortType(int type) {
		this.sortType = type;
	}

	protected int getSortType() {
		return this.sortType;
	}

	public String toString(Object data) {
		return data == null ? null : data.toString();
	}

	public String toString(Object data, int isRealData) {
		return data == null ? null : data.toString();
	}

	public abstract ColumnKey createColumnKey(BIDataColumn column);

	public static BIDimension parseDimension(JSONObject jo, long userId) throws Exception {
		BIDimension dimension = null;
		if (jo.has("type")) {
			switch (jo.getInt("type")) {
				case 1:
					dimension = new BIStringDimension();
					break;
				case 0:
					dimension = new BINumberDimension();
					break;
				case 3:
					dimension = new BIDateDimension();
					break;
			}
			if (dimension != null) {
				dimension.parseJSON(jo, userId);
			}
		}
		return dimension;
	}

	public Object toFilterObject(Object data) {
		return data;
	};

	public abstract void setGroup(Object obj);

	public boolean hasAccessablePrivilege(BIDesignSessionIDInfo sessionID) {
		return column == null ? false : column.hasPackageAccessiblePrivilege(sessionID);
	}

	public BIDataColumn getColumn() {
		return column;
	}

	public List<String> getUsedTargets() {
		if(filter != null) {
			return filter.getUsedTargets();
		}
		return new ArrayList<String>();
	}

	public boolean showNode(Node node, Map<String, TargetGettingKey> targetKeys) {
		if(filter != null) {
			return filter.showNode(this, node, targetKeys);
		}
		return true;
	}
}
