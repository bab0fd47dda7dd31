/*
 * Groups the rows of a starting index by a chain of columns into a Node tree and attaches
 * summaries for one target key at a time, doing the work on a background ExecutorThread. executor
 * waits until no thread runs. It then either reuses the finished tree and adds the key's base
 * summary, or starts a thread and blocks on the Group's monitor until run notifies it. The thread
 * builds a new tree, swaps it into root and runs the queued summary calculators. getPageResultNode
 * hands out root's children sixteen at a time and, until end_calculate is set, waits for enough of
 * them to exist.
 */
package com.fr.bi.cube.engine.sssecret;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.exception.TooManySumarysException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.detail.ConnectionRowGetter;
import com.fr.bi.cube.engine.report.detail.DetailExecutor;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds a Node tree grouped by the given columns. Each executor call runs one ExecutorThread, and
 * idle is false while that thread runs.
 */
public class Group {

	private volatile Node root;
	/**
	 * Number of grouping columns, which is also the depth at which getSumIndexs queues summary
	 * calculators.
	 */
	private int len;
	/**
	 * Level from which the next run regroups; levels above it are copied from the existing tree.
	 * It is reset to 0 after a successful run.
	 */
	private int start_index = 0;
	/**
	 * Target keys whose summaries were already requested. Only the key set is read; the stored 0
	 * is just a marker.
	 */
	private Map<BITargetKey,Integer> existed_sumIndex = new ConcurrentHashMap<BITargetKey,Integer>(2);

	/**
	 * False from the start of run until its finally block; executor and the sharing constructor
	 * poll it before they read root.
	 */
	private volatile boolean idle = true;
	/**
	 * While true, executor reuses a finished tree that has children, or any tree when there are no
	 * grouping columns, instead of rebuilding it. run sets it back to true after a successful run.
	 */
	private volatile boolean calculateFromBegin = true;
	/**
	 * Set false when a run starts and true in its finally block; paging uses it to tell whether
	 * the child count can still change.
	 */
	private volatile boolean end_calculate = false;
	private GroupValueIndex start_gvi;
	private ColumnKey[] column;

	/**
	 * A page holds 1 << 4 = 16 children.
	 */
	private static final int PAGE_GROUP_STEP = 4;

	public Group(ColumnKey[] usedColumn, GroupValueIndex start_gvi) {
		this.column = usedColumn;
		len = usedColumn.length;
		this.start_gvi = start_gvi;
	}

	/**
	 * Shares the tree of an idle group. start_index = startIndex makes the next run copy levels
	 * above startIndex and regroup from there, and calculateFromBegin = false forces that run.
	 */
	public Group(int startIndex, Group source, ColumnKey[] usedColumn) {
		this(usedColumn, source.start_gvi);
		// Polls once per millisecond, ignoring interrupts, so root is not taken while the source's
		// thread is still rebuilding it.
		while (!source.idle) {
			try {
				Thread.sleep(1l);
			} catch (InterruptedException ex) {
			}
		}
		this.root = source.root;
		this.start_index = startIndex;
		this.calculateFromBegin = false;
	}

	public Node executor(int page, BITargetKey targetKey) {

		// Waits, polling each millisecond, for any running calculation to finish before root is
		// examined.
		while (!idle) {
			try {
				Thread.sleep(1l);
			} catch (InterruptedException ex) {
			}
		}
		// Reuse path: the previous run finished from the beginning and left a tree. A null key
		// only reads the summary. A new key is recorded and its base summary added, while an
		// already recorded key passes null to addBaseSummaryData.
		if (this.calculateFromBegin && root != null &&(root.getChildLength() != 0||len==0)) {
            if(targetKey == null){
                return root.sumary(targetKey, len);
            }else{
                BITargetKey needCalculate = existed_sumIndex.containsKey(targetKey) ? null
                                                                                    : targetKey;
                if (needCalculate != null) {
                    existed_sumIndex.put(targetKey, 0);
                }

                return root.addBaseSummaryData(needCalculate, len).sumary(targetKey, len);
            }
		}
		// Otherwise the tree is built on a new thread for this key. A first call starts from a
		// fresh root holding start_gvi.
		ExecutorThread thread = new ExecutorThread();
		thread.key = targetKey;
        if(root == null){
            root = new Node(null,null);
            root.setIndex(start_gvi);
        }
		// The key is recorded before the thread starts, so a later call with it takes the reuse
		// path. A null key, which the map cannot hold, is not recorded.
		if (targetKey != null) {
			existed_sumIndex.put(targetKey, 0);
		}
		// The caller blocks on this Group until run() calls notifyAll in its finally block. The
		// thread starts while the caller holds the lock, so that notifyAll cannot come first.
		try {
			synchronized (this) {
				thread.start();
				wait();
			}
		} catch (InterruptedException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
		
		// run sets root to null when it catches TooManySumarysException, which is rethrown here in
		// the caller's thread.
		if(root == null){
		    throw new TooManySumarysException();
		}else{
		    return root.sumary(targetKey, len);
		}
		
	}
	
	public void release(){
	}

    /**
     * 分页获取根节点的子节点，每页 1 << PAGE_GROUP_STEP 个
     *
     * @param page 页码
     * @return 该页的节点，页码为负时返回null
     */
    public Node getPageResultNode(int page) {
        // 取页的下标不对
        if (page < 0) {
            return null;
        }
        
        // Page n covers children 16n up to 16n + 15; for example, page 2 takes children 32 to 47.
        int startChild = page << PAGE_GROUP_STEP;
        int endChild = (page + 1) << PAGE_GROUP_STEP;
        int childLen = this.root.getChildLength();
        Node pageNode = new Node(null,null);
        // Once more than endChild children exist, the page can be filled at once. Otherwise the
        // calculation may still be adding children.
        if (childLen > endChild) {
            this.addChildFromTo(pageNode, startChild, endChild);
        } else {
            // With startChild <= childLen <= endChild, a finished calculation gives a partial last
            // page: 40 children on page 2 give children 32 to 39. Otherwise the page waits for
            // more children.
            if (childLen >= startChild) {
                if (end_calculate) {
                	this.addChildFromTo(pageNode, startChild, childLen);
                } else {
                	addPageWhenReady(pageNode,startChild,endChild);
                }
            } else {
                // The page starts past the last child, so a finished calculation yields an empty
                // page.
                if (end_calculate) {
                	return pageNode;
                }
                addPageWhenReady(pageNode,startChild,endChild);
            }
        }
        return pageNode;
    }
    
    private void addPageWhenReady(Node pageNode,int startChild,int endChild) {
    	// Polls every 10 ms until the calculation ends or root has at least endChild children.
    	while (true) {
    		if(end_calculate||root.getChildLength()>=endChild){
    			break;
    		}
    		try {
    			Thread.sleep(10l);
    		} catch (InterruptedException ex) {
    		}
    	}
    	
    	int childLen = root.getChildLength();
		// 不在 逻辑上，此处应该没用，但考虑到并发 用小于
		if (end_calculate) {
			// After the calculation ends, the page is cut to what exists. It gets nothing if the
			// children stop before startChild, otherwise children up to the smaller of endChild
			// and the child count.
			if(childLen<startChild){
				return ;
			}else if(childLen>endChild){
               addChildFromTo(pageNode, startChild, endChild);
			}else{
               addChildFromTo(pageNode, startChild, childLen);
			}
		} else {
           // Still running, so the loop exited only because at least endChild children exist.
           addChildFromTo(pageNode, startChild, endChild);
		}
	}
    
    private void addChildFromTo(Node pageNode,int startChild,int endChild){
    // Adds root's children from startChild up to, but not including, endChild, by reference.
    // Callers pass an end no larger than the child count they read.
    for(int i = startChild;i<endChild;i++){
    	pageNode.addChild(root.getChild(i));
    }
    }

	private class ExecutorThread extends Thread {
		/**
		 * Target key of this run; run clears it after a successful run.
		 */
		private volatile BITargetKey key;
		/**
		 * Counts the calculators queued at leaf level; reset to 0 when the run ends.
		 */
		private volatile int sumcount;

		
		/**
		 * Builds the children of parent at level deepth from the rows in parent's index and
		 * recurses down to len. At that depth a summary calculator for the key is queued on the
		 * leaf.
		 */
		private void getSumIndexs(final int deepth, Node parent, List calculators, CubeCollectionGetter cubeGetter,
				BITableIndex tableIndex) {//传进的是那个分组下的index 根据这个index分组
			if(len == deepth){
				if(key != null){
					calculators.add(key.createSumaryCalculator(tableIndex, parent));
					sumcount ++;
				}
				return;
			}
			//前N级筛选得到的所有值的记录
			if(column[deepth].isLargeGroup()) {
				GroupValueIndex conditionIndex = parent.getIndex();
				if(conditionIndex == null || conditionIndex.isAllEmpty()){
					return;
				}
				Node brother = null;
				//获取建立第deepth层子节点
				//1,值去重
				//得到当前列的比较器
				final TreeSet<Object> treeSet = new TreeSet<Object>(column[deepth].getComparator());
				// Each row of the parent's index is mapped through the key's relation list to a
				// row of this column's table. Rows mapped to -1 and null values are skipped, and
				// the TreeSet drops duplicates and orders values by the column's comparator.
				final ConnectionRowGetter connectionGetter = new ConnectionRowGetter(DetailExecutor.createDirectTableConnection(column[deepth].getRelationList(key.createKey())));
				final BITableIndex ti = CubeIndexLoader.getInstance().getTableIndex(column[deepth]);
				final int columnIndex = column[deepth].getColumnIndex();
				conditionIndex.Traversal(new TraversalAction(){
					public void actionPerformed(int[] rows) {
						for(int i = 0, size = rows.length; i < size; i++){
							int row = connectionGetter.getConnectedRow(rows[i]);
							if(row > -1){
								Object value = ti.getRow(columnIndex,row);
								if(value != null) {
									treeSet.add(value);
								}
							}
						}
					}
				});
				//2，所有的有序值。buffer[]
				Iterator<Object> ite = treeSet.iterator();
				int bufferLen = treeSet.size();
				CubeCollectionGetter valueMap = column[deepth].createValueMap(key.createKey());
				// The sorted distinct values are looked up in the value map in one batch, which
				// gives their row indexes in the same order as buffer.
				Object[] buffer = valueMap.createKey(bufferLen);
				int index_b = 0;
				while (ite.hasNext()){
					buffer[index_b++] = ite.next();
				}
				//3，每个没用重复的比较器对应值的index
				Object[] valueIndexes = valueMap.get(buffer);
				for (int i = 0 ; i < bufferLen ; i++){
					//将两个值一对应 就获得了静止表格中一列一列的index
					Object obj = buffer[i];
					GroupValueIndex valueIndex = (GroupValueIndex)valueIndexes[i];
					GroupValueIndex childIndex = null;
					if(conditionIndex != null && valueIndex != null){
						// A child's rows are its parent's rows ANDed with the rows holding its
						// value. A child with no rows is dropped before it is linked or recursed
						// into.
						childIndex = conditionIndex.AND(valueIndex);
					}
					Node child = new Node(column[deepth], obj);//分组中的一个节点
					child.setIndex(childIndex);
					if(childIndex == null || childIndex.isAllEmpty()) continue;//||该节点下的数据没有，即没这个
					parent.addChild(child);
					getSumIndexs(deepth + 1, child, calculators, cubeGetter,tableIndex);
					if (deepth != len - 1 && child.getChildLength() == 0){//不是最后一级并且还没有子节点时，增加空节点再汇总
						//上层的筛选条件是全空的 必须加上一个元素!!!: 因为这里会出现  分组 > 分组 > 分组 > 汇总值,但如果上层的筛选条件是空的那么分组在自己这一层筛选的时候还是会有值 ,所以汇总到最后一级的时候会出现 分组 > 分组 > 值 这样明显错乱的的结构 
						child.addChild(createEmptyChild(key, deepth + 1));
					}
					if(brother != null){
						// Consecutive kept children are linked as siblings in value order.
						CubeUtils.setSibing(brother, child);
					}
					brother = child;
				}
			}else{
				// Ordinary columns walk the value map in its own order, one entry per value; a
				// null iterator leaves parent without children.
				Iterator<?> ite = column[deepth].createValueMapIterator(key.createKey());
				if(ite == null) return;
				Node brother = null;
				while(ite.hasNext()){
					Map.Entry<?, ?> ent = (Map.Entry<?, ?>)ite.next();
					Object value = ent.getKey();
					GroupValueIndex valueIndex = (GroupValueIndex)ent.getValue();
					GroupValueIndex childIndex = null;
					GroupValueIndex conditionIndex = parent.getIndex();
					if(conditionIndex != null && valueIndex != null){
						childIndex = conditionIndex.AND(valueIndex);
					}
					Node child = new Node(column[deepth], value);
					child.setIndex(childIndex);
					if(childIndex == null || childIndex.isAllEmpty()) continue;//||该节点下的数据没有，即没这个
					parent.addChild(child);
					getSumIndexs(deepth + 1, child, calculators, cubeGetter,tableIndex);
		            if (deepth != len - 1 && child.getChildLength() == 0){//不是最后一级并且还没有子节点时，增加空节点再汇总
		            	//上层的筛选条件是全空的 必须加上一个元素!!!: 因为这里会出现  分组 > 分组 > 分组 > 汇总值,但如果上层的筛选条件是空的那么分组在自己这一层筛选的时候还是会有值 ,所以汇总到最后一级的时候会出现 分组 > 分组 > 值 这样明显错乱的的结构
						child.addChild(createEmptyChild(this.key, deepth + 1));
					}
					
					if(brother != null){
						CubeUtils.setSibing(brother, child);
					}
					brother = child;
				}
			}
			
		}

		
		
		/**
		 * Builds a chain of nodes with empty data from level deepth down to level len - 1. For
		 * example, len 3 and deepth 1 give a level-1 node holding one level-2 node.
		 */
		private Node createEmptyChild(BITargetKey targetKey, int deepth) {//没数据是要显示  为 空 的
			
			if(deepth==len-1){
				return new Node(column[deepth], "");
				
			}
			Node node = new Node(column[deepth], "");
			node.addChild(createEmptyChild(targetKey, deepth+1));
			return node;
		}

		/**
		 * Copies the old tree's levels above start_index into new nodes with the same data and
		 * index, linking siblings as it goes, and regroups beneath the copy with getSumIndexs at
		 * start_index. With start_index 0 the root copy is regrouped entirely. With 1, each
		 * level-0 child is copied and regrouped below.
		 */
		private void createSumNode(int deepth, Node oldNode, List calculators, CubeCollectionGetter cubeGetter,
				BITableIndex tableIndex, Node currentRoot) {
            if (deepth >= start_index) {
				getSumIndexs(start_index, currentRoot, calculators, cubeGetter,tableIndex);
				if(currentRoot.getChildLength()==0){//没有子节点时补空节点
					currentRoot.addChild(createEmptyChild(key,deepth));
				}
			} else {
				Node brother = null;
				int oldLen = oldNode.getChildLength();
				for (int i = 0; i < oldLen; i++) {
					Node old_child  = oldNode.getChild(i);
                    Node sum_child = new Node(old_child,old_child.getData());
                    sum_child.setIndex(old_child.getIndex());
					currentRoot.addChild(sum_child);
					createSumNode(deepth + 1, old_child, calculators, cubeGetter,tableIndex, sum_child);
					if(brother != null){
						CubeUtils.setSibing(brother, sum_child);
					}
					brother = sum_child;
				}
            }

		}

		@Override
		public void run() {
			try {
				// These flags are cleared first, so paging and executor wait on this run from its
				// start.
				end_calculate = false;
				idle = false;
				// A null key builds nothing, but the finally block still wakes the caller.
				if(key == null) return;
				List calculators = new ArrayList();
				key.calculateFilterIndex();
				CubeCollectionGetter cubeGetter = key.createGroupValueMap();
				BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(key);
				if(column.length == 0){
					// With no grouping columns the single calculator runs on root itself, which is
					// why executor reuses a childless root when len is 0.
					calculators.add(key.createSumaryCalculator(tableIndex, root));
				}else{
                    Node exist_node = root;
                    Node currentRoot = new Node(exist_node, exist_node.getData());
                    currentRoot.setIndex(exist_node.getIndex());
                    createSumNode(0, exist_node, calculators, cubeGetter,tableIndex, currentRoot);
                    // The new tree replaces root only after it is fully built.
                    root = currentRoot;
				}
				try {
					CubeUtils.invokeCalculatorThreads(calculators);
				} catch (InterruptedException ex) {
				}
				// Resetting these lets the next executor call reuse this tree. After any other
				// exception they keep their values, and root keeps whatever it held when the
				// exception occurred.
				start_index = 0;
				key = null;
				calculateFromBegin = true;
			} catch(TooManySumarysException e){
				root = null;
			}catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
			} finally {
				// Wakes the caller blocked in executor; idle and end_calculate turn true only
				// after this.
				synchronized (Group.this) {
					Group.this.notifyAll();
				}
				end_calculate = true;
				idle = true;
				sumcount = 0;
			}
		}
	}
}
