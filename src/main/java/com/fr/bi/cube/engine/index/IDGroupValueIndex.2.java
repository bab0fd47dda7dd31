package com.fr.bi.cube.engine.index;

/**
 * Row set stored as an explicit int array plus the table's row count. Each AND, OR or NOT first
 * rebuilds it as a LargeGroupValueIndex.
 */
public class IDGroupValueIndex implements GroupValueIndex {

    private static final long serialVersionUID = 7156660894280355827L;
    private int[] index = new int[0];
    private long rowCount;
    
    public IDGroupValueIndex(int[] i, long size) {
        // The caller's array is stored as is, without copying.
        index = i;
        rowCount = size;
    }

    /**
     * 直接创建LargeGroupValueIndex索引
     * @return 返回LargeGroupValueIndex索引
     */
    public LargeGroupValueIndex createLargeGroupValueIndex(){
        return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, index);
    }

    public GroupValueIndex AND(GroupValueIndex vi) {
        return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, index).AND(vi);
    }

    public GroupValueIndex OR(GroupValueIndex vi) {
        return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, index).OR(vi);
    }

    public GroupValueIndex NOT() {
        return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, index).NOT();
    }

    /**
     * These do nothing. The rows are fixed at construction.
     */
    public void addValueByIndex(int position, long v) {
    }

    public void setLastPositionValue(int v) {
    }

    public void trim() {
    }

    public boolean isAllEmpty() {
        // A null array counts as no rows.
        return index == null || index.length == 0;
    }

    public int size() {
        return index.length;
    }

    public void Traversal(TraversalAction action) {
        if(index != null){
            action.actionPerformed(index);
        }
    }

    public void Traversal(SingleRowTraversalAction action) {
        if(index != null){
            int l = index.length;
            for(int i = 0; i < l; i++){
                action.actionPerformed(index[i]);
            }
        }
    }

    public void BrokenableTraversal(BrokenTraversalAction action) {
        if(index != null){
            int l = index.length;
            for(int i = 0; i < l; i++){
                if(!action.actionPerformed(index[i])){
                    break;
                }
            }
        }
    }

    public boolean isOneAt(int position) {
        if(index != null){
            // Linear scan, because the array is not assumed to be sorted.
            for(int i = 0, l = index.length; i < l; i++){
                if(position == index[i]){
                    return true;
                }
            }
        }
        return false;
    }

    public long getRowCount() {
        return rowCount;
    }

    public long get1PostionCount() {
        return index.length;
    }

    public boolean hasSameValue(GroupValueIndex index) {
        return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, this.index).hasSameValue(index);
    }

    public boolean equals(Object obj) {
        // Equality is delegated to the LargeGroupValueIndex built from the same rows.
        return createLargeGroupValueIndex().equals(obj);
    }

    public int hashCode() {
        // Only rowCount is hashed, so every index over a table of the same size gets the same
        // hash.
        return (int)rowCount;
    }

}
