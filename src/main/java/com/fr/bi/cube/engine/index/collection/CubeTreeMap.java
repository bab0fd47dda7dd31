/*
 * TreeMap with a batch lookup that returns values in input key order, with null for missing keys.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class CubeTreeMap extends TreeMap implements CubeCollectionGetter{

	private static final long serialVersionUID = -785392454795497925L;

	/**
	 * Lookups go through this comparator, so keys it ranks as equal share one entry, and it must
	 * accept every key passed to get.
	 */
	public CubeTreeMap(Comparator c) {
		super(c);
	}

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
