/*
 * Exposes one shared Comparator constant whose compare forwards both arguments to
 * ComparatorUtils.compare; the comparator class is Serializable so it can be serialized along with
 * whatever holds it.
 */
package com.fr.bi.cube.engine.io;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Holds a serializable comparator that delegates to ComparatorUtils.
 */
public class DateMappedList{
    public static final Comparator cc=new CC();
    private static class CC implements Comparator,Serializable{
		private static final long serialVersionUID = -2049844145598456538L;

		@Override
		public int compare(Object o1, Object o2) {
            return ComparatorUtils.compare(o1,o2);
        }
    }

}
