/*
 * Identifies one column of a table by its column index and an optional relation path to a target
 * table. It adds lookups into the cube index for the column's grouped values. The relation list is
 * filled lazily on the first call to getRelationList that has a target, unless setRelationList has
 * been called before. Both the index and the relation list are part of the hash and of equality.
 * Subclasses change the comparator and how the value map is built.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BIConstant;
import com.fr.general.ComparatorUtils;

import java.util.Comparator;
import java.util.Iterator;

/**
 * 一个字段的用于字段实例识别所用的key。
 */
public abstract class ColumnKey extends BITableKey{
	private static final long serialVersionUID = -8380008114442768896L;

	/**
	 * Position of the column in the table; CurrentDateKey passes -1 here.
	 */
	private int columnIndex;
	
	private BITableRelation[] relationList;
	
	/**
	 * Private: outside code builds keys from a table definition or by copying another key.
	 */
	private ColumnKey(
			String dbName,
			String schema,
			String tableName,
			String dbLink,
			int columnIndex){
		super(dbName, schema, tableName, dbLink);
		this.columnIndex = columnIndex;
	}
	
	public ColumnKey(
			BIAbstractTableDefine define,
			int colIndex){
		this(define.getDbName(),
			 define.getSchema(),
			 define.getTableName(),
			 define.getDBLink(),
			 colIndex);
	}
	
	public ColumnKey(ColumnKey key) {
		super(key);
		if(key != null) {
			this.columnIndex = key.columnIndex;
			// Shares the same relation array with the source key rather than copying it; clone
			// makes a deep copy instead.
			this.relationList = key.relationList;
		}
	}
	
	public int getColumnIndex() {
		return this.columnIndex;
	}
	
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + this.columnIndex;
        // The relation list is part of the hash. Filling it through getRelationList or
        // setRelationList therefore changes this key's hash code.
        result = prime * result + CubeUtils.hashCode(this.relationList);
        return result;
    }
    
	public BITableRelation[] getRelationList(BITableKey targetTable){
		// Only computes when no list is cached and a target is given. After that, the cached list
		// is returned whatever target is passed.
		if(this.relationList == null && targetTable != null){
			BITableRelation[][] list = CubeUtils.createNewRelationList(this, targetTable);
			if(list!=null && list.length > 0){
				// When CubeUtils finds several paths, the first one is kept and the full set is
				// printed.
				this.relationList = list[0];
				if(list.length > 1){
					System.out.println("存在多路径未设置情况，默认使用第一路径：" + toString(list));
				}
			}
		}
		return relationList;
	}
	
	public String toString(BITableRelation[][] tableRelation) {
		StringBuffer sb = new StringBuffer();
		// Two paths [a,b] and [c] print as "a->b;c;": arrows inside a path, and a semicolon after
		// each path.
		for (int i = 0; i < tableRelation.length; i++) {
			BITableRelation[] ts = tableRelation[i];
			for (int j = 0; j < ts.length; j++) {
				sb.append(ts[j].toString());
				if (j != ts.length - 1) {
					sb.append("->");
				}
			}
			sb.append(";");
		}
		return sb.toString();
	}

	public void setRelationList(BITableRelation[] relationList){
		this.relationList = relationList;
	}


	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ColumnKey other = (ColumnKey) obj;

		if (columnIndex != other.columnIndex)
			return false;
		if(!ComparatorUtils.equals(this.relationList, other.relationList)){
			return false;
		}
		return true;
	}
	
	public boolean fieldEquals(Object obj) {
		// Compares only the table and the column index, and ignores the relation list that equals
		// also checks.
		return obj instanceof ColumnKey ? super.tableEquals(obj) && columnIndex == ((ColumnKey)obj).columnIndex : false;
	}
	
	public Iterator createValueMapIterator(BITableKey targetTable){
		CubeCollectionGetter columnatedGroup = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this, targetTable);
	    // Returns null when the cube index has no group for this column and target.
	    return columnatedGroup == null ? null : columnatedGroup.entrySet().iterator();
	}
	
	public CubeCollectionGetter createValueMap(BITableKey targetTable){
		return (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this, targetTable);
	}
	
	public boolean isFilterByNoneValue(){
		return false;
	}
	
	public boolean isLargeGroup(){
		// Looks up a clone of this key against its own table as the target. Returns true above
		// 20000 entries.
		return ((CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup((ColumnKey)this.clone(), this.createKey())).size() > 20000;
	}
	
	public Comparator getComparator(){
		return BIConstant.COMPARATOR.COMPARABLE.ASC;
	}
	
	public Object clone(){
		ColumnKey key = (ColumnKey) super.clone();
        key.columnIndex = columnIndex;
        // Deep-copies the relations, so changing the clone's relations does not touch the
        // original.
        if(this.relationList!=null){
        	int len = relationList.length;
        	key.relationList = new BITableRelation[len];
        	for(int i=0; i< len; i++){
        		key.relationList[i] = (BITableRelation)relationList[i].clone();
        	}
        }
        return key;
	}
}
