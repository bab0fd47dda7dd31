/*
 * Turns the per-year, per-month and per-day row indexes of one date column into grouped views,
 * date-range filters and date-distance maps. The constructor takes the level maps from a
 * DateReadMappedList. It builds the season map by OR-ing the month indexes of each season, and it
 * fixes a default range from the earliest data date to the later of the latest data date and
 * today. createMap seeds a sorted map with one all-rows entry and refines it level by level
 * through merge, which ANDs each key's index with the level's index on worker threads; finished
 * maps are cached per group key in groupMap. The time-delta methods fold those cached groupings
 * into integer distances. createGroupValueIndex answers a date range or a list of keys by OR-ing
 * and AND-ing level indexes, and createLinkedIndexMap produces a copy whose indexes are mapped
 * through a table link.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.DateMappedList;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.store.DateGetGroupKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Instances come either from the public constructor or from the private one used inside
 * createLinkedIndexMap, which sets every field except groupMap by hand. groupMap always starts as
 * a new empty HashMap, so a copy never shares cached groupings with its source.
 */
public class DateMapGenerator implements Serializable {
    private static final long serialVersionUID = -2624487765981837617L;
    /**
     * Year number to the index of rows dated in that year; merge walks it from its first key to
     * its last key.
     */
    private TreeMap yearMap;
    /**
     * Season number to index, always derived from monthMap by createSeasonMap and never read
     * directly; merge walks seasons 1 to 4.
     */
    private TreeMap seasonMap;
    /**
     * Month number to the index of rows with that month in any year. A month index alone spans
     * every year, so range code ANDs it with a year index. merge walks months 0 to 11.
     */
    private TreeMap monthMap;
    /**
     * Element 0 is keyed by the value held in DateKey field 4, and element 1 by the value in field
     * 3. merge walks element 1 over 1 to 7 and element 0 from its first key to its last key.
     */
    private TreeMap[] dayMap;

    /**
     * Upper end of the default range, at day precision; when built from a read list it is never
     * earlier than the day of construction.
     */
    private DateKey maxDateKey;
    /**
     * Lower end of the default range, the earliest data date at day precision.
     */
    private DateKey minDateKey;


    /**
     * Index of rows without a date. It is kept apart from the level maps and is translated
     * alongside them in linked copies.
     */
    private GroupValueIndex nulldate;

    /**
     * Cache of createMap results keyed by the group key object. It is a plain HashMap with no
     * locking of its own.
     */
    private Map groupMap = new HashMap();

    /**
     * Row count used to size the all-rows seed index and the all-empty fallback indexes.
     */
    private long rowLength;

    /**
     * Ascending DateKey order for grouped maps. A pair that is not two DateKeys compares as -1
     * whichever way round, so such a key never compares equal to anything.
     */
    private static Comparator dateASCKeyComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof DateKey && o2 instanceof DateKey) {
                return ((DateKey) o1).compareTo((DateKey) o2);
            } else {
                return -1;
            }
        }
    };

    /**
     * Ascending comparison with the arguments swapped. The non-DateKey fallback stays -1 rather
     * than flipping.
     */
    private static Comparator dateDESCKeyComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof DateKey && o2 instanceof DateKey) {
                return ((DateKey) o2).compareTo((DateKey) o1);
            } else {
                return -1;
            }
        }
    };

    /**
     * Ascending Integer order for the distance maps built by createTimeDeltraMap; a non-Integer
     * pair gives -1.
     */
    private static Comparator timeDeltraASCKeyComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Integer && o2 instanceof Integer) {
                return ((Integer) o1).compareTo(((Integer) o2));
            } else {
                return -1;
            }
        }
    };

    /**
     * Descending counterpart of the Integer comparator, with the same -1 fallback.
     */
    private static Comparator timeDeltraDESCKeyComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Integer && o2 instanceof Integer) {
                return ((Integer) o2).compareTo(((Integer) o1));
            } else {
                return -1;
            }
        }
    };

    public DateMapGenerator(DateReadMappedList list) {
        this.yearMap = list.getYearMap();
        this.monthMap = list.getMonthMap();
        // Must follow the monthMap assignment, because the season map is computed from it.
        this.seasonMap = createSeasonMap(monthMap);
        this.dayMap = list.getDayMap();
        rowLength = list.getRowCount();
        this.nulldate = list.getNullDate();
        long time = list.getMaxDatelong();
        // A latest data date in the future is kept as is; otherwise the range ends today, so a
        // column whose data stops in the past still groups up to the current day.
        maxDateKey = time > new Date().getTime() ? CubeUtils.getDayKeyFromTimeInMillis(time) : CubeUtils.getTodayAccurateToDay();
        minDateKey = CubeUtils.getDayKeyFromTimeInMillis(list.getMinDatelong());
    }

    /**
     * Used only by the two createLinkedIndexMap methods, which fill the fields themselves.
     */
    private DateMapGenerator() {

    }

    public CubeCollectionGetter createMap(DateGetGroupKey key) {
        // A key without its own bounds falls back to this generator's minDateKey and maxDateKey.
        // The key object itself, not the resolved bounds, is what the cache is looked up by.
        return createMap(key, key.getGroupDate(), key.getSortType(), key.getMinDateKey() == null ? minDateKey : key.getMinDateKey(), key.getMaxDateKey() == null ? maxDateKey : key.getMaxDateKey());
    }

    /**
     * type picks the grouping: 0 splits by year, then month, then day of month; 1 by year; 2 by
     * season; 3 by month; 4 by the dayMap[1] value in field 3. Each merge replaces the map with a
     * finer one, and an unknown type leaves only the seed entry. sortType 0 gives ascending order
     * and any other value gives descending order.
     */
    private CubeCollectionGetter createMap(Object key, int type, int sortType, DateKey start, DateKey end) {
        if (groupMap.containsKey(key)) {
            // A cache hit returns the same map object each time, so a caller that changes it
            // changes the cached grouping too.
            return (CubeCollectionGetter) groupMap.get(key);
        }
        CubeTreeMap simpleTreeMap = new CubeTreeMap(sortType == 0 ? dateASCKeyComparator : dateDESCKeyComparator);
        // minDate and maxDate start empty and gain one field per level. At each merge the range
        // check therefore compares keys that hold only the levels merged so far.
        DateKey minDate = new DateKey();
        DateKey maxDate = new DateKey();
        // Each calendar starts at the current instant and gets year, Calendar month (zero-based)
        // and day set from the key. Reading a field later makes it compute the date, so the day
        // values below come normalised from the calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, start.get(0));
        calendar.set(Calendar.MONTH, start.get(2));
        calendar.set(Calendar.DAY_OF_MONTH, start.get(4));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, end.get(0));
        calendar2.set(Calendar.MONTH, end.get(2));
        calendar2.set(Calendar.DAY_OF_MONTH, end.get(4));
        // The seed is an empty DateKey mapped to an index of all rowLength rows. The first merge
        // ANDs each level index with every row and grows keys from the empty key.
        simpleTreeMap.put(new DateKey(), LargeGroupValueIndex.createAllShowIndex(rowLength));
        int minyear = start.get(0);
        int maxyear = end.get(0);
        switch (type) {
            case 0:
                minDate.set(0, minyear);
                maxDate.set(0, maxyear);
                simpleTreeMap = merge(simpleTreeMap, yearMap, 0, sortType, minDate, maxDate, type);
                int mindateMonth = start.get(2);
                int maxdateMonth = end.get(2);
                minDate.set(2, mindateMonth);
                maxDate.set(2, maxdateMonth);
                simpleTreeMap = merge(simpleTreeMap, monthMap, 2, sortType, minDate, maxDate, type);
                // With the default lenient calendar, a day past the month's length rolls forward.
                // For example, day 31 of month 3 (30 days) reads back as 1.
                int mindateDay = calendar.get(Calendar.DAY_OF_MONTH);
                int maxdateDay = calendar2.get(Calendar.DAY_OF_MONTH);
                minDate.set(4, mindateDay);
                maxDate.set(4, maxdateDay);
                simpleTreeMap = merge(simpleTreeMap, dayMap[0], 4, sortType, minDate, maxDate, type);
                break;
            case 1:
                minDate.set(0, minyear);
                maxDate.set(0, maxyear);
                simpleTreeMap = merge(simpleTreeMap, yearMap, 0, sortType, minDate, maxDate, type);
                break;
            case 3:
                minDate.set(2, start.get(2));
                maxDate.set(2, end.get(2));
                simpleTreeMap = merge(simpleTreeMap, monthMap, 2, sortType, minDate, maxDate, type);
                break;
            case 4:
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same 1 to 7 span that
                // merge walks for field 3.
                int minDateDay = calendar.get(Calendar.DAY_OF_WEEK);
                int maxDateDay = calendar2.get(Calendar.DAY_OF_WEEK);
                minDate.set(4, minDateDay);
                maxDate.set(4, maxDateDay);
                simpleTreeMap = merge(simpleTreeMap, dayMap[1], 3, sortType, minDate, maxDate, type);
                break;
            case 2:
                // The season number comes from DateReadMappedList.getSeason on the month, the same
                // mapping createSeasonMap uses to build seasonMap.
                int startSeason = DateReadMappedList.getSeason(start.get(2));
                int endSeason = DateReadMappedList.getSeason(end.get(2));
                minDate.set(1, startSeason);
                maxDate.set(1, endSeason);
                simpleTreeMap = merge(simpleTreeMap, seasonMap, 1, sortType, minDate, maxDate, type);
                break;
        }
        // The finished map is cached only after every merge for the type has completed.
        groupMap.put(key, simpleTreeMap);
        return simpleTreeMap;

    }

    /**
     * Expands every key of the given map by each value of the field at {@code index},
     * intersecting the indexes in parallel.
     */
    private CubeTreeMap merge(CubeTreeMap simpleTreeMap, TreeMap map, int index, int order, DateKey start, DateKey end, int dateType) {
        // An empty level map returns the input unchanged, so that level adds nothing to the keys.
        // Otherwise each existing entry fans out into one child per value of the field, keyed by
        // key.add(i, index); its index is parent AND level index, computed later by a Caller.
        if (map.isEmpty()) return simpleTreeMap;
        // The result map uses the same ordering as the seed, chosen by order.
        CubeTreeMap newMap = new CubeTreeMap(order == 0 ? dateASCKeyComparator : dateDESCKeyComparator);
        List callers = new ArrayList();
        Set entrys = simpleTreeMap.entrySet();
        Iterator<Entry> it = entrys.iterator();
        while (it.hasNext()) {
            Entry en = it.next();
            DateKey key = (DateKey) en.getKey();
            GroupValueIndex gvi = (GroupValueIndex) en.getValue();
            Integer minValue, maxValue;
            // Fixed spans per field: months 0 to 11, seasons 1 to 4, field 3 values 1 to 7. Years
            // and days of month use the level map's own first and last keys.
            if (index == 2) {
                minValue = new Integer(0);
                maxValue = new Integer(11);
            } else if (index == 1) {
                minValue = new Integer(1);
                maxValue = new Integer(4);
            } else if (index == 3) {
                minValue = new Integer(1);
                maxValue = new Integer(7);
            } else {
                minValue = (Integer) map.firstKey();
                maxValue = (Integer) map.lastKey();
            }
            // The upper bound is stretched to the range end so values past the data still get
            // keys. Example: year keys 2010 to 2015 with end year 2020 give maxvaluetip 2021 and i
            // running 2010 to 2020. Years 2016 to 2020 have no level index, so they become
            // null-valued entries if check keeps them.
            int maxvaluetip = Math.max(maxValue, end.get(index)) + 1;
            for (int i = minValue; i < maxvaluetip; i++) {
                GroupValueIndex gvi_sub = (GroupValueIndex) map.get(new Integer(i));
                DateKey newKey = key.add(i, index);
                // check filters only for types 0 and 1; children of every other type are kept.
                if (!check(newKey, start, end, dateType)) {
                    continue;
                }
                // A missing parent or level index stores the child at once with a null value, so
                // the key exists with no rows attached. The time-delta and range code skip such
                // entries.
                if (gvi == null || gvi_sub == null) {
                    newMap.put(newKey, null);
                } else {
                    // Nothing is put here; the Caller writes into newMap when it runs.
                    callers.add(new Caller(gvi, gvi_sub, newKey, newMap));
                }
            }
        }
        try {
            // All queued AND jobs run here, and newMap is complete only after this returns. An
            // interrupt is logged and the map is returned holding whatever entries were put by
            // then.
            CubeUtils.invokeCalculatorThreads(callers);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return newMap;
    }

    private boolean check(DateKey key, DateKey start, DateKey end, int dateType) {
        // && binds tighter than ||, so this reads as not-a-year-type OR (smallThan(end) AND
        // largeThan(start)). Keys of types 2, 3 and 4 always pass.
        return !isYear(dateType) || key.smallThan(end) && key.largeThan(start);
    }

    private boolean isYear(int dateType) {
        // Types 0 and 1 are the groupings that begin with a year level and the only ones filtered
        // by the range.
        return dateType == 1 || dateType == 0;
    }

    /**
     * Maps each group of this column to its signed distance from key and ORs the indexes of groups
     * at the same distance. The unit is set by timeDeltraType: 0 counts years, 1 seasons, 2
     * months, 3 weeks, 4 days. Groups come from the cached createMap over this generator's full
     * range. opposite negates every distance, null group indexes are skipped, and the result
     * itself is not cached. An unknown type gives an empty map.
     */
    public CubeCollectionGetter createTimeDeltraMap(DateKey key, int timeDeltraType, int sortType, boolean opposite) {
        CubeTreeMap timeDeltraMap = new CubeTreeMap(sortType == 0 ? timeDeltraASCKeyComparator : timeDeltraDESCKeyComparator);
        switch (timeDeltraType) {
            case 0:
                // Uses the type 0 grouping; only the group's year field enters the distance.
                CubeCollectionGetter getter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 0, sortType));
                Iterator<Entry<DateKey, GroupValueIndex>> it = getter.entrySet().iterator();
                int year = key.get(0);
                while (it.hasNext()) {
                    Entry<DateKey, GroupValueIndex> entry = it.next();
                    // Example: key year 2015 and group year 2012 give 3, or -3 with opposite.
                    // Every group dated in 2012 lands on 3, and their indexes are OR-ed together.
                    int newYear = year - entry.getKey().get(0);
                    newYear = opposite ? 0 - newYear : newYear;
                    Integer timedetra = new Integer(newYear);
                    GroupValueIndex gvi = entry.getValue();
                    if (gvi != null) {
                        // OR-ing into an existing entry keeps one index per distance instead of
                        // letting the later group overwrite the earlier one.
                        if (timeDeltraMap.containsKey(timedetra)) {
                            gvi = gvi.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, gvi);
                    }
                }
                break;
            case 1:
                getter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 1, sortType));
                it = getter.entrySet().iterator();
                year = key.get(0);
                // Season of the key from its month field: months 0 to 2 give 1, 3 to 5 give 2, and
                // so on. For example, month 7 gives 7/3+1 = 3.
                int season = key.get(2) / 3 + 1;
                while (it.hasNext()) {
                    Entry<DateKey, GroupValueIndex> entry = it.next();
                    DateKey entryKey = entry.getKey();
                    // The year difference is shifted left by 2 (times 4), then the key's season is
                    // added and the group's field 1 subtracted. Example: key 2015 season 3 against
                    // group 2014 season 4 gives (1<<2)+3-4 = 3.
                    int newSeason = (((year - entryKey.get(0)) << 2) + season) - entryKey.get(1);
                    newSeason = opposite ? 0 - newSeason : newSeason;
                    Integer timedetra = new Integer(newSeason);
                    GroupValueIndex gvi = entry.getValue();
                    if (gvi != null) {
                        if (timeDeltraMap.containsKey(timedetra)) {
                            gvi = gvi.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, gvi);
                    }
                }
                break;
            case 2:
                getter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 2, sortType));
                it = getter.entrySet().iterator();
                year = key.get(0);
                int month = key.get(2);
                while (it.hasNext()) {
                    Entry<DateKey, GroupValueIndex> entry = it.next();
                    DateKey entryKey = entry.getKey();
                    // Example: key 2015 month 2 against group 2014 month 10 gives 12*1+2-10 = 4.
                    int newMonth = (12 * (year - entryKey.get(0))) + month - entryKey.get(2);
                    newMonth = opposite ? 0 - newMonth : newMonth;
                    Integer timedetra = new Integer(newMonth);
                    GroupValueIndex gvi = entry.getValue();
                    if (gvi != null) {
                        if (timeDeltraMap.containsKey(timedetra)) {
                            gvi = gvi.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, gvi);
                    }
                }
                break;
            case 3:
                getter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 3, sortType));
                it = getter.entrySet().iterator();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, key.get(0));
                calendar.set(Calendar.MONTH, key.get(2));
                calendar.set(Calendar.DAY_OF_MONTH, key.get(4));
                // The key's instant is computed once, outside the loop over groups.
                long now = calendar.getTimeInMillis();
                while (it.hasNext()) {
                    Entry<DateKey, GroupValueIndex> entry = it.next();
                    DateKey entryKey = entry.getKey();
                    // A fresh calendar per group, so no field set for the previous group carries
                    // over.
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.YEAR, entryKey.get(0));
                    calendar2.set(Calendar.MONTH, entryKey.get(2));
                    calendar2.set(Calendar.DAY_OF_MONTH, entryKey.get(4));
                    long entryMills = calendar2.getTimeInMillis();
                    // The calendars keep the time of day they were made at, and a daylight-saving
                    // day is not 24 hours, so the distance is rounded to whole days (86400000 ms)
                    // first. Whole weeks then truncate toward zero, so 13 days apart gives 1 and
                    // -13 gives -1.
                    int newWeek = (int) (Math.round((now - entryMills) / 86400000d) / 7);
                    newWeek = opposite ? 0 - newWeek : newWeek;
                    Integer timedetra = new Integer(newWeek);
                    GroupValueIndex gvi = entry.getValue();
                    if (gvi != null) {
                        if (timeDeltraMap.containsKey(timedetra)) {
                            gvi = gvi.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, gvi);
                    }
                }
                break;
            case 4:
                getter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 4, sortType));
                it = getter.entrySet().iterator();
                calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, key.get(0));
                calendar.set(Calendar.MONTH, key.get(2));
                calendar.set(Calendar.DAY_OF_MONTH, key.get(4));
                // The key's instant is computed once, as in the week case.
                now = calendar.getTimeInMillis();
                while (it.hasNext()) {
                    Entry<DateKey, GroupValueIndex> entry = it.next();
                    DateKey entryKey = entry.getKey();
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.YEAR, entryKey.get(0));
                    calendar2.set(Calendar.MONTH, entryKey.get(2));
                    calendar2.set(Calendar.DAY_OF_MONTH, entryKey.get(4));
                    long entryMills = calendar2.getTimeInMillis();
                    // Rounded to whole days (86400000 ms), as in the week case.
                    int newDay = (int) Math.round((now - entryMills) / 86400000d);
                    newDay = opposite ? 0 - newDay : newDay;
                    Integer timedetra = new Integer(newDay);
                    GroupValueIndex gvi = entry.getValue();
                    if (gvi != null) {
                        if (timeDeltraMap.containsKey(timedetra)) {
                            gvi = gvi.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, gvi);
                    }
                }
                break;
        }
        return timeDeltraMap;
    }

    /**
     * Pairs every group of target with every group of this generator and keeps only pairs whose
     * indexes share rows. The shared index is filed under the distance from this group's date to
     * the target group's date, and equal distances are OR-ed. Both sides are grouped with this
     * generator's own bounds, so target's range plays no part. The work grows with the product of
     * the two group counts, and the distance is always target minus this, with no opposite flag.
     */
    public CubeCollectionGetter createTimeDeltraMap(DateMapGenerator target, int timeDeltraType, int sortType) {
        CubeTreeMap timeDeltraMap = new CubeTreeMap(sortType == 0 ? timeDeltraASCKeyComparator : timeDeltraDESCKeyComparator);
        switch (timeDeltraType) {
            case 0:
                CubeCollectionGetter thisMap = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 0, sortType));
                // target caches this grouping in its own groupMap, under a key built from this
                // generator's bounds.
                CubeCollectionGetter targetMap = target.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 0, sortType));
                Iterator<Entry<DateKey, GroupValueIndex>> targetIt = targetMap.entrySet().iterator();
                while (targetIt.hasNext()) {
                    Entry<DateKey, GroupValueIndex> targetEntry = targetIt.next();
                    DateKey targetKey = targetEntry.getKey();
                    int targetYear = targetKey.get(0);
                    GroupValueIndex targetGvi = targetEntry.getValue();
                    // A null target group is skipped before the inner loop, so no ANDs are done
                    // for it.
                    if (targetGvi == null) {
                        continue;
                    }
                    // The inner iterator is recreated for every target entry, because each target
                    // group is compared with all groups of this side.
                    Iterator<Entry<DateKey, GroupValueIndex>> thisIts = thisMap.entrySet().iterator();
                    while (thisIts.hasNext()) {
                        Entry<DateKey, GroupValueIndex> thisEntry = thisIts.next();
                        DateKey thisKey = thisEntry.getKey();
                        GroupValueIndex thisGvi = thisEntry.getValue();
                        if (thisGvi == null) {
                            continue;
                        }
                        // Keeps only the rows that are present in both groups.
                        GroupValueIndex result = targetGvi.AND(thisGvi);
                        // Empty intersections are dropped, so a distance gets an entry only when
                        // some row actually has that gap.
                        if (result.isAllEmpty()) {
                            continue;
                        }
                        // Example: target year 2016 against this year 2014 gives 2.
                        int targetDelta = targetYear - thisKey.get(0);
                        Integer timedetra = new Integer(targetDelta);
                        if (timeDeltraMap.containsKey(timedetra)) {
                            result = result.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, result);
                    }
                }
                break;
            case 1:
                thisMap = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 1, sortType));
                targetMap = target.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 1, sortType));
                targetIt = targetMap.entrySet().iterator();
                while (targetIt.hasNext()) {
                    Entry<DateKey, GroupValueIndex> targetEntry = targetIt.next();
                    DateKey targetKey = targetEntry.getKey();
                    int targetYear = targetKey.get(0);
                    int targetSeason = targetKey.get(1);
                    GroupValueIndex targetGvi = targetEntry.getValue();
                    if (targetGvi == null) {
                        continue;
                    }
                    Iterator<Entry<DateKey, GroupValueIndex>> thisIts = thisMap.entrySet().iterator();
                    while (thisIts.hasNext()) {
                        Entry<DateKey, GroupValueIndex> thisEntry = thisIts.next();
                        DateKey thisKey = thisEntry.getKey();
                        GroupValueIndex thisGvi = thisEntry.getValue();
                        if (thisGvi == null) {
                            continue;
                        }
                        GroupValueIndex result = targetGvi.AND(thisGvi);
                        if (result.isAllEmpty()) {
                            continue;
                        }
                        // Example: target 2016 season 1 against this 2015 season 3 gives
                        // (1<<2)+1-3 = 2.
                        int targetDelta = (((targetYear - thisKey.get(0)) << 2) + targetSeason) - thisKey.get(1);
                        Integer timedetra = new Integer(targetDelta);
                        if (timeDeltraMap.containsKey(timedetra)) {
                            result = result.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, result);
                    }
                }
                break;
            case 2:
                thisMap = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 2, sortType));
                targetMap = target.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 2, sortType));
                targetIt = targetMap.entrySet().iterator();
                while (targetIt.hasNext()) {
                    Entry<DateKey, GroupValueIndex> targetEntry = targetIt.next();
                    DateKey targetKey = targetEntry.getKey();
                    int targetYear = targetKey.get(0);
                    int targetMonth = targetKey.get(2);
                    GroupValueIndex targetGvi = targetEntry.getValue();
                    if (targetGvi == null) {
                        continue;
                    }
                    Iterator<Entry<DateKey, GroupValueIndex>> thisIts = thisMap.entrySet().iterator();
                    while (thisIts.hasNext()) {
                        Entry<DateKey, GroupValueIndex> thisEntry = thisIts.next();
                        DateKey thisKey = thisEntry.getKey();
                        GroupValueIndex thisGvi = thisEntry.getValue();
                        if (thisGvi == null) {
                            continue;
                        }
                        GroupValueIndex result = targetGvi.AND(thisGvi);
                        if (result.isAllEmpty()) {
                            continue;
                        }
                        // Example: target 2016 month 0 against this 2015 month 11 gives 12*1+0-11
                        // = 1.
                        int targetDelta = (12 * (targetYear - thisKey.get(0))) + targetMonth - thisKey.get(2);
                        Integer timedetra = new Integer(targetDelta);
                        if (timeDeltraMap.containsKey(timedetra)) {
                            result = result.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, result);
                    }
                }
                break;
            case 3:
                thisMap = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 3, sortType));
                targetMap = target.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 3, sortType));
                targetIt = targetMap.entrySet().iterator();
                while (targetIt.hasNext()) {
                    Entry<DateKey, GroupValueIndex> targetEntry = targetIt.next();
                    DateKey targetKey = targetEntry.getKey();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, targetKey.get(0));
                    calendar.set(Calendar.MONTH, targetKey.get(2));
                    calendar.set(Calendar.DAY_OF_MONTH, targetKey.get(4));
                    // The target's instant is computed once per target group, before the inner
                    // loop.
                    long targetMills = calendar.getTimeInMillis();
                    GroupValueIndex targetGvi = targetEntry.getValue();
                    if (targetGvi == null) {
                        continue;
                    }
                    Iterator<Entry<DateKey, GroupValueIndex>> thisIts = thisMap.entrySet().iterator();
                    while (thisIts.hasNext()) {
                        Entry<DateKey, GroupValueIndex> thisEntry = thisIts.next();
                        DateKey thisKey = thisEntry.getKey();
                        GroupValueIndex thisGvi = thisEntry.getValue();
                        if (thisGvi == null) {
                            continue;
                        }
                        GroupValueIndex result = targetGvi.AND(thisGvi);
                        if (result.isAllEmpty()) {
                            continue;
                        }
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.set(Calendar.YEAR, thisKey.get(0));
                        calendar2.set(Calendar.MONTH, thisKey.get(2));
                        calendar2.set(Calendar.DAY_OF_MONTH, thisKey.get(4));
                        long entryMills = calendar2.getTimeInMillis();
                        // Whole days rounded, then divided by 7 with truncation toward zero, as in
                        // the single-key week case. For example, 20 days apart give 2.
                        int targetDelta = (int) (Math.round((targetMills - entryMills) / 86400000d) / 7);
                        Integer timedetra = new Integer(targetDelta);
                        if (timeDeltraMap.containsKey(timedetra)) {
                            result = result.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, result);
                    }
                }
                break;
            case 4:
                thisMap = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 4, sortType));
                targetMap = target.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 4, sortType));
                targetIt = targetMap.entrySet().iterator();
                while (targetIt.hasNext()) {
                    Entry<DateKey, GroupValueIndex> targetEntry = targetIt.next();
                    DateKey targetKey = targetEntry.getKey();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, targetKey.get(0));
                    calendar.set(Calendar.MONTH, targetKey.get(2));
                    calendar.set(Calendar.DAY_OF_MONTH, targetKey.get(4));
                    long targetMills = calendar.getTimeInMillis();
                    GroupValueIndex targetGvi = targetEntry.getValue();
                    if (targetGvi == null) {
                        continue;
                    }
                    Iterator<Entry<DateKey, GroupValueIndex>> thisIts = thisMap.entrySet().iterator();
                    while (thisIts.hasNext()) {
                        Entry<DateKey, GroupValueIndex> thisEntry = thisIts.next();
                        DateKey thisKey = thisEntry.getKey();
                        GroupValueIndex thisGvi = thisEntry.getValue();
                        if (thisGvi == null) {
                            continue;
                        }
                        GroupValueIndex result = targetGvi.AND(thisGvi);
                        if (result.isAllEmpty()) {
                            continue;
                        }
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.set(Calendar.YEAR, thisKey.get(0));
                        calendar2.set(Calendar.MONTH, thisKey.get(2));
                        calendar2.set(Calendar.DAY_OF_MONTH, thisKey.get(4));
                        long entryMills = calendar2.getTimeInMillis();
                        // Whole days rounded; for example, a target group three days after this
                        // group gives 3.
                        int targetDelta = (int) Math.round((targetMills - entryMills) / 86400000d);
                        Integer timedetra = new Integer(targetDelta);
                        if (timeDeltraMap.containsKey(timedetra)) {
                            result = result.OR((GroupValueIndex) timeDeltraMap.get(timedetra));
                        }
                        timeDeltraMap.put(timedetra, result);
                    }
                }
                break;
        }
        return timeDeltraMap;

    }

    /**
     * Builds a copy for another table. Each level index is passed through
     * CubeUtils.getConnectionIndex with the table index, field and linked getter, and rowCount
     * becomes the copy's row count. The date bounds are shared by reference, and the season map is
     * rebuilt from the translated months rather than translated itself.
     */
    public Serializable createLinkedIndexMap(TableIndex tableIndex, int primaryField, CubeCollectionGetter linked, long rowCount) {
        DateMapGenerator map = new DateMapGenerator();
        map.rowLength = rowCount;
        map.maxDateKey = this.maxDateKey;
        map.minDateKey = this.minDateKey;
        map.yearMap = createNewMap(yearMap, tableIndex, primaryField, linked, rowCount);
        map.monthMap = createNewMap(monthMap, tableIndex, primaryField, linked, rowCount);
        map.seasonMap = createSeasonMap(map.monthMap);
        // Unlike the map entries, a null translation of the null-date index stays null here.
        map.nulldate = CubeUtils.getConnectionIndex(nulldate, tableIndex, primaryField, linked, rowCount);
        // The array keeps the source length, so the day-of-month map and the field-3 map stay at
        // the same slots.
        map.dayMap = new TreeMap[dayMap.length];
        int len = dayMap.length;
        for (int i = 0; i < len; i++) {
            map.dayMap[i] = createNewMap(dayMap[i], tableIndex, primaryField, linked, rowCount);
        }
        return map;
    }

    /**
     * Same copy, built through a DirectTableConnection instead. A null connection keeps this
     * generator's row count.
     */
    public DateMapGenerator createLinkedIndexMap(DirectTableConnection connection) {
        DateMapGenerator map = new DateMapGenerator();
        map.rowLength = connection == null ? rowLength : connection.getFinalRowLength();
        map.maxDateKey = this.maxDateKey;
        map.minDateKey = this.minDateKey;
        map.yearMap = createNewMap(yearMap, connection);
        map.monthMap = createNewMap(monthMap, connection);
        map.seasonMap = createSeasonMap(map.monthMap);
        map.nulldate = CubeUtils.getConnectionIndex(nulldate, connection);
        map.dayMap = new TreeMap[dayMap.length];
        int len = dayMap.length;
        for (int i = 0; i < len; i++) {
            map.dayMap[i] = createNewMap(dayMap[i], connection);
        }
        return map;
    }

    /**
     * Each month maps to a season through DateReadMappedList.getSeason. The first month of a
     * season stores its index as is, and later months OR into it. Example: if months 0, 1 and 2
     * map to season 1, that season's index is m0 OR m1 OR m2.
     */
    private TreeMap createSeasonMap(TreeMap monthMap) {
        Iterator it = monthMap.entrySet().iterator();
        Map.Entry entry;
        // Ordered by DateMappedList.cc, like the translated level maps.
        TreeMap seasonMap = new TreeMap(DateMappedList.cc);
        int key;
        GroupValueIndex seasonIndex;
        while (it.hasNext()) {
            entry = (Entry) it.next();
            // The key is unboxed to an int and boxed again for get and put.
            key = (Integer) entry.getKey();
            key = DateReadMappedList.getSeason(key);
            seasonIndex = (GroupValueIndex) seasonMap.get(key);
            if (seasonIndex == null) {
                seasonMap.put(key, entry.getValue());
            } else {
                seasonMap.put(key, seasonIndex.OR((GroupValueIndex) entry.getValue()));
            }
        }
        return seasonMap;
    }

    /**
     * A null input map returns null, so an absent level stays absent in the copy. A null
     * translation becomes an all-empty index of rowCount rows, so every source key keeps an entry.
     */
    private TreeMap createNewMap(TreeMap map, TableIndex tableIndex, int primaryField, CubeCollectionGetter linked, long rowCount) {
        if (map == null) {
            return null;
        }
        TreeMap newmap = new TreeMap(DateMappedList.cc);
        Set<Entry> set = map.entrySet();
        for (Entry<Object, Object> entry : set) {
            GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
            gvi = CubeUtils.getConnectionIndex(gvi, tableIndex, primaryField, linked, rowCount);
            if (gvi == null) {
                gvi = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            newmap.put(entry.getKey(), gvi);
        }
        return newmap;
    }

    /**
     * Same translation through a DirectTableConnection; an all-empty fallback is sized by the
     * connection's final row length.
     */
    private TreeMap createNewMap(Map map, DirectTableConnection connection) {
        if (map == null) {
            return null;
        }
        TreeMap newmap = new TreeMap(DateMappedList.cc);
        Set<Entry> set = map.entrySet();
        for (Entry<Object, Object> entry : set) {
            GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
            gvi = CubeUtils.getConnectionIndex(gvi, connection);
            if (gvi == null) {
                gvi = LargeGroupValueIndex.createAllEmptyIndex(connection.getFinalRowLength());
            }
            newmap.put(entry.getKey(), gvi);
        }
        return newmap;
    }

    /**
     * Returns the rows dated from start to end, both days included, built from whole years, whole
     * months and runs of days. Month and day indexes span every year, so each is ANDed with the
     * year index before it joins the result. Null bounds fall back to the generator's range, and
     * if a bound is still missing the result is empty. Any path that finds nothing returns an
     * all-empty index, never null.
     */
    public GroupValueIndex createGroupValueIndex(DateKey start, DateKey end) {
        if (start == null) {
            start = minDateKey;
        }
        if (end == null) {
            end = maxDateKey;
        }
        if (start == null || end == null) {
            return LargeGroupValueIndex.createAllEmptyIndex(rowLength);
        }
        GroupValueIndex returnIndex = null;
        // Different years. Example: start (2014, month 10, day 20) and end (2016, month 1, day 5)
        // give all of 2015; 2014 month 11; 2014 month 10 from day 20 to the last day key; 2016
        // month 0; and 2016 month 1 from the first day key to day 5.
        if (start.get(0) != end.get(0)) {
            // Both ends are excluded, so adjacent years add no whole years.
            for (int i = start.get(0) + 1; i < end.get(0); i++) {
                GroupValueIndex year = (GroupValueIndex) yearMap.get(new Integer(i));
                if (returnIndex == null) {
                    returnIndex = year;
                } else {
                    returnIndex = returnIndex.OR(year);
                }
            }
            GroupValueIndex yearTemp = (GroupValueIndex) yearMap.get(new Integer(start.get(0)));
            GroupValueIndex monthTempAll = null;
            // Without an index for the start year, the whole start-year part is skipped.
            if (yearTemp != null) {
                // Months after the start month, up to month 11.
                for (int i = start.get(2) + 1; i < 12; i++) {
                    GroupValueIndex month = (GroupValueIndex) monthMap.get(new Integer(i));
                    if (monthTempAll == null) {
                        monthTempAll = month;
                    } else {
                        monthTempAll = monthTempAll.OR(month);
                    }
                }

                if (monthTempAll != null) {
                    monthTempAll = monthTempAll.AND(yearTemp);
                    if (returnIndex == null) {
                        returnIndex = monthTempAll;
                    } else {
                        returnIndex = returnIndex.OR(monthTempAll);
                    }
                }

                // The start month's run reaches the highest day key in dayMap[0], which covers any
                // month length present in the data.
                TreeMap tempDayMap = dayMap[0];
                Integer dayMapLast = (Integer) tempDayMap.lastKey();
                GroupValueIndex monthTemp = (GroupValueIndex) monthMap.get(new Integer(start.get(2)));
                GroupValueIndex dayTempAll = null;
                if (monthTemp != null) {
                    monthTemp = monthTemp.AND(yearTemp);
                    for (int i = start.get(4); i < dayMapLast + 1; i++) {
                        GroupValueIndex day = (GroupValueIndex) tempDayMap.get(new Integer(i));
                        if (dayTempAll == null) {
                            dayTempAll = day;
                        } else {
                            dayTempAll = dayTempAll.OR(day);
                        }
                    }
                    if (dayTempAll != null) {
                        dayTempAll = dayTempAll.AND(monthTemp);
                        if (returnIndex == null) {
                            returnIndex = dayTempAll;
                        } else {
                            returnIndex = returnIndex.OR(dayTempAll);
                        }
                    }
                }
            }

            // The end-year part mirrors the start-year part and is skipped when the end year has
            // no index.
            yearTemp = (GroupValueIndex) yearMap.get(new Integer(end.get(0)));
            if (yearTemp != null) {
                monthTempAll = null;
                // Months before the end month, starting from month 0.
                for (int i = 0; i < end.get(2); i++) {
                    GroupValueIndex month = (GroupValueIndex) monthMap.get(new Integer(i));
                    if (monthTempAll == null) {
                        monthTempAll = month;
                    } else {
                        monthTempAll = monthTempAll.OR(month);
                    }
                }

                if (monthTempAll != null) {
                    monthTempAll = monthTempAll.AND(yearTemp);
                    if (returnIndex == null) {
                        returnIndex = monthTempAll;
                    } else {
                        returnIndex = returnIndex.OR(monthTempAll);
                    }
                }
                GroupValueIndex monthTemp = (GroupValueIndex) monthMap.get(new Integer(end.get(2)));

                TreeMap tempDayMap = dayMap[0];
                GroupValueIndex dayTempAll = null;
                if (monthTemp != null) {
                    monthTemp = monthTemp.AND(yearTemp);
                    dayTempAll = null;
                    // From the first day key up to and including the end day.
                    for (int i = (Integer) tempDayMap.firstKey(); i < end.get(4) + 1; i++) {
                        GroupValueIndex day = (GroupValueIndex) tempDayMap.get(new Integer(i));
                        if (dayTempAll == null) {
                            dayTempAll = day;
                        } else {
                            dayTempAll = dayTempAll.OR(day);
                        }
                    }
                    if (dayTempAll != null) {
                        dayTempAll = dayTempAll.AND(monthTemp);
                        if (returnIndex == null) {
                            returnIndex = dayTempAll;
                        } else {
                            returnIndex = returnIndex.OR(dayTempAll);
                        }
                    }
                }
            }
        } else {
            // Same year: a missing year index returns an all-empty index at once.
            GroupValueIndex yearTemp = (GroupValueIndex) yearMap.get(new Integer(start.get(0)));
            if (yearTemp == null) {
                return returnIndex == null ? LargeGroupValueIndex.createAllEmptyIndex(rowLength) : returnIndex;
            }
            // Same year but different months: months strictly between, then the tail of the start
            // month, then the head of the end month.
            if (start.get(2) != end.get(2)) {
                GroupValueIndex monthTempAll = null;
                for (int i = start.get(2) + 1; i < end.get(2); i++) {
                    GroupValueIndex month = (GroupValueIndex) monthMap.get(new Integer(i));
                    if (monthTempAll == null) {
                        monthTempAll = month;
                    } else {
                        monthTempAll = monthTempAll.OR(month);
                    }
                }

                if (monthTempAll != null) {
                    monthTempAll = monthTempAll.AND(yearTemp);
                    if (returnIndex == null) {
                        returnIndex = monthTempAll;
                    } else {
                        returnIndex = returnIndex.OR(monthTempAll);
                    }
                }

                TreeMap tempDayMap = dayMap[0];
                Integer dayMapLast = (Integer) tempDayMap.lastKey();
                GroupValueIndex monthTemp = (GroupValueIndex) monthMap.get(new Integer(start.get(2)));
                GroupValueIndex dayTempAll;
                if (monthTemp != null) {
                    monthTemp = monthTemp.AND(yearTemp);
                    dayTempAll = null;
                    for (int i = start.get(4); i < dayMapLast + 1; i++) {
                        GroupValueIndex day = (GroupValueIndex) tempDayMap.get(new Integer(i));
                        if (dayTempAll == null) {
                            dayTempAll = day;
                        } else {
                            dayTempAll = dayTempAll.OR(day);
                        }
                    }
                    if (dayTempAll != null) {
                        dayTempAll = dayTempAll.AND(monthTemp);
                        if (returnIndex == null) {
                            returnIndex = dayTempAll;
                        } else {
                            returnIndex = returnIndex.OR(dayTempAll);
                        }
                    }
                }
                // The head of the end month reuses the day map and the year index taken above.
                monthTemp = (GroupValueIndex) monthMap.get(new Integer(end.get(2)));
                if (monthTemp != null) {
                    monthTemp = monthTemp.AND(yearTemp);
                    dayTempAll = null;
                    for (int i = (Integer) tempDayMap.firstKey(); i < end.get(4) + 1; i++) {
                        GroupValueIndex day = (GroupValueIndex) tempDayMap.get(new Integer(i));
                        if (dayTempAll == null) {
                            dayTempAll = day;
                        } else {
                            dayTempAll = dayTempAll.OR(day);
                        }
                    }
                    if (dayTempAll != null) {
                        dayTempAll = dayTempAll.AND(monthTemp);
                        if (returnIndex == null) {
                            returnIndex = dayTempAll;
                        } else {
                            returnIndex = returnIndex.OR(dayTempAll);
                        }
                    }
                }
            } else {
                // Same year and month: one run of days from start to end inclusive. A start day
                // after the end day makes the loop do nothing, and the result is the all-empty
                // index.
                TreeMap tempDayMap = dayMap[0];
                GroupValueIndex monthTemp = (GroupValueIndex) monthMap.get(new Integer(start.get(2)));
                GroupValueIndex dayTempAll;
                if (monthTemp != null) {
                    monthTemp = monthTemp.AND(yearTemp);
                    dayTempAll = null;
                    for (int i = start.get(4); i < end.get(4) + 1; i++) {
                        GroupValueIndex day = (GroupValueIndex) tempDayMap.get(new Integer(i));
                        if (dayTempAll == null) {
                            dayTempAll = day;
                        } else {
                            dayTempAll = dayTempAll.OR(day);
                        }
                    }
                    if (dayTempAll != null) {
                        dayTempAll = dayTempAll.AND(monthTemp);
                        if (returnIndex == null) {
                            returnIndex = dayTempAll;
                        } else {
                            returnIndex = returnIndex.OR(dayTempAll);
                        }
                    }
                }
            }
        }
        return returnIndex == null ? LargeGroupValueIndex.createAllEmptyIndex(rowLength) : returnIndex;
    }

    public DateGetGroupKey createDateGetGroupKey(int dateType, int sortType) {
        // The key is bounded by this generator's full range, the same bounds the time-delta
        // methods use when they call createMap.
        return new DateGetGroupKey(this.minDateKey, this.maxDateKey, dateType, sortType);
    }

    /**
     * ORs the index of each key from the iterator at the level of dateType. An empty iterator
     * returns null, not an empty index.
     */
    public GroupValueIndex createGroupValueIndex(int dateType, Iterator iterator) {
        GroupValueIndex totalGroup = null;
        while (iterator.hasNext()) {
            GroupValueIndex sub = createGroupValueIndex(dateType, (DateKey) iterator.next());
            if (totalGroup == null) {
                totalGroup = sub;
            } else {
                totalGroup = totalGroup.OR(sub);
            }
        }
        return totalGroup;
    }

    /**
     * Looks up the rows of one key at the level of dateType, using the same type numbers as
     * createMap. Type 0 ANDs the year, month and day-of-month indexes; it falls back to the month
     * index when the year is missing and skips a missing day index. The other types read one map
     * by one key field, and an unknown type returns null.
     */
    private GroupValueIndex createGroupValueIndex(int dateType, DateKey key) {
        GroupValueIndex groupIndex = null;
        switch (dateType) {
            case 0: {
                GroupValueIndex yearIndex = (GroupValueIndex) yearMap.get(new Integer(key.get(0)));
                GroupValueIndex monthIndex = (GroupValueIndex) monthMap.get(new Integer(key.get(2)));

                if (yearIndex == null) {
                    groupIndex = monthIndex;
                } else {
                    groupIndex = yearIndex.AND(monthIndex);
                }
                GroupValueIndex dayIndex = (GroupValueIndex) dayMap[0].get(new Integer(key.get(4)));
                if (groupIndex == null) {
                    groupIndex = dayIndex;
                } else if (dayIndex != null) {
                    groupIndex = groupIndex.AND(dayIndex);
                }
                break;
            }
            case 1:
                groupIndex = (GroupValueIndex) yearMap.get(new Integer(key.get(0)));
                break;
            case 2:
                groupIndex = (GroupValueIndex) seasonMap.get(new Integer(key.get(1)));
                break;
            case 3:
                groupIndex = (GroupValueIndex) monthMap.get(new Integer(key.get(2)));
                break;
            case 4:
                groupIndex = (GroupValueIndex) dayMap[1].get(new Integer(key.get(3)));
                break;
        }
        return groupIndex;
    }

    public GroupValueIndex getNullDate() {
        return nulldate;
    }

    /**
     * One AND job queued by merge: it computes g1 AND g2 and puts the result under key in the
     * shared target map. The put is done while holding the map's monitor, so jobs on different
     * threads never write the map at the same time. call returns whatever value the key held
     * before.
     */
    private class Caller implements Callable {

        private GroupValueIndex g1;
        private GroupValueIndex g2;
        private Object key;
        private volatile Map map;

        private Caller(GroupValueIndex g1, GroupValueIndex g2, Object key, Map map) {
            this.g1 = g1;
            this.g2 = g2;
            this.key = key;
            this.map = map;
        }

        @Override
        public Object call() throws Exception {
            Object object;
            synchronized (map) {
                object = map.put(key, g1.AND(g2));
            }
            return object;
        }
    }
}
