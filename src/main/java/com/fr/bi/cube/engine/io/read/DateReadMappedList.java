/*
 * Reads a date column stored as one long per row, as passed to java.util.Date, where
 * Long.MIN_VALUE marks a row with no date. The constructor opens the long reader and loads the
 * column's stored maximum and minimum, and get turns each value back into a Date or null. The
 * year, season, month and day methods each scan every row and give each distinct calendar field
 * value a group number in order of first appearance. They then hand the per-row group numbers to
 * createMap, which turns them into one GroupValueIndex per value inside a TreeMap ordered by
 * DateMappedList.cc.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.DateMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.general.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 读取MemoryMapped形式的时间文件（日期而已）
 */
public class DateReadMappedList implements NIOReader<Date> {
    private LongNIOReader dates;
    private String basePath;
    private String columnName;
    private long rowCount;
    private long maxDate = 0;
    private long minDate = 0;

    /**
     * 构造函数
     */
    public DateReadMappedList(String basePath, String columnName, long rowCount) {
        this.basePath = basePath;
        this.columnName = columnName;
        this.rowCount = rowCount;
        File datesFile = new File(basePath, DateWriteMappedList.createDateGroupPath(columnName, "_date"));
        dates = new LongNIOReader(datesFile);
        loadOtherValue();
    }


    /**
     * 某个月属于哪个季度
     */
    public static int getSeason(int month) {
        // As getSeasonMap calls it, month is a zero-based Calendar.MONTH value, so 0 to 2 give
        // season 1 and 11 gives 4; for example month 4 gives 4 / 3 + 1 = 2.
        return (month / 3 + 1);
    }

    /**
     * 某个天是所在季度的第几星期
     */
    public static int getWeekOfSeason(int startDay, int day) {
        // Example: with startDay 1, days 1 to 7 give week 1 and day 8 gives week 2.
        return ((day - startDay) / 7 + 1);
    }

    /**
     * 此日期是所在季度的第几天
     *
     * @param year  年份
     * @param month 月份
     * @param day   月里第几天
     * @return 天数
     */
    public static int getDayOfSeason(int year, int month, int day) {
        // Adds the lengths of the months before this one in its group of three, found by stepping
        // month down month % 3 times; for example month 5 and day 10 add getMonthMaxDays(year, 4)
        // and getMonthMaxDays(year, 3) to 10, while a month divisible by 3 returns day unchanged.
        int justDayOfSeason = 0;
        int s = (month) % 3;
        for (int i = 0; i < s; i++) {
            month--;
            justDayOfSeason = justDayOfSeason
                    + DateUtils.getMonthMaxDays(year, month);
        }
        return justDayOfSeason + day;
    }

    /**
     * The summary file holds the maximum on its first line and the minimum on its second; with
     * fewer than two lines both stay 0.
     */
    private void loadOtherValue() {
        List<String> list = CubeUtils.readFileByLines(new File(basePath,
                "index_" + columnName + "max_min_value" + ".fcube"));
        if (list.size() > 1) {
            maxDate = Long.parseLong(list.get(0));
            minDate = Long.parseLong(list.get(1));
        }
    }

    public void deleteUselessFiles() {
    }

    /**
     * After clear the reader is null, so get, getDate and the map and null-index methods must not
     * be called again.
     */
    public void clear() {
        if (dates != null) {
            dates.clear();
            dates = null;
        }
        deleteUselessFiles();
    }

    /**
     * date转long
     */
    public long getDate(final long row) {
        // Returns the raw stored value, so a row without a date comes back as Long.MIN_VALUE
        // rather than null.
        return dates.get(row);
    }

    /**
     * 获得年份的map
     */
    public TreeMap getYearMap() {
        // The list gets exactly one entry per row: -1 for no date, otherwise the year's group
        // number; for example years A, B, A and a missing date give the map A to 0, B to 1 and the
        // list 0, 1, 0, -1.
        IntList list = new IntList((int) rowCount);
        LinkedHashMap<Object, Integer> map = new LinkedHashMap<Object, Integer>();
        Integer groupNumberIndex;
        for (int i = 0; i < rowCount; i++) {
            long dateValue = dates.get(i);
            if (dateValue == Long.MIN_VALUE) {
                list.add(-1);
            } else {
                // A fresh Calendar per row, so fields are read in the default time zone and
                // locale.
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(dateValue));
                int year = c.get(Calendar.YEAR);
                Integer year_I = new Integer(year);
                Integer number = map.get(year_I);
                if (number == null) {
                    groupNumberIndex = new Integer(map.size());
                    number = groupNumberIndex;
                    map.put(year_I, groupNumberIndex);
                }
                list.add(number);
            }
        }
        return createMap(map, list);
    }

    private TreeMap createMap(LinkedHashMap<Object, Integer> result,
                              final IntList groupOfRow) {
        // The group count is result.size(), so every group number in groupOfRow indexes gvi; the
        // TreeMap then reorders keys from first-appearance order into the comparator's order.
        GroupValueIndex[] gvi = CubeUtils.createGroupValueIndexBySimpleIndex(result.size(), groupOfRow, rowCount);
        groupOfRow.clear();
        TreeMap treeMap = new TreeMap(DateMappedList.cc);
        for (Map.Entry<Object, Integer> entry : result.entrySet()) {
            GroupValueIndex groupIndex = gvi[entry.getValue()];
            treeMap.put(entry.getKey(), groupIndex);
        }
        return treeMap;
    }

    /**
     * 获得季度的map
     */
    public TreeMap getSeasonMap() {
        IntList list = new IntList((int) rowCount);
        LinkedHashMap<Object, Integer> map = new LinkedHashMap<Object, Integer>();
        Integer groupNumberIndex;
        for (int i = 0; i < rowCount; i++) {
            long dateValue = dates.get(i);
            if (dateValue == Long.MIN_VALUE) {
                list.add(-1);
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(dateValue));
                // Seasons are numbered 1 to 4, so this map has at most four keys.
                int season = getSeason(c.get(Calendar.MONTH));
                Integer season_I = new Integer(season);
                Integer number = map.get(season_I);
                if (number == null) {
                    groupNumberIndex = new Integer(map.size());
                    number = groupNumberIndex;
                    map.put(season_I, groupNumberIndex);
                }
                list.add(number);
            }
        }
        return createMap(map, list);
    }

    /**
     * 获得月份的map
     */
    public TreeMap getMonthMap() {
        IntList list = new IntList((int) rowCount);
        LinkedHashMap<Object, Integer> map = new LinkedHashMap<Object, Integer>();
        Integer groupNumberIndex;
        for (int i = 0; i < rowCount; i++) {
            long dateValue = dates.get(i);
            if (dateValue == Long.MIN_VALUE) {
                list.add(-1);
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(dateValue));
                // Keys are zero-based Calendar.MONTH values, 0 for January through 11 for
                // December.
                int month = c.get(Calendar.MONTH);
                Integer month_I = new Integer(month);
                Integer number = map.get(month_I);
                if (number == null) {
                    groupNumberIndex = new Integer(map.size());
                    number = groupNumberIndex;
                    map.put(month_I, groupNumberIndex);
                }
                list.add(number);
            }
        }
        return createMap(map, list);
    }

    /**
     * 新建一天中的time值
     *
     * @param c    日期
     * @param type 0显示的是day of month ，1是day of week
     */
    private int createDayValue(Calendar c, int type) {
        switch (type) {
            case 0:
                return c.get(Calendar.DAY_OF_MONTH);
            case 1:
                return c.get(Calendar.DAY_OF_WEEK);
            // Any type other than 0 or 1 falls back to day of week.
            default:
                return createDayValue(c, 1);
        }
    }

    /**
     * 获得天数的map
     */
    public TreeMap[] getDayMap() {
        // Slot 0 groups rows by day of month and slot 1 by day of week, so every row is read once
        // per slot.
        TreeMap[] mapArray = new TreeMap[2];
        int length = mapArray.length;
        for (int i = 0; i < length; i++) {
            IntList list = new IntList((int) rowCount);
            LinkedHashMap<Object, Integer> map = new LinkedHashMap<Object, Integer>();
            Integer groupNumberIndex;
            for (int mm = 0; mm < rowCount; mm++) {
                long dateValue = dates.get(mm);
                if (dateValue == Long.MIN_VALUE) {
                    list.add(-1);
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(dateValue));
                    int day = createDayValue(c, i);
                    Integer day_I = new Integer(day);
                    Integer number = map.get(day_I);
                    if (number == null) {
                        groupNumberIndex = new Integer(map.size());
                        number = groupNumberIndex;
                        map.put(day_I, groupNumberIndex);
                    }
                    list.add(number);
                }
            }
            mapArray[i] = createMap(map, list);
        }
        return mapArray;
    }

    public long getMaxDatelong() {
        return maxDate;
    }

    public long getMinDatelong() {
        return minDate;
    }

    public long getRowCount() {
        return rowCount;
    }

    public Date get(long row) {
        final long dateLong = dates.get(row);
        if (dateLong == Long.MIN_VALUE) {
            return null;
        }
        return new Date(dateLong);
    }

    public void delete() {
        clear();
    }


    /**
     * 返回空值的GroupValueIndex
     */
    public GroupValueIndex getNullDate() {
        // Collects the numbers of the rows holding Long.MIN_VALUE in ascending order and passes
        // them, with rowCount, to LargeGroupValueIndex.
        IntList list = new IntList((int) rowCount);
        for (int i = 0; i < rowCount; i++) {
            long dateValue = dates.get(i);
            if (dateValue == Long.MIN_VALUE) {
                list.add(i);
            }
        }
        return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, list.toArray());

    }
}
