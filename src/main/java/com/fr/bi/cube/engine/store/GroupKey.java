/*
 * Identifies a computed group by its target table and an ordered array of column keys, so that
 * groups can be stored in and looked up from a map.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.io.CubeUtils;

import java.util.Arrays;

/**
 * 用于分组实例行标。
 */
public class GroupKey {
	private ColumnKey[] key;
	
	private BITableKey targetTableKey;
	
	public GroupKey(BITableKey targetTableKey, ColumnKey[] key){
		this.targetTableKey = targetTableKey;
		this.key = key;
	}
	
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends on the order of the keys, like the Arrays.equals in equals, so [a,b]
        // and [b,a] are different groups.
        result = prime * result + CubeUtils.hashCode(key);
        result = prime * result + ((targetTableKey == null) ? 0 : targetTableKey.hashCode());
        return result;
    }


	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupKey other = (GroupKey) obj;

		if (!Arrays.equals(key,other.key)){
			return false;
		}
		if (targetTableKey == null) {
			if (other.targetTableKey != null)
				return false;
		} else if (!targetTableKey.equals(other.targetTableKey))
			return false;
		return true;
	}
	
	/**
	 * True only when the target table and the array are both set and no element is null. An empty
	 * array passes.
	 */
	public boolean checkKey(){
		if(targetTableKey == null){
			return false;
		}
		if(this.key == null){
			return false;
		}
		int l = this.key.length;
		for(int i=0;i<l;i++){
			if(key[i] == null){
				return false;
			}
		}
		return true;
	}
}
