/*
 * A process-wide store of computed groups, keyed by target table and column keys. Callers add,
 * test and fetch groups with fresh GroupKey objects, so a lookup matches by GroupKey equality.
 * release empties the store, calls release on each group first, and then asks for garbage
 * collection.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.sssecret.Group;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupManager {

    private static GroupManager instance;

    /**
     * The instance comes from the holder class, which builds it on first access to that class.
     */
    public static GroupManager getGroupManager() {

        if (instance == null) {
            instance = GROUPHOLDER.manager;
        }

        return instance;

    }

    private GroupManager() {

    }
    
    /**
     * Maps each GroupKey to its Group.
     */
    private volatile Map groups = new ConcurrentHashMap();
    
	//重新计算groups
    public void reCalculateGroups() {
    	// Recalculation here only drops every cached group, so the groups are built again when
    	// next requested.
    	GroupManager.getGroupManager().release();
	}
    
    public synchronized void addGroup(BITableKey tableKey, ColumnKey[] keys, Group group){
    	GroupKey key = new GroupKey(tableKey,keys);
    	groups.put(key, group);
    }
    
    public synchronized boolean contains(BITableKey tableKey, ColumnKey[] keys){
    	return groups.containsKey(new GroupKey(tableKey, keys));
    }
    
	public synchronized Group getGroup(BITableKey tableKey, ColumnKey[] keys) {
		return (Group) groups.get(new GroupKey(tableKey, keys));
	}

    public void release(){
    	// Calls release on each group before removing it, so a group's resources are freed before
    	// the reference is dropped.
    	synchronized (groups) {
			Iterator it = groups.entrySet().iterator();
			Group group;
			while (it.hasNext()) {
				group = (Group) ((Map.Entry) it.next()).getValue();
				group.release();
				it.remove();
			}
		}
    	System.gc();
    }

    private static class GROUPHOLDER {
        private static GroupManager manager = new GroupManager();
    }
}
