/*
 * A column key for date fields grouped by a date part, such as year, quarter, month, weekday or
 * full day. The group number is used in the hash, in equality and when building the value map. The
 * value map comes from a DateMapGenerator in the cube index, which builds the map for the chosen
 * group and sort type. getDateValueFromString turns group labels back into DateKey values.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;

import java.util.Iterator;

/**
 * 具有特殊排序的字段的key
 */
public class DateColumnKey extends BIFieldColumnKey {
	private static final long serialVersionUID = -4451239468202026261L;

	private int group;
	
	public DateColumnKey(
			int group,
			int sortType) {
		// A null source key gives empty table names and a column index of 0.
		super(null, sortType);
		this.group = group;
	}
	
	public DateColumnKey(
			ColumnKey key, 
			int group,
			int sortType) {
		super(key, sortType);
		this.group = group;
	}
	
	public void setGroup(int group){
		this.group = group;
	}
	
	@Override
	public Iterator createValueMapIterator(BITableKey targetTable) {

	    // Assumes the index returns a DateMapGenerator for this key. The generator builds a map
	    // keyed by the date part and ordered by the sort type.
	    DateMapGenerator columnatedGroup = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(this, targetTable);
		CubeCollectionGetter map = columnatedGroup.createMap(columnatedGroup.createDateGetGroupKey(group, getSortType()));
		return map == null ? null : map.entrySet().iterator();
	}
	
	@Override
	public CubeCollectionGetter createValueMap(BITableKey targetTable) {
	    DateMapGenerator columnatedGroup = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(this, targetTable);
		return columnatedGroup.createMap(columnatedGroup.createDateGetGroupKey(group, getSortType()));
	}

	public int getGroupDate(){
		return this.group;
	}
	
	@Override
    public int hashCode(){
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + group;
        return result;
        
    }
	
	/**
	 * Same checks as equals, but without the group, so year and month keys on the same column
	 * match here.
	 */
	public boolean equalsWithOutGroup(Object obj){
		if(this == obj){
			return true;
		}
		if(!super.equals(obj)){
			return false;
		}
		if(this.getClass() != obj.getClass()){
			return false;
		}
		return true;
	}
	
	@Override
    public boolean equals(Object obj){
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateColumnKey other = (DateColumnKey) obj;
        if (group != other.group)
            return false;
        return true;
    }

	
	public DateKey getDateValueFromString(String value){
		DateKey key = new DateKey();
		switch(group){
		// Full date: "2014年3月5日" sets slot 0 to 2014, slot 2 to 2 (the month minus one) and slot 4
		// to 5.
		case 0:
			int index = value.indexOf("年");
			key.set(0, Integer.parseInt(value.substring(0, index)));
			value = value.substring(index + 1);
			index = value.indexOf("月");
			key.set(2, Integer.parseInt(value.substring(0, index)) - 1);
			value = value.substring(index + 1);
			index = value.indexOf("日");
			key.set(4, Integer.parseInt(value.substring(0, index)));
			break;
		case 1:
			index = value.indexOf("年");
			key.set(0, Integer.parseInt(value.substring(0, index)));
			break;
		case 2:
			// Takes the digits between "第" and "季度", so "第3季度" sets slot 1 to 3.
			index = value.indexOf("季度");
			int start = value.indexOf("第");
			key.set(1, Integer.parseInt(value.substring(start + 1, index)));
			break;
		case 3:
			index = value.indexOf("月份");
			// "3月份" sets slot 2 to 2, zero-based like the full-date case.
			key.set(2, Integer.parseInt(value.substring(0, index)) - 1);
			break;
		case 4:
			// Skips the two characters of "星期". If CubeUtils returns -1 for the rest, slot 3 is
			// left unset.
			index = value.indexOf("星期") + 2;
			int week = CubeUtils.getWeekValue(value.substring(index,value.length()));
			if(week != -1){
				key.set(3, week);
			}
			break;
		// Any other group returns an empty DateKey.
		default:
		}
		return key;		
	}
	
	@Override
    public boolean isFilterByNoneValue(){
	    return true;
    }
	
	@Override
    public boolean isLargeGroup(){
	    return false;
    }
}
