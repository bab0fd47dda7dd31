/*
 * A column key for number fields with an optional number group that buckets values. A real group,
 * meaning one that is neither null nor a null group, builds its own grouped map from the table
 * index. Otherwise the plain column map from ColumnKey is used. The group is part of the hash and
 * of equality.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Iterator;

/**
 * 数字排序对象
 */
public class NumberColumnKey extends BIFieldColumnKey {
	private static final long serialVersionUID = 3390820525586731145L;
	
	protected NumberGroup group;
	
	/**
	 * Returns null when there is no real group.
	 */
	public NumberGroup.GroupInfo getGroupInfo(String id) {
		if(group != null && !group.isNullGroup()) {
			return group.getGroupInfo(id);
		}
		return null;
	}
	
	public NumberColumnKey(ColumnKey key,
			int sortType, NumberGroup group) {
		super(key, sortType);
		this.group = group;
	}
	
	@Override
	public Iterator createValueMapIterator(BITableKey targetTable) {
		// Only a real number group builds a map; otherwise the inherited column map is used.
		if(this.group != null && !this.group.isNullGroup()){
			BITableIndex index = CubeIndexLoader.getInstance().getTableIndex(this);
			// Passes the relation path for the target, this column's index, the table index and
			// the sort type to the group to build its bucketed map.
			return group.createGroupedMap(this.getRelationList(targetTable), this.getColumnIndex() , index, getSortType()).entrySet().iterator();
		}
		return super.createValueMapIterator(targetTable);
	}

	public NumberGroup getGroup() {
		return group;
	}
	
	public void setGroup(NumberGroup group){
		this.group = group;
	}

	@Override
    public int hashCode(){
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((group == null) ? 0 : group.hashCode());
        return result;
    }


	@Override
    public boolean equals(Object obj){
        if (this == obj){
            return true;
        }
        if (!super.equals(obj)){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }
        NumberColumnKey other = (NumberColumnKey) obj;
        if (group == null) {
            if (other.group != null){
                return false;
            }
        } else if (!group.equals(other.group)){
            return false;
        }
        return true;
    }
	
	@Override
    public boolean isLargeGroup(){
	    // Only an ungrouped column is checked against 20000 entries. A real group always returns
	    // false.
	    if(this.group == null || this.group.isNullGroup()){
	    	CubeCollectionGetter map = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup((ColumnKey)this.clone(), this.createKey());
	    	if(map.size()>20000){
	    		return true;
	    	}
	    }
	    return false;
    }
}
