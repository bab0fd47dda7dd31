/*
 * Gives the same batch lookup as the hash-based map but on LinkedHashMap, so entrySet walks in
 * insertion order; slot i of get(Object[]) holds the value for key i, or null.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CubeLinkedHashMap extends LinkedHashMap implements CubeCollectionGetter{

	private static final long serialVersionUID = 3909440186382050281L;

	@Override
	public Object[] get(Object[] key) {
		List list = new ArrayList();
		for (int i = 0; i < key.length; i++) {
			list.add(get(key[i]));
		}
		return list.toArray(new Object[list.size()]);
	}

	@Override
	public Object[] createKey(int length) {
		return new Object[length];
	}

}
