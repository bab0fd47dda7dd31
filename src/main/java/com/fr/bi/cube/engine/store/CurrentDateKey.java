/*
 * A column key for a fixed date value that is not backed by a real column. Its column index is -1,
 * and the date is added to the hash and to equality. It reports itself as never large, and the
 * no-argument iterator call returns null.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.data.BIAbstractTableDefine;

import java.util.Iterator;

public class CurrentDateKey extends ColumnKey {
	private static final long serialVersionUID = -7948277540996152290L;
	
	private DateKey date;

	public CurrentDateKey(BIAbstractTableDefine define, DateKey date) {
		// -1 shows that this key points at no real column of the table.
		super(define, -1);
		this.date = date;
	}
	
	public DateKey getDate(){
		return this.date;
	}
	
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        return result;
    }

	
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CurrentDateKey other = (CurrentDateKey) obj;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        return true;
    }
	
	/**
	 * This is an overload that takes no target, and it always returns null. It does not replace
	 * the inherited createValueMapIterator(BITableKey).
	 */
	public Iterator createValueMapIterator(){
		return null;
	}
	
	@Override
    public boolean isLargeGroup(){
	    return false;
    }
}
