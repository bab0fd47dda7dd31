/*
 * Checks that three forms of row set agree on rows, counts, AND, OR, NOT, equality and both kinds
 * of traversal. The three are built from a word array, from a row list and by the large factory.
 * forms builds the same rows in all three, and the nested loops cross them so that every pair of
 * forms is combined. Row 199 of a 200-row set, the word edge at 63/64, and a 128-row set with no
 * spare bits test the row-count boundary.
 */
package com.fr.bi.cube.engine.index;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GroupValueIndexTest {

    /**
     * 200 rows fill four 64-bit words and leave 56 unused bits in the last word, which NOT and the
     * counts must ignore.
     */
    private static final int ROWS = 200;
    /**
     * Rows 63 and 64 sit on either side of the first word edge, and 199 is the last row.
     */
    private static final int[] A = {199, 0, 63, 64, 130};
    private static final int[] B = {63, 64, 65, 199};

    /**
     * Row r goes into word r >> 6 at bit r & 63, counted from the most significant end; row 130,
     * for example, sets the third-highest bit of word 2.
     */
    private static SmallGroupValueIndex small(long rowCount, int... rows) {
        // (rowCount + 63) >> 6 rounds up: 200 rows need 4 words and 128 need exactly 2.
        long[] words = new long[(int) ((rowCount + 63) >> 6)];
        for (int row : rows) {
            words[row >> 6] |= Long.MIN_VALUE >>> (row & 63);
        }
        SmallGroupValueIndex index = new SmallGroupValueIndex(words.length, rowCount);
        for (int i = 0; i < words.length; i++) {
            index.addValueByIndex(i, words[i]);
        }
        return index;
    }

    /**
     * the same rows in the three forms
     */
    private static GroupValueIndex[] forms(int... rows) {
        return new GroupValueIndex[]{small(ROWS, rows), new IDGroupValueIndex(rows, ROWS),
                LargeGroupValueIndex.createLargeGroupValueIndex(ROWS, rows)};
    }

    private static List<Integer> rows(GroupValueIndex index) {
        final List<Integer> rows = new ArrayList<Integer>();
        index.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                rows.add(row);
            }
        });
        return rows;
    }

    private static List<Integer> batchedRows(GroupValueIndex index) {
        final List<Integer> rows = new ArrayList<Integer>();
        index.Traversal(new TraversalAction() {
            public void actionPerformed(int[] batch) {
                for (int row : batch) {
                    rows.add(row);
                }
            }
        });
        return rows;
    }

    @Test
    void operationsAgreeAcrossForms() {
        // Expected results in ascending order: A and B share 63, 64 and 199, and the union adds 0,
        // 65 and 130.
        List<Integer> and = Arrays.asList(63, 64, 199);
        List<Integer> or = Arrays.asList(0, 63, 64, 65, 130, 199);
        for (GroupValueIndex a : forms(A)) {
            assertEquals(5, a.get1PositionCount());
            assertTrue(a.isOneAt(130));
            assertFalse(a.isOneAt(131));
            List<Integer> notA = rows(a.NOT());
            // 200 - 5 = 195, so NOT may flip only the 200 real rows and must leave the padding
            // bits of the last word alone.
            assertEquals(ROWS - A.length, notA.size(), a.getClass().getSimpleName());
            assertEquals(ROWS - A.length, a.NOT().get1PositionCount(), a.getClass().getSimpleName());
            assertFalse(notA.contains(130));
            assertTrue(notA.contains(198));
            for (GroupValueIndex b : forms(B)) {
                String pair = a.getClass().getSimpleName() + " " + b.getClass().getSimpleName();
                GroupValueIndex andResult = a.AND(b);
                GroupValueIndex orResult = a.OR(b);
                assertEquals(and, rows(andResult), pair);
                assertEquals(or, batchedRows(orResult), pair);
                assertEquals(3, andResult.get1PositionCount(), pair);
                assertEquals(ROWS, orResult.getRowCount(), pair);
                // A and B share rows, so hasSameValue holds; A has no row in common with rows 1
                // and 2.
                assertTrue(a.hasSameValue(b), pair);
                assertFalse(a.hasSameValue(forms(1, 2)[0]), pair);
                assertTrue(forms(63, 64, 199)[0].equals(andResult), pair);
            }
        }
    }

    @Test
    void emptyAndAllRowsAtTheRowCountBoundary() {
        GroupValueIndex all = LargeGroupValueIndex.createAllShowIndex(ROWS);
        GroupValueIndex none = LargeGroupValueIndex.createAllEmptyIndex(ROWS);
        assertEquals(ROWS, all.get1PositionCount());
        assertEquals(ROWS, batchedRows(all).size());
        // The 200th row visited is row 199, so the all-rows index covers exactly the row count.
        assertEquals(ROWS - 1, rows(all).get(ROWS - 1).intValue());
        assertTrue(none.isAllEmpty());
        assertEquals(ROWS, rows(none.NOT()).size());
        for (GroupValueIndex a : forms(A)) {
            assertEquals(Arrays.asList(0, 63, 64, 130, 199), rows(a.AND(all)));
            assertEquals(Arrays.asList(0, 63, 64, 130, 199), rows(all.AND(a)));
            assertTrue(a.AND(none).isAllEmpty());
            assertEquals(ROWS, a.OR(all).get1PositionCount());
        }
        // every bit of 128 rows set: the all-rows result keeps the row count
        SmallGroupValueIndex low = small(128), high = small(128);
        // -1L sets all 64 bits of a word, so low holds rows 0 to 63 and high holds rows 64 to 127.
        low.addValueByIndex(0, -1L);
        high.addValueByIndex(1, -1L);
        // Together they cover all 128 rows with no padding, and both the instance OR and the
        // static OR must keep the row count at 128.
        assertEquals(128, low.OR(high).getRowCount());
        assertEquals(128, SmallGroupValueIndex.ORSmallGroupValueIndexs(new SmallGroupValueIndex[]{low, high}).getRowCount());
        assertEquals(128, low.OR(high).get1PositionCount());
    }

    @Test
    void countFollowsRowsAddedInPlace() {
        SmallGroupValueIndex a = small(ROWS, A);
        assertEquals(5, a.get1PositionCount());
        a.ORINDEX(small(ROWS, B));
        assertEquals(6, a.get1PositionCount());
        // Word 2 covers rows 128 to 191 and A already has row 130 there, so the count goes from 6
        // to 6 + 64 - 1 = 69.
        a.addValueByIndex(2, -1L);
        assertEquals(69, a.get1PositionCount());
    }

    @Test
    void brokenTraversalStopsWhenTheActionReturnsTrue() {
        for (GroupValueIndex a : forms(0, 63, 64, 130)) {
            final List<Integer> seen = new ArrayList<Integer>();
            // Returning true on the second row must stop the walk, so only 0 and 63 of the four
            // rows are seen.
            a.BrokenableTraversal(new BrokenTraversalAction() {
                public boolean actionPerformed(int row) {
                    seen.add(row);
                    return seen.size() == 2;
                }
            });
            assertEquals(Arrays.asList(0, 63), seen, a.getClass().getSimpleName());
        }
    }
}
