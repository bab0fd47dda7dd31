package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

/**
 * 
 *维度的实现类
 */

public class BINumberDimension extends BIDimension {
	
	private NumberGroup group;

	@Override
	public void parseJSON(JSONObject jo,long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("group")) {
			this.group = new NumberGroup();
			group.parseJSON(jo.getJSONObject("group"));
		}
	}
	public ColumnKey createColumnKey(BIDataColumn column){
		if (column == null) {
			column = this.column;
		}
		ColumnKey key = column.createColumnKey();
		return new NumberColumnKey( key, this.getSortType(),group);
	}
	
	public NumberGroup getGroup() {
		return this.group;
	}

	@Override
	public void setGroup(Object group) {
		if(group == null){
			this.group = null;
		}
		if (!(group instanceof NumberGroup)) {
			return;
		}
		this.group = (NumberGroup)group;
	}
	
	public String toString(Object data,int isRealData) {
		if(group != null){
			return super.toString(data, isRealData);
		}
		if (data == null) {
			return null;
		}
		if(data instanceof DateKey){
			switch (isRealData) {
			case 1:
				return ((DateKey)data).toString(1);
			case 2:
				return ((DateKey)data).toString(2);
			case 3:
				return ((DateKey)data).toString(3);
			}
		}
		return data.toString();
	}
}
