/*
 * Writes a double column through the sorting writer, which keeps each distinct non-null value once
 * in ascending order, then reads the values back by position and looks them up. A second check
 * takes the union of two double arrays, one of which holds NaN.
 */
package com.fr.bi.cube.engine.index;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class SortedValuesTest {

    @TempDir
    File dir;

    @Test
    void numbersAreWrittenSortedAndDistinctAcrossParts() {
        File file = new File(dir, "group_n.fcube");
        // 2^20 + 3 rows, so the writer works in two parts and values found in both must merge.
        int rows = (1 << 20) + 3;
        SortNIOWriteDoubleList writer = new SortNIOWriteDoubleList(file, rows);
        for (int row = 0; row < rows; row++) {
            // 7.5 and -1 occur in both parts of 2^20 rows; NaN (null) is dropped
            double v = row % 3 == 0 ? 7.5 : (row % 3 == 1 ? -1 : Double.NaN);
            writer.add(row, row == 5 ? 2.25 : v);
        }
        // Row 5 (5 % 3 == 2) would be NaN but holds 2.25, so the distinct values are -1, 2.25 and
        // 7.5.
        assertEquals(3, writer.saveAndCreateMergeValue());

        SortNIOReadDoubleList list = new SortNIOReadDoubleList(file, 3);
        assertEquals(-1, list.get(0), 0);
        assertEquals(2.25, list.get(1), 0);
        assertEquals(7.5, list.get(2), 0);
        // Each lookup gives the value's sorted position, or -1 when the value is absent.
        assertArrayEquals(new int[]{2, -1, 0, 1, -1}, list.indexOf(new Double[]{7.5, 3.0, -1.0, 2.25, -5.0}));
        list.clear();
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    void unionOfNumbersWithANullEnds() {
        // The timeout fails the call after five seconds instead of letting it hang the run.
        double[] union = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> DoubleList.unionArray(new double[]{Double.NaN, 1}, new double[]{3, 2, 1}));
        assertArrayEquals(new double[]{1, 2, 3, Double.NaN}, union, 0);
    }
}
