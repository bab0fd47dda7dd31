/*
 * Round-trips cube column files on disk: dates with their year groups, null rows and range,
 * strings with multi-byte text, sorted distinct strings with lookups, per-group row sets, a list
 * of objects, and a five-byte file. Each writer is saved or cleared before a reader opens the same
 * path, and each reader is cleared at the end. Dates are also written on both sides of the first
 * long page's edge, so the second page gets read as well.
 */
package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.SortNIOWriteStringList;
import com.fr.bi.cube.engine.io.read.ByteReadMappedArrayList;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOConstant;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CubeColumnFileTest {

    @TempDir
    File dir;

    /**
     * Calendar months are 0-based, hence the Calendar constants below.
     */
    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    @Test
    void dateColumnReadsBackAcrossPageBoundaryWithItsRange() {
        String path = dir.getAbsolutePath();
        // The last row of the first page; the row after it starts the second page.
        long lastOfPage = (1L << NIOConstant.LONG.PAGE_STEP) - 1;
        DateWriteMappedList writer = new DateWriteMappedList(path, "d");
        writer.add(0, date(2013, Calendar.MARCH, 1));
        writer.add(1, null);
        writer.add(2, date(2014, Calendar.JANUARY, 9));
        writer.add(3, date(2013, Calendar.MAY, 2));
        writer.add(lastOfPage, date(2012, Calendar.JULY, 4));
        writer.add(lastOfPage + 1, date(2015, Calendar.JUNE, 6));
        writer.save();
        writer.clear();

        // Over lastOfPage + 2 rows the reader sees all six dates, so its range runs from
        // 2012-07-04 to 2015-06-06.
        DateReadMappedList big = new DateReadMappedList(path, "d", lastOfPage + 2);
        assertEquals(date(2012, Calendar.JULY, 4), big.get(lastOfPage));
        assertEquals(date(2015, Calendar.JUNE, 6), big.get(lastOfPage + 1));
        assertEquals(date(2015, Calendar.JUNE, 6).getTime(), big.getMaxDatelong());
        assertEquals(date(2012, Calendar.JULY, 4).getTime(), big.getMinDatelong());
        big.clear();

        // Over the first four rows only, the 2012 and 2015 dates fall outside, so the year map
        // holds 2013 (rows 0 and 3) and 2014 (row 2), and row 1 is the only null.
        DateReadMappedList list = new DateReadMappedList(path, "d", 4);
        assertNull(list.get(1));
        TreeMap years = list.getYearMap();
        assertEquals(2, years.size());
        assertEquals(2, ((GroupValueIndex) years.get(2013)).get1PositionCount());
        assertEquals(true, ((GroupValueIndex) years.get(2014)).isOneAt(2));
        assertEquals(1, list.getNullDate().get1PositionCount());
        list.clear();
    }

    @Test
    void stringColumnAndSortedStringsReadBack() {
        File column = new File(dir, "primary_s.fcube");
        StringWriteMappedList writer = new StringWriteMappedList(column, 3);
        // Multi-byte text, a null and a six-character value must all read back unchanged.
        String[] values = {"北京", null, "abcdef", "上海"};
        for (int i = 0; i < values.length; i++) {
            writer.add(i, values[i]);
        }
        writer.clear();
        StringReadMappedList reader = new StringReadMappedList(column, 3);
        // Reading in reverse order checks that each value is found by its row and not by the order
        // of writing.
        for (int i = values.length - 1; i >= 0; i--) {
            assertEquals(values[i], reader.get(i));
        }
        reader.clear();

        File group = new File(dir, "group_s.fcube");
        SortNIOWriteStringList sorted = new SortNIOWriteStringList(group, 6, 3);
        String[] rows = {"上海", "b", "北京", "b", "a", "上海"};
        for (int i = 0; i < rows.length; i++) {
            sorted.add(i, rows[i]);
        }
        // The six rows hold four distinct values: a, b and the two multi-byte strings.
        assertEquals(4, sorted.saveAndCreateMergeValue());
        String[] files = dir.list();
        Arrays.sort(files);
        // Only the two column files remain, so the sorting writer leaves no part files behind.
        assertArrayEquals(new String[]{"group_s.fcube", "primary_s.fcube"}, files);
        SortNIOReadStringList list = new SortNIOReadStringList(group, 4, 3);
        assertEquals("a", list.get(0));
        assertEquals("上海", list.get(3));
        // The sorted order puts a and b first, then 北京 at 2 and 上海 at 3; absent values give -1.
        assertArrayEquals(new int[]{2, -1, 1, 3, -1}, list.indexOf(new String[]{"北京", "c", "b", "上海", "广州"}));
        list.clear();
    }

    @Test
    void rowSetsOfAColumnReadBackByGroup() {
        String base = new File(dir, "index_0").getAbsolutePath();
        // A large set with rows 1 and 69 of 70, a null group, and an id set with row 5.
        GroupValueIndex[] groups = {LargeGroupValueIndex.createLargeGroupValueIndex(70, new int[]{1, 69}), null,
                new IDGroupValueIndex(new int[]{5}, 70)};
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(base);
        for (int i = 0; i < groups.length; i++) {
            writer.add(i, groups[i]);
        }
        writer.save();
        writer.clear();
        GroupValueIndexArrayReader reader = new GroupValueIndexArrayReader(base, groups.length);
        // Groups are read out of order; the null group reads back as null, and the others equal
        // what was written.
        assertEquals(groups[2], reader.get(2));
        assertNull(reader.get(1));
        assertEquals(groups[0], reader.get(0));
        reader.clear();
    }

    @Test
    void weekOfSeasonObjectListAndShortFile() throws Exception {
        // Day 7 is still in week 1 and day 8 starts week 2.
        assertEquals(1, DateReadMappedList.getWeekOfSeason(1, 7));
        assertEquals(2, DateReadMappedList.getWeekOfSeason(1, 8));

        ObjectMappedList objects = new ObjectMappedList(new File(dir, "objects"), 64);
        char[] big = new char[300];
        Arrays.fill(big, 'x');
        objects.add("a");
        // A 300-character string, stored after a short one, reads back whole by its index.
        objects.add(new String(big));
        assertEquals(new String(big), objects.get(1));
        objects.clear();

        File shortFile = new File(dir, "short");
        // A file of only five bytes; index 3 holds the value 4.
        Files.write(shortFile.toPath(), new byte[]{1, 2, 3, 4, 5});
        ByteReadMappedArrayList bytes = new ByteReadMappedArrayList(shortFile);
        assertEquals(4, bytes.get(3).byteValue());
        bytes.clear();
    }
}
