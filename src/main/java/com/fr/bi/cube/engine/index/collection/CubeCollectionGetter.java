/*
 * Maps that resolve a whole array of keys to values in one call.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.Map;
import java.util.Set;

public interface CubeCollectionGetter<K,V> {
	
	public V[] get(K[] key);
	
	public Set<Map.Entry<K,V>> entrySet();
	
	public int size();
	
	public K[] createKey(int length);
	
}
