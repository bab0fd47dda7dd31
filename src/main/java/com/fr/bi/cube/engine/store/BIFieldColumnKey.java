/*
 * Wraps an existing column key with a sort direction, so the same column sorted ascending or
 * descending gives two distinct keys. The sort type feeds into the hash code, equality and the
 * comparator, and it is carried over on clone.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIConstant;

import java.util.Comparator;

/**
 * 记录表的字段唯一标识key
 */
public abstract class BIFieldColumnKey extends ColumnKey implements BISortKey{
	private static final long serialVersionUID = 1279508401230702619L;
	
    /**
     * Zero selects ascending order; any other value selects descending.
     */
    private int sortType = 0;
    
    public void setSortType(int sortType){
    	this.sortType = sortType;
    }
    
    public int getSortType(){
    	return this.sortType;
    }

    @Override
    public Comparator getComparator() {
        // The check is exact: only 0 gives ascending, so 1, -1 or 2 all give the descending
        // comparator.
        return getSortType() == 0 ? BIConstant.COMPARATOR.COMPARABLE.ASC : BIConstant.COMPARATOR.COMPARABLE.DESC;
    }

    /**
	 * @param key 需要进行标识的字段
	 * @param sortType 排序方式
	 */
	public BIFieldColumnKey(ColumnKey key, int sortType){
		// Copies the table names, column index and relation list from the given key through the
		// ColumnKey copy constructor.
		super(key);
		this.setSortType(sortType);
	}

	
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the sort type into the column key's hash, so the same column sorted two ways
        // hashes differently.
        result = prime * result + sortType;
        return result;
    }

	
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        BIFieldColumnKey other = (BIFieldColumnKey) obj;
        if (sortType != other.sortType)
            return false;
        return true;
	}
	
	@Override
    public Object clone() {
		BIFieldColumnKey key = (BIFieldColumnKey)super.clone();
        key.sortType = sortType;
        return key;
    }
}
