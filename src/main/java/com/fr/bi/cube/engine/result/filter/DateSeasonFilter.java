/*
 * Keeps date keys whose season is in the inherited integer set, and maps those integers to
 * season-only DateKeys for the user right filter; it uses group 2.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DateSeasonFilter extends DateFilter {
    public static final int group = 2;

    public boolean contains(Object object) {
        if (!(object instanceof DateKey)) {
            return false;
        }
        DateKey v = (DateKey) object;
        // A null set lets every DateKey through.
        if(set != null && v.notInSeasons(set)){
            return false;
        }
        return true;
    }

    protected int getGroup() {
        return group;
    }

    /**
     * Requires a non-null set of Integers; any other element type fails the cast.
     */
    public Set getDateKeyFilterSet() {
        Set newSet = new HashSet();
        Iterator it = set.iterator();
        while (it.hasNext()){
            DateKey dateKey = new DateKey();
            // field 1 of the date key holds the season
            dateKey.set(1,(Integer) it.next());
            newSet.add(dateKey);
        }
        return newSet;
    }
}
