package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Iterator;
import java.util.Map;

/**
 * Base for summary targets over one column. Subclasses supply the value through createSumValue;
 * this class handles the filter and writing the result to the node.
 */
public abstract class SumaryKey extends BITableKey implements BITargetKey{

    private static final long serialVersionUID = 4488941101288139865L;

    /**
     * Not serialized. After deserialization, filter and useFilter start as null and false until
     * calculateFilterIndex runs again.
     */
    protected transient GroupValueIndex filter = null;
    protected transient boolean useFilter = false;
    private int sumaryIndex;
    private Map filterMap;

    protected SumaryKey(ColumnKey colKey, Map filterMap) {
        super(colKey);
        this.filterMap = filterMap;
        setSumaryIndex(colKey.getColumnIndex());
    }

    /**
     * ANDs the index of every filter in filterMap into filter. A null index from any filter leaves
     * filter null with useFilter true, so runTraversal writes nothing for this key. The loop also
     * stops once the intersection is empty, because further ANDs can only keep it empty.
     */
    public void calculateFilterIndex() {
        if(filterMap != null){
            Iterator it = filterMap.entrySet().iterator();
            while(it.hasNext()){
                useFilter = true;
                Map.Entry entry = (Map.Entry)it.next();
                ColumnKey colKey = (ColumnKey)entry.getKey();
                GroupValueIndex vi = ((TargetFilter)entry.getValue()).createIndex(colKey, createKey());
                if(vi == null){
                    filter = null;
                    break;
                }
                if(filter == null){
                    filter = vi;
                } else {
                    filter = filter.AND(vi);
                }
                if(filter.isAllEmpty()){
                    break;
                }
            }
        }
    }

    @Override
    public void doCalculator(BITableIndex index,Node node) {
        runTraversal(index,node);
    }
    
    protected void runTraversal(BITableIndex index, Node node) {
        GroupValueIndex vi = node.getIndex();

        if(vi != null){
            // With useFilter set but no filter index, the node gets no value at all, not an
            // unfiltered one.
            if(useFilter){
                if(filter != null){
                    runValue(index,node, vi.AND(filter));
                }
            } else {
                runValue(index,node, vi);
            }
        }
    }
    
    protected abstract double createSumValue(GroupValueIndex vi, BITableIndex index);

    private void runValue(BITableIndex index,Node node, GroupValueIndex vi) {
        // An empty row set leaves the node's value unset instead of writing a sum over no rows.
        if (!vi.isAllEmpty()) {
            node.setSumaryValue(this, createSumValue(vi,index));
        }
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (int) (getSumaryType() ^ (getSumaryType() >>> 32));
        result = prime * result + (int) (sumaryIndex ^ (sumaryIndex >>> 32));
        // A null map and an empty map hash alike, though equals still tells them apart.
        result = prime * result + ((filterMap == null || filterMap.size() == 0) ? 0 : filterMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so two subclasses over the same column and filters are never equal.
        if (getClass() != obj.getClass())
            return false;
        SumaryKey other = (SumaryKey) obj;
        if (filterMap == null) {
            if (other.filterMap != null)
                return false;
        } else if (!filterMap.equals(other.filterMap))
            return false;
        if (sumaryIndex != other.sumaryIndex)
            return false;
        if (getSumaryType() != other.getSumaryType())
            return false;
        return true;
    }

    public int getSumaryIndex() {
        // -1 marks an unset index. It is logged but still returned.
        if(sumaryIndex == -1){
            FRContext.getLogger().error("sumaryIndex is not set!");
        }
        return sumaryIndex;
    }

    public void setSumaryIndex(int sumaryIndex) {
        this.sumaryIndex = sumaryIndex;
    }
    
    public CubeCollectionGetter createGroupValueMap() {
        return null;
    }

    public BITargetKey[] createCalcualteTargets() {
        return new BITargetKey[]{this};
    }

    public GroupValueIndex getFilterIndex() {
        return filter;
    }
    
    public boolean userFilter(){
        return useFilter;
    }
    
    @Override
    public String toString(){
        return super.toString() + "." + sumaryIndex;
    }
}
