/*
 * Finds, for each array element, the index in a Lookup's range whose value compares equal to it,
 * or -1 if none does. All elements are binary-searched together: each step probes the middle
 * index, records exact matches, and passes the lower and higher elements on to the matching half
 * of the range. The lookupByIndex values must ascend under compare.
 */
package com.fr.bi.cube.engine.index;

import java.util.Arrays;

public class ArrayLookupHelper{
    
    /**
     * 把一组对象的位置与一个整数对应起来,减少比较次数
     * @param array 需要比较的数据
     * @param helper 数据的range　<T>　数据类型,泛型
     * @return　对应array中对象的位置与helper中的一个值对应起来 返回数组　
     */
    public static <T>int[] lookup(T[] array, Lookup<T> helper) {
        // Each element starts with its own position as id, so the results come back in array
        // order.
        int[] ids = new int[array.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return lookup(array, ids, helper.minIndex(), helper.maxIndex(), helper);
    }
    
    private static <T>int[] lookup(T[] array, int[] ids, int start, int end, Lookup<T> helper) {
        if(ids.length == 0){
            return new int[0];
        }
        int[] results = new int[ids.length];
        Arrays.fill(results, -1);
        // An empty range leaves every element unmatched at -1.
        if(start > end){
            return results;
        }
        int mid = (start + end) >> 1;
        T v = helper.lookupByIndex(mid);
        // lowerIds/higherIds hold positions in array of the elements below and above v, and
        // lowerSlots/higherSlots their positions in ids, so recursive results land in the right slot
        // of results.
        IntList lowerSlots = new IntList();
        IntList lowerIds = new IntList(ids.length);
        IntList higherSlots = new IntList();
        IntList higherIds = new IntList(ids.length);
        for (int i = 0; i < ids.length; i++) {
            int n = helper.compare(array[ids[i]], v);
            if (n > 0) {
                // On a one-index range a mismatch stays -1 without recursing; for example, values
                // [10,20,30,40,50] and array [30,45] give [2,-1], with 45 ending on index 4.
                if(start != end){
                    higherIds.add(ids[i]);
                    higherSlots.add(i);
                }
            } else if (n < 0) {
                if(start != end){
                    lowerIds.add(ids[i]);
            lowerSlots.add(i);
        	}
            } else {
                results[i] = mid;
            }
        }
        int[] lower = lowerIds.toArray();
        if (lower.length > 0) {
            int[] lowerResults = lookup(array, lower, start, mid - 1, helper);
            for (int i = 0; i < lower.length; i++) {
                results[lowerSlots.get(i)] = lowerResults[i];
            }
        }
        int[] higher = higherIds.toArray();
        if (higher.length > 0) {
            int[] higherResults = lookup(array, higher, mid + 1, end, helper);
            for (int i = 0; i < higher.length; i++) {
                results[higherSlots.get(i)] = higherResults[i];
            }
        }
        return results;
    }

   /**
    * Supplies the sorted values to search, at indices minIndex..maxIndex, and the ordering used to
    * compare elements with them.
    */
   public interface Lookup<T>{
        public int minIndex();
        public int maxIndex();
        public T lookupByIndex(int index);
        public int compare(T o1, T o2);
    }
}
