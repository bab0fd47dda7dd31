package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

/**
 * 
 *维度的实现类
 */

public class BIDateDimension extends BIDimension {
	private int group;
	public BIDateDimension() {
		super();
		this.group = 3;
	}

	@Override
	public void parseJSON(JSONObject jo,long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("sort")) {
			JSONObject sort = jo.getJSONObject("sort");
			if (sort.has("type")) {
				this.setSortType(sort.getInt("type"));
			}
		}
		if (jo.has("group")) {
			if(jo.get("group") instanceof JSONObject){
				this.group = 3;
			}else{
				this.group = jo.getInt("group");
			}
		}
	}

	public int getGroup() {
		return this.group;
	}

	public ColumnKey createColumnKey(BIDataColumn column) {
		if (column == null) {
			column = this.column;
		}
		ColumnKey key = column.createColumnKey();
		return new DateColumnKey(key, group, this.getSortType());
	}
	public String toString(Object data) {
		if(data instanceof String){
			return (String)data;
		}
		DateKey ck = ((DateKey)data);
		return ck.toString(group);
	}
	public String toString(Object data,int isRealData) {
		if(data instanceof String){
			return (String)data;
		}
		DateKey ck = ((DateKey)data);
		return ck.toString(group);
	}
	public Object toFilterObject(Object data) {
		if(data instanceof String){
			return data;
		}
		DateKey ck = ((DateKey)data);
		return ck.toFilterObject(group);
	}

	@Override
	public void setGroup(Object group) {
		if(group == null){
			this.group = 3;
		}
		if (!(group instanceof Integer)) {
			return;
		}
		this.group = (Integer)group;
	}
}
