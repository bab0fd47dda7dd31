// Stands in for the reporting platform's comparison helpers: null-safe equality (arrays element by
// element) and null-safe ordering of comparable values.
package com.fr.general;

import java.util.Arrays;

public class ComparatorUtils {

    public static boolean equals(Object a, Object b) {
        if (a instanceof Object[] && b instanceof Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null comes first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
