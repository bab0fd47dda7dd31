package com.fr.bi.cube.engine.result;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One node of a grouped result: the value of its column, the rows under it, its children and the
 * summary values of each target. A TargetGettingKey and the target key it wraps name the same value.
 */
public class Node {
    private static final Object NULL = new Object();

    private Object data;
    private GroupValueIndex index;
    private Node parent;
    private Node sibling;
    private List<Node> children = Collections.synchronizedList(new ArrayList<Node>());
    private Map<Object, Object> sumaryValues = new ConcurrentHashMap<Object, Object>();

    /**
     * @param key the column of this level, or the node this one copies; nothing reads it back
     */
    public Node(Object key, Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public GroupValueIndex getIndex() {
        return index;
    }

    public void setIndex(GroupValueIndex index) {
        this.index = index;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * A node keeps its first parent, so a page node that lists children of a cached tree leaves
     * their parent links as they are.
     */
    public void addChild(Node child) {
        if (child.parent == null) {
            child.parent = this;
        }
        children.add(child);
    }

    public int getChildLength() {
        return children.size();
    }

    public Node getChild(int i) {
        return children.get(i);
    }

    public Node getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    public void setSibling(Node sibling) {
        this.sibling = sibling;
    }

    /**
     * The next node at the same depth: the linked sibling, or else the first child of the
     * parent's next sibling that has children.
     */
    public Node getSibling() {
        if (sibling != null || parent == null) {
            return sibling;
        }
        for (Node p = parent.getSibling(); p != null; p = p.getSibling()) {
            if (p.getChildLength() > 0) {
                return p.getFirstChild();
            }
        }
        return null;
    }

    private static Object valueKey(Object key) {
        return key instanceof TargetGettingKey ? ((TargetGettingKey) key).getTargetKey() : key;
    }

    public void setSumaryValue(Object key, Object value) {
        Object k = valueKey(key);
        if (k != null) {
            sumaryValues.put(k, value == null ? NULL : value);
        }
    }

    public Number getSumaryValue(Object key) {
        Object k = valueKey(key);
        Object v = k == null ? null : sumaryValues.get(k);
        return v instanceof Number ? (Number) v : null;
    }

    /**
     * Works out the leaf values of key (the leaves are at depth len) on a tree grouped before.
     */
    public Node addBaseSummaryData(BITargetKey key, int len) {
        if (key == null) {
            return this;
        }
        key.calculateFilterIndex();
        List<SumaryCalculator> calculators = new ArrayList<SumaryCalculator>();
        addCalculators(key, CubeIndexLoader.getInstance().getTableIndex(key), len, calculators);
        try {
            CubeUtils.invokeCalculatorThreads(calculators);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    private void addCalculators(BITargetKey key, BITableIndex ti, int len, List<SumaryCalculator> list) {
        if (len == 0) {
            SumaryCalculator c = key.createSumaryCalculator(ti, this);
            if (c != null) {
                list.add(c);
            }
            return;
        }
        for (int i = 0; i < getChildLength(); i++) {
            getChild(i).addCalculators(key, ti, len - 1, list);
        }
    }

    /**
     * Fills the subtotals of key above the leaves (depth len) from the children's values; a node
     * with no children left has none.
     */
    public Node sumary(BITargetKey key, int len) {
        if (key != null && len > 0) {
            for (int i = 0; i < getChildLength(); i++) {
                getChild(i).sumary(key, len - 1);
            }
            setSumaryValue(key, key.calculateChildNodes(children));
        }
        return this;
    }

    private List<Double> childValues(TargetGettingKey key) {
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < getChildLength(); i++) {
            Number n = getChild(i).getSumaryValue(key);
            if (n != null) {
                values.add(n.doubleValue());
            }
        }
        return values;
    }

    public double getChildAVGValue(TargetGettingKey key) {
        List<Double> values = childValues(key);
        double sum = 0;
        for (Double d : values) {
            sum += d;
        }
        return values.isEmpty() ? 0 : sum / values.size();
    }

    /**
     * The N-th largest child value: children at or above it are the top N.
     */
    public double getChildTOPNValueLine(TargetGettingKey key, int n) {
        List<Double> values = childValues(key);
        if (n <= 0 || values.isEmpty()) {
            return Double.POSITIVE_INFINITY;
        }
        Collections.sort(values, Collections.reverseOrder());
        return values.get(Math.min(n, values.size()) - 1);
    }

    /**
     * The N-th smallest child value: children at or below it are the bottom N.
     */
    public double getChildBottomNValueLine(TargetGettingKey key, int n) {
        List<Double> values = childValues(key);
        if (n <= 0 || values.isEmpty()) {
            return Double.NEGATIVE_INFINITY;
        }
        Collections.sort(values);
        return values.get(Math.min(n, values.size()) - 1);
    }
}
