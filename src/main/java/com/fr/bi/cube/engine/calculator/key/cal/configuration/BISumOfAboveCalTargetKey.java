/*
 * Writes a running total of one source target's leaf values within each group of a result tree.
 * calCalculateTarget goes down start_group levels along first children, makes one SumDealWith task
 * for that node and each of its siblings, and runs them through CubeUtils.invokeCalculatorThreads.
 * Each task walks its group's leaves by sibling links and stores the total so far on each leaf
 * under this key's TargetGettingKey. An interruption while the tasks run is logged.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BISumOfAboveCalTargetKey extends BIConfiguratedCalculatorTargetKey {
    private static final long serialVersionUID = 5169050385302976329L;

    public BISumOfAboveCalTargetKey(String targetName, String calKeyName, Map targetMap, int start_group) {
        super(targetName, calKeyName, targetMap, start_group);
    }

    @Override
    public int getSumaryType() {
        return 0;
    }

    @Override
    public void calCalculateTarget(Node root) {
        // With no source key the method returns before writing anything.
        if (getCalKey() == null) {
            return;
        }
        Node current = root;
        int i = 0;
        // Goes down at most start_group levels, stopping early at a node with no children.
        while (i < start_group && current.getFirstChild() != null) {
            current = current.getFirstChild();
            i++;
        }
        List<Callable<Object>> callers = new ArrayList<Callable<Object>>();
        // Each task gets one group node, and its isNotEnd check keeps its writes to leaves under
        // that node.
        while (current != null) {
            callers.add(new SumDealWith(current));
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
        // A fixed class constant keeps these hashes apart from other configured keys built on the
        // same base fields.
        result = prime * result + 1242855241;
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
        return true;
    }

    private class SumDealWith implements Callable {
        private Node group_node;

        private SumDealWith(Node root) {
            this.group_node = root;
        }

        @Override
        public Object call() throws Exception {
            // i is the depth of the first leaf below the group node; isNotEnd uses it to find each
            // leaf's ancestor at the group's level.
            Object calKey = getCalKey();
            //格子节点
            int i = 0;
            Node grid = group_node;
            while (grid.getFirstChild() != null) {
                i++;
                grid = grid.getFirstChild();
            }
            // Starts at 0 for every group. Leaf values 2, 5, 1 give 2.0, 7.0, 8.0; a leaf with no value adds nothing.
            double sum = 0;
            Number sumaryNumber;
            for (Node node = grid; isNotEnd(node, i); node = node.getSibling()) {
                sumaryNumber = node.getSumaryValue(calKey);
                sum += sumaryNumber == null ? 0 : sumaryNumber.doubleValue();
                // Each leaf stores a new Double of the total reached after adding its own value,
                // in sibling order.
                node.setSumaryValue(createTargetKey(), new Double(sum));
            }
            return null;
        }

        /**
         * True only when the ancestor i levels up is group_node, which keeps the total from running
         * into the next group's leaves.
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
            return parent == group_node;
        }
    }
}
