/*
 * Ranks the leaf values of one chosen source target within each group of a result tree and writes
 * the rank to every leaf. calCalculateTarget goes down start_group levels along first children,
 * makes one RankDealWith task for that node and each of its siblings, and runs them through
 * CubeUtils.invokeCalculatorThreads. Each task counts the distinct values in comparator order,
 * assigns competition ranks, and writes them under this key's TargetGettingKey. The type field
 * picks ascending or descending order.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class BIRankCalTargetKey extends BIConfiguratedCalculatorTargetKey {
    private static final long serialVersionUID = 1025031441134463188L;
    /**
     * 0 selects the ascending comparator; any other value selects descending.
     */
    private int type = 0;

    public BIRankCalTargetKey(String targetName, String calKeyName, Map targetMap, int start_group, int type) {
        super(targetName, calKeyName, targetMap, start_group);
        this.type = type;
    }

    @Override
    public int getSumaryType() {
        return 0;
    }

    @Override
    public void calCalculateTarget(Node root) {
        // Without a source key no ranks are written.
        if (getCalKey() == null) {
            return;
        }
        Node current = root;
        int i = 0;
        // Stops early if the tree is shallower than start_group. With start_group 1 the groups are
        // the root's first child and all of its siblings.
        while (i < start_group && current.getFirstChild() != null) {
            current = current.getFirstChild();
            i++;
        }
        List<Callable<Object>> callers = new ArrayList<Callable<Object>>();
        // One task per group node; each task writes only to leaves whose ancestor at the group's
        // depth is its own node.
        while (current != null) {
            callers.add(new RankDealWith(current));
            current = current.getSibling();
        }
        try {
            CubeUtils.invokeCalculatorThreads(callers);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + 879569108;
        // Rank direction is mixed in, so ascending and descending keys over the same source hash
        // differently.
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass())
            return false;
        BIRankCalTargetKey other = (BIRankCalTargetKey) obj;
        if (type != other.type) {
            return false;
        }
        return true;
    }

    private class RankDealWith implements Callable {
        private Node rank_node;

        private RankDealWith(Node root) {
            this.rank_node = root;
        }

        @Override
        public Object call() throws Exception {
            // Counts the levels i from the group node down to its first leaf, then walks sibling
            // links from that leaf while isNotEnd holds.
            Object calKey = getCalKey();
            //格子节点
            int i = 0;
            Node grid = rank_node;
            while (grid.getFirstChild() != null) {
                i++;
                grid = grid.getFirstChild();
            }
            Comparator comparator = type == 0 ? BIConstant.COMPARATOR.COMPARABLE.ASC : BIConstant.COMPARATOR.COMPARABLE.DESC;
            Comparable sumaryValue;
            // Maps each distinct value to how many leaves hold it, ordered by the chosen
            // comparator.
            TreeMap<Comparable, Integer> sort = new TreeMap<Comparable, Integer>(comparator);
            Integer cur;
            for (Node node = grid; isNotEnd(node, i); node = node.getSibling()) {
                sumaryValue = (Comparable) node.getSumaryValue(calKey);
                cur = sort.get(sumaryValue);
                if (cur == null) {
                    cur = new Integer(1);
                } else {
                    cur = new Integer(cur.intValue() + 1);
                }
                sort.put(sumaryValue, cur);
            }
            Map<Comparable, Integer> ranks = new HashMap<Comparable, Integer>();
            // Tied values share a rank and the next rank skips past them. Ascending values 5, 3,
            // 5, 8 give counts {3:1, 5:2, 8:1} and ranks 3→1, 5→2, 8→4.
            int rank = 1;
            for (Map.Entry<Comparable, Integer> entry : sort.entrySet()) {
                Comparable d = entry.getKey();
                ranks.put(d, new Integer(rank));
                rank += entry.getValue();
            }
            Number sumaryNumber;
            for (Node node = grid; isNotEnd(node, i); node = node.getSibling()) {
                sumaryNumber = node.getSumaryValue(calKey);
                // The rank is looked up again by each leaf's own value, so all tied leaves get the
                // same Integer.
                node.setSumaryValue(createTargetKey(), ranks.get(sumaryNumber));
            }
            return null;
        }

        /**
         * Climbs i parents from the node and is true only when that ancestor is rank_node; a null
         * node ends the walk.
         */
        private boolean isNotEnd(Node node, int i) {
            if (node == null) {
                return false;
            }
            Node parent = node;
            int k = 0;
            //分组节点
            while (k < i) {
                k++;
                parent = parent.getParent();
            }
            return parent == rank_node;
        }
    }
}
