package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * 
 *维度的实现类
 */

public class BIStringDimension extends BIDimension {
	private StringGroup group;
	private String[] reg;
	@Override
	public void parseJSON(JSONObject jo,long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("sort")) {
			JSONObject sort = jo.getJSONObject("sort");
			if (sort.has("details")) {
				JSONArray tjo = sort.getJSONArray("details");
				int len = tjo.length();
				this.reg = new String[len];
				for(int i = 0; i < len; i++){
					this.reg[i] = tjo.getString(i);
				}
			}
		}
		if (jo.has("group")) {
			this.group = new StringGroup();
			group.parseJSON(jo.getJSONObject("group"));
		}
	}
	
	public ColumnKey createColumnKey(BIDataColumn column){
		if (column == null) {
			column = this.column;
		}
		ColumnKey key = column.createColumnKey();
		return new StringColumnKey(key,this.getSortType(),reg,group);
	}

	@Override
	public void setGroup(Object group) {
		if(group == null){
			this.group = null;
		}
		if (!(group instanceof StringGroup)) {
			return;
		}
		this.group = (StringGroup)group;
	}
}
