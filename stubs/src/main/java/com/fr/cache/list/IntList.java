// Stands in for the reporting platform: a growable list of ints.
package com.fr.cache.list;

import java.util.Arrays;

public class IntList {
    private int[] data;
    private int size;

    public IntList() {
        this(8);
    }

    public IntList(int capacity) {
        data = new int[Math.max(1, capacity)];
    }

    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }
}
