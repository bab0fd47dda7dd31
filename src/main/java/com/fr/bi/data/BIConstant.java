/*
 * Holds the shared comparators used to sort values and the byte form that stands for a null string
 * in the cube index. Each descending comparator is Collections.reverseOrder of its ascending one,
 * so nulls that sort first ascending sort last descending.
 */
package com.fr.bi.data;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * BI常量
 */
public class BIConstant {

    /**
     * 排序用的比较器，空值排在最前
     */
    public static class COMPARATOR {

        public static class COMPARABLE {
            public static final Comparator ASC = new Comparator() {
                public int compare(Object o1, Object o2) {
                    // A null sorts before any value: (null, x) gives -1, (x, null) gives 1 and two
                    // nulls give 0. Any other pair must be Comparable with each other, or the cast
                    // or compareTo throws.
                    if (o1 == null || o2 == null) {
                        return o1 == null ? (o2 == null ? 0 : -1) : 1;
                    }
                    return ((Comparable) o1).compareTo(o2);
                }
            };
            public static final Comparator DESC = Collections.reverseOrder(ASC);
        }

        public static class STRING {
            /**
             * 中文按拼音排序；比较器认为相同的不同字符串再按字符排，保证顺序唯一
             */
            public static final Comparator<String> ASC_STRING_CC = new Comparator<String>() {
                private final Collator collator = Collator.getInstance(Locale.CHINA);

                public int compare(String s1, String s2) {
                    if (s1 == null || s2 == null) {
                        return COMPARABLE.ASC.compare(s1, s2);
                    }
                    // When the Chinese collator rates two different strings as equal, the
                    // char-by-char compareTo breaks the tie, so only identical strings return 0.
                    int c = collator.compare(s1, s2);
                    return c != 0 ? c : s1.compareTo(s2);
                }
            };
            public static final Comparator<String> DESC_STRING_CC = Collections.reverseOrder(ASC_STRING_CC);
        }
    }

    /**
     * NULLSTRING is the one-byte array written to a string column in place of a null value.
     */
    public static class CUBEINDEX {
        /**
         * 字符串列中空值的存储形式
         */
        public static final byte[] NULLSTRING = new byte[]{-1};
    }
}
