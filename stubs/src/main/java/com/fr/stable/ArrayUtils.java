// Stands in for the reporting platform's array helpers: new arrays keep the first array's component type.
package com.fr.stable;

import java.lang.reflect.Array;

public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static Object[] add(Object[] array, Object element) {
        Class<?> type = array != null ? array.getClass().getComponentType() : element != null ? element.getClass() : Object.class;
        Object[] result = (Object[]) Array.newInstance(type, array == null ? 1 : array.length + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = element;
        return result;
    }

    public static Object[] addAll(Object[] first, Object[] second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        Object[] result = (Object[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
