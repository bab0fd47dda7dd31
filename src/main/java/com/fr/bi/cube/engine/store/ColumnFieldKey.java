/*
 * Identifies one field of a table together with the chain of table relations used to reach it, and
 * is meant to be used as a key in an instance map. The table part comes from BITableKey, and the
 * field name and relations are added on top. Both are part of the hash and of equality. The field
 * name is compared without regard to case, and the relations are compared element by element.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIAbstractFieldDefine;

import java.util.Arrays;

/**
 * 字段key，用于实例map的实例识别。
 */
public class ColumnFieldKey extends BITableKey {
	private static final long serialVersionUID = -5528095134244401896L;

	/**
	 * Stored as given, not copied, so later changes to the array will show through this key.
	 */
	private BITableRelation[] relations;

	private String field_name;

	public BITableRelation[] getRelations(){
		return this.relations;
	}

	public ColumnFieldKey(
			BIAbstractFieldDefine define,
			BITableRelation[] relations) {
		super(define);
		this.relations = relations;
		// With a null definition the field name stays null, and the parent gets empty table names.
		if(define != null) {
			this.field_name = define.getFieldName();
		}
	}

	public String getFieldName(){
		return field_name;
	}

	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result =
				prime * result
						+ ((field_name == null) ? 0 : field_name.toUpperCase().hashCode());
		// The hash uses CubeUtils over the relations array, while equals uses Arrays.equals over
		// the same array.
		result = prime * result + CubeUtils.hashCode(this.relations);
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ColumnFieldKey other = (ColumnFieldKey) obj;
		if (field_name == null) {
			if (other.field_name != null)
				return false;
		} else if (other.field_name == null || !field_name.toUpperCase().equals(other.field_name.toUpperCase()))
			return false;

		if (! Arrays.equals(relations, other.relations)) {
			return false;
		}

		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Builds "db.schema.table.field", for example "sales.dbo.orders.amount". The schema part
		// is left out when schemaNullCheck returns null.
		sb.append(super.getDbName()).append(".");
		if (schemaNullCheck(super.getSchema()) != null) {
			sb.append(schemaNullCheck(super.getSchema())).append(".");
		}
		sb.append(super.getTableName()).append(".");
		sb.append(this.field_name);
		return sb.toString();
	}
	
	/**
	 * Matches by hash code alone. It checks this key's own table first, then the primary-key and
	 * foreign-key tables of each non-null relation, and stops at the first match.
	 */
	public boolean containsTable(BITableKey key){
		int keyHash = key.hashCode();
		if(this.createKey().hashCode() == keyHash){
			return true;
		}
		int rl = this.relations.length;
		for(int i = 0; i < rl; i++){
			if(this.relations[i] != null){
				if(this.relations[i].getPrimaryKey().createKey().hashCode() == keyHash){
					return true;
				}
				if(this.relations[i].getForeignKey().createKey().hashCode() == keyHash){
					return true;
				}
			}
		}
		return false;
	}
}
