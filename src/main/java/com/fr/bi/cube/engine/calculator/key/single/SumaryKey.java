/*
 * Base for summary targets that compute one double per result node over the rows in that node's
 * index, optionally narrowed by per-column filters. calculateFilterIndex is meant to run before
 * doCalculator: it folds each TargetFilter in filterMap into the shared transient filter and
 * useFilter fields. runTraversal then ANDs that filter with the node's row index, and runValue
 * asks the subclass's createSumValue for the value and stores it on the node. Hashing and equality
 * combine the table key, the summary type, the column index taken from the ColumnKey and the
 * filter map.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public abstract class SumaryKey extends BITableKey implements BITargetKey {
	private static final long serialVersionUID = 4488941101288139865L;
	private int sumaryIndex;
	private Map filterMap;
	
	/**
	 * Intersection of all filter indexes. It is null before calculateFilterIndex runs, or when
	 * some filter could not build an index; being transient, it is not serialized with the key.
	 */
	protected transient GroupValueIndex filter = null;
	protected transient boolean useFilter = false;
	
	protected SumaryKey(ColumnKey column, Map filterMap){
		super(column);
		this.filterMap = filterMap;
		this.setSumaryIndex(column.getColumnIndex());
	}
	
	@Override
	public void calculateFilterIndex(){
		if(this.filterMap != null){
			for(Iterator it = filterMap.entrySet().iterator(); it.hasNext();){
				// Set only when the map has an entry, so a null or empty map leaves useFilter
				// false and nodes are summed unfiltered.
				useFilter = true;
				Map.Entry entry = (Map.Entry) it.next();
				ColumnKey filterKey = (ColumnKey) entry.getKey();
				TargetFilter value = (TargetFilter) entry.getValue();
				GroupValueIndex filterIndex = value.createIndex(filterKey, createKey());
				// A filter that yields no index drops the whole filter to null; since useFilter is
				// already true, runTraversal then sets no value on any node.
				if(filterIndex == null){
					filter = null;
					break;
				}
				if(filter == null){
					filter = filterIndex;
				} else {
					filter = filter.AND(filterIndex);
				}
				
				// An empty intersection cannot gain rows from further ANDs, so the loop stops;
				// e.g. {1,2,3} AND {2,5} gives {2}, and a later {4} empties it and ends the loop.
				if(filter.isAllEmpty()){
					break;
				}
			}
		}
	}
	
	@Override
	public void doCalculator(BITableIndex ti, Node rs) {
		runTraversal(ti, rs);
	}
	
	protected void runTraversal(BITableIndex tableIndex, final Node res){
		GroupValueIndex gvi = res.getIndex();
		if(gvi != null){
			// Filtering is on but the filter is null, meaning no row can pass, so this node gets
			// no summary value.
			if(useFilter){
				if(filter != null){
					runValue(tableIndex, res, gvi.AND(filter));
				}
			} else {
				runValue(tableIndex, res, gvi);
			}
			
		}
		
	}
	
	protected abstract double createSumValue(GroupValueIndex gvi, BITableIndex tableIndex);

	@Override
	public SumaryCalculator createSumaryCalculator(BITableIndex index, Node root) {
		return new SumaryCalculator(index, this, root);
	}

	@Override
	public Double calculateChildNodes(Collection<Node> nodes) {
		return calculateChildNodes(new TargetGettingKey(this, null), nodes);
	}
	
	private void runValue(BITableIndex tableIndex, Node res, GroupValueIndex gvi){
		// createSumValue is not called for an empty row set, so the node keeps no value for this
		// key.
		if(!gvi.isAllEmpty()){
			res.setSumaryValue(this, createSumValue(gvi, tableIndex));
		}
		
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this.getSumaryType() ^ (this.getSumaryType() >>> 32));
		result = 31 * result + (sumaryIndex ^ (sumaryIndex >>> 32));
		result = 31 * result + (filterMap == null || filterMap.size() == 0 ? 0 : filterMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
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
		if (this.getSumaryType() != other.getSumaryType())
			return false;
		return true;
	}

	public int getSumaryIndex() {
		// -1 marks an unset column index; it is only logged, and -1 is still returned to the
		// caller.
		if(sumaryIndex == -1) {
			FRContext.getLogger().error("sumaryIndex is not set!");
		}
		return sumaryIndex;
	}

	public void setSumaryIndex(int sumaryIndex) {
		this.sumaryIndex = sumaryIndex;
	}
	
	@Override
	public CubeCollectionGetter createGroupValueMap() {
		return null; 
	}

	@Override
	public BITargetKey[] createCalcualteTargets() {
		// A plain summary needs only itself as a calculation target.
		return new BITargetKey[]{this}; 
	}
	
	@Override
	public GroupValueIndex getFilterIndex(){
		return this.filter;
	}
	
	@Override
	public boolean userFilter(){
		return this.useFilter;
	}
	
	@Override
	public String toString(){
		return super.toString() + "." + this.sumaryIndex;
	}
	
}
