/*
 * Identifies a table instance by database name, schema, table name and database link, with no
 * field information. The values are set once in the constructor. The inherited setters are
 * overridden to do nothing, so the key cannot be changed after it is built. The hash code treats
 * the database, table and link names without regard to case.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BITableDefine;

import java.io.Serializable;

/**
 * 一个表的用于表实例识别所用的key。不包含字段信息
 */
public class BITableKey extends BIAbstractTableDefine implements Serializable
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7840457178006364578L;
	/**
	 * Shared key built from a null definition, which gives an empty database and table name and a
	 * null schema and link.
	 */
	public static final BITableKey NULLBITABLE = new BITableKey(null);
	
	public BITableKey(
			String dbName,
			String schema,
			String tableName,
			String dbLink){
		// Calls the parent setters directly through super, because this class's own setters are
		// overridden to do nothing.
		super.setDbName(dbName);
		super.setSchema(schema);
		super.setTableName(tableName);
		super.setDBLink(dbLink);
	}
	
	public BITableKey(BITableDefine define){
		// A null definition turns into empty database and table names and a null schema and link,
		// rather than failing.
		this(define == null ? "" : define.getDbName(), 
			 define == null ? null : define.getSchema(),
			 define == null ? "" : define.getTableName(),
			 define == null ? null : define.getDBLink());
	}

	/**
	 * This setter and the three after it do nothing on purpose. Once the constructor has run, a
	 * key's identity cannot be changed through the setter methods.
	 */
	@Override
	public void setDbName(String dbName) {

	}

	@Override
	public void setSchema(String schema) {

	}

	@Override
	public void setTableName(String tableName) {

	}

	@Override
	public void setDBLink(String dbLink) {

	}
	
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Upper-cases the name before hashing, so "Sales" and "SALES" give the same hash.
        result =
                prime * result + ((getDbName() == null) ? 0 : getDbName().toUpperCase().hashCode());
        String schema = schemaNullCheck(getSchema());
        result =
                prime * result
                        + ((schema == null) ? 0 : schema.hashCode());
        result =
                prime * result
                        + ((getTableName() == null) ? 0 : getTableName().toUpperCase().hashCode());
        // A null link adds nothing to the hash. It does not multiply in a zero, so the hash
        // matches the result of the first three parts alone.
        if(getDBLink() != null){
            result =
                prime * result
                        + getDBLink().toUpperCase().hashCode();
        }
        return result;
    }
	
	
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class check, so a subclass key never equals a plain table key, even with the
        // same names.
        if (getClass() != obj.getClass())
            return false;
        BITableKey other = (BITableKey) obj;
        return super.equals(other);
    }

	
	public Object clone(){
		return super.clone();
	}
}
