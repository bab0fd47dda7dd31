/*
 * Entry point for reading cubes: it picks the cluster or local table-index loader, resolves table
 * indexes and column groups, and builds widget results in loadGroup. loadGroup collects the
 * targets with what they depend on and checks rights. It groups summary keys by table, builds one
 * tree per table through Group and merges them into the first tree. calculateTargets then fills
 * calculated targets, and copyNode filters and pages the tree. Like the generating loader, the
 * instance is a singleton replaced when the environment changes.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.sssecret.Group;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.cal.BICalculateTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.web.core.A.r;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取Cube的入口：表索引、字段的分组、Cube状态(2为可用)。
 */
public class CubeIndexLoader {

    private static CubeIndexLoader loader;

    private static class HOLDER {
        private static CubeIndexLoader instance = new CubeIndexLoader();
    }

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CubeIndexLoader.envChanged();
            }
        });
    }

    /**
     * 已有生成好的Cube时为可用
     */
    private volatile byte status = new File(CubeUtils.createBasePath()).exists() ? (byte) 2 : (byte) 0;

    public static CubeIndexLoader getInstance() {
        if (loader == null) {
            loader = HOLDER.instance;
        }
        return loader;
    }

    /**
     * The old instance's loaders are released before a new instance goes into HOLDER; the new one
     * reads its status again from the base path.
     */
    private static void envChanged() {
        if (loader != null) {
            loader.releaseAll();
        }
        loader = null;
        HOLDER.instance = new CubeIndexLoader();
    }

    public CubeTILoader getLoader() {
        // 集群模式下表可能在从机上
        if (BIClusterManager.getInstance().useCluster()) {
            return ClusterCubeReadingTableIndexLoader.getInstance();
        }
        return CubeReadingTableIndexLoader.getInstance();
    }

    public BITableIndex getTableIndex(BITableDefine define) {
        return getLoader().getTableIndex(define);
    }

    /**
     * Builds a key from the four parts and resolves it through the current loader, like the
     * BITableDefine overload.
     */
    public BITableIndex getTableIndex(String dbName, String schema, String tableName, String dbLink) {
        return getTableIndex(new BITableKey(dbName, schema, tableName, dbLink));
    }

    /**
     * 字段在目标表行上的分组：字符串和数字为CubeIndexGetter，日期为DateMapGenerator；表没有Cube时为null
     */
    public Object getGroup(ColumnKey key, BITableKey target) {
        // key itself serves as the table definition, so the index is that of the column's own
        // table; getRelationList(target) gives the path to target's rows.
        BITableIndex index = getTableIndex(key);
        return index == null ? null : index.loadGroup(key.getRelationList(target), key.getColumnIndex());
    }

    /**
     * The grouped result of a widget. Each target table's rows are narrowed by the session's
     * controls and rights and by the bound widget's selection, grouped by rowDimension as the target
     * sees them, and the targets' values and subtotals filled in; calculated targets follow once the
     * targets they use are there. With filterNode only the nodes that the dimensions' result filters
     * show are kept, and subtotalled again. A page below 0 gives every first-level node, otherwise
     * page n of them. Every target must be allowed to read every dimension of allDimension.
     */
    public Node loadGroup(BISumaryTarget[] usedTargets, BIDimension[] rowDimension, BIDimension[] allDimension,
                          BISumaryTarget[] allTargets, int page, boolean filterNode, BITargetBind bind, String sessionID) {
        // A null result for sessionID refuses the whole request before any target is read.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionID);
        if (info == null) {
            throw new NoneAccessablePrivilegeException();
        }
        List<BISumaryTarget> targets = new ArrayList<BISumaryTarget>();
        // targets holds each target once, with what a calculated target uses placed ahead of it.
        addTargets(usedTargets, allTargets, targets);
        // With filterNode, targets named by the row dimensions are added as well, so their values
        // are worked out along with the requested ones.
        for (int i = 0; filterNode && i < rowDimension.length; i++) {
            for (String name : rowDimension[i].getUsedTargets()) {
                addTargets(new BISumaryTarget[]{CubeUtils.getTargetByName(name, allTargets)}, allTargets, targets);
            }
        }
        Map<String, TargetGettingKey> targetMap = new HashMap<String, TargetGettingKey>();
        List<Object> keys = new ArrayList<Object>();
        List<BICalculatorTargetKey> calKeys = new ArrayList<BICalculatorTargetKey>();
        Map<BITableKey, List<BITargetKey>> tableKeys = new LinkedHashMap<BITableKey, List<BITargetKey>>();
        Map<BITableKey, BIDimensionTarget> tableTargets = new HashMap<BITableKey, BIDimensionTarget>();
        // Every target gets a key and a name entry in targetMap for showNode; calculated keys skip
        // the rights check and table grouping, as they are worked out later on the finished tree.
        for (BISumaryTarget target : targets) {
            BITargetKey key = target.createSumaryKey();
            targetMap.put(target.getName(), new TargetGettingKey(key, target.getName()));
            keys.add(key);
            if (key instanceof BICalculatorTargetKey) {
                calKeys.add((BICalculatorTargetKey) key);
                continue;
            }
            // A non-calculated target is cast to BIDimensionTarget, and any dimension of
            // allDimension it may not read refuses the request.
            for (BIDimension dim : allDimension) {
                if (!((BIDimensionTarget) target).hasAccessablePrivilege(dim, info)) {
                    throw new NoneAccessablePrivilegeException();
                }
            }
            // Keys are grouped by table in first-seen order, so the first table's tree becomes
            // root; the first target seen for a table decides how the dimensions map to its
            // columns.
            BITableKey table = key.createKey();
            if (!tableKeys.containsKey(table)) {
                tableKeys.put(table, new ArrayList<BITargetKey>());
                tableTargets.put(table, (BIDimensionTarget) target);
            }
            tableKeys.get(table).add(key);
        }
        int len = rowDimension.length;
        // With row dimensions but no summary target, a count over the first dimension's column
        // stands in; its table has no entry in tableTargets, so the columns come from the
        // dimensions alone.
        if (tableKeys.isEmpty() && len > 0) {
            // Without a target the dimension's values are grouped over its own table.
            for (BIDimension dim : allDimension) {
                if (!dim.hasAccessablePrivilege(info)) {
                    throw new NoneAccessablePrivilegeException();
                }
            }
            BITargetKey count = new CountKey(rowDimension[0].createColumnKey(null), null);
            tableKeys.put(count.createKey(), new ArrayList<BITargetKey>(Collections.singletonList(count)));
        }
        Node root = null;
        for (Map.Entry<BITableKey, List<BITargetKey>> entry : tableKeys.entrySet()) {
            BITableKey table = entry.getKey();
            // Each row dimension becomes a column key as seen from the table's first target, or
            // from the dimension itself when there is none.
            ColumnKey[] columns = new ColumnKey[len];
            for (int i = 0; i < len; i++) {
                BIDimensionTarget target = tableTargets.get(table);
                columns[i] = target == null ? rowDimension[i].createColumnKey(null) : target.createColumnKey(rowDimension[i]);
                columns[i].getRelationList(table);
            }
            // Session filters and the bound widget's selection are ANDed; if only one is non-null
            // it is used alone, and with neither, every row of the table is shown.
            GroupValueIndex gvi = info.createFilterGvi(columns, table);
            if (bind != null) {
                GroupValueIndex bindGvi = bind.createFilterIndex(table, sessionID);
                gvi = gvi == null ? bindGvi : gvi.AND(bindGvi);
            }
            if (gvi == null) {
                gvi = LargeGroupValueIndex.createAllShowIndex(getTableIndex(table).getRowCount());
            }
            Group group = new Group(columns, gvi);
            Node tableRoot = null;
            // tableRoot keeps the node returned for the table's last key; page is also passed to
            // Group.
            for (BITargetKey key : entry.getValue()) {
                tableRoot = group.executor(page, key);
            }
            // Later tables add only their own keys' values and any group values that root lacks.
            if (root == null) {
                root = tableRoot;
            } else {
                mergeNode(root, tableRoot, entry.getValue());
            }
        }
        // With no table to group, e.g. no summary target and no row dimension, an empty root
        // stands in.
        if (root == null) {
            root = new Node(null, null);
        }
        // A copy is passed because calculateTargets removes each key it works out, and calKeys is
        // needed again after filtering.
        calculateTargets(root, new ArrayList<BICalculatorTargetKey>(calKeys));
        if (filterNode) {
            // Filtering drops nodes, so totals are summed again over the len levels and calculated
            // targets are worked out anew; the second calculateTargets call may consume calKeys,
            // as it is the last use.
            root = copyNode(root, 0, rowDimension, targetMap, keys, 0, Integer.MAX_VALUE);
            for (Object key : keys) {
                if (!(key instanceof BICalculatorTargetKey)) {
                    root.sumary((BITargetKey) key, len);
                }
            }
            calculateTargets(root, calKeys);
        }
        // Page n keeps first-level nodes n*16 to n*16+15 (shift by 4), e.g. page 2 keeps 32 to 47;
        // dims is empty here, so nothing is filtered.
        if (page >= 0) {
            root = copyNode(root, 0, new BIDimension[0], targetMap, keys, page << 4, (page + 1) << 4);
        }
        return root;
    }

    /**
     * Adds the targets and, first, those they are worked out from, each once.
     */
    private static void addTargets(BISumaryTarget[] add, BISumaryTarget[] allTargets, List<BISumaryTarget> targets) {
        // The contains check lets a target used by several calculated targets appear once; null
        // entries are skipped.
        for (BISumaryTarget target : add) {
            if (target != null && !targets.contains(target)) {
                // Recursion adds what the calculated target uses before the target itself.
                if (target instanceof BICalculateTarget) {
                    List<BISumaryTarget> used = ((BICalculateTarget) target).createCalculateUseTarget(allTargets);
                    addTargets(used.toArray(new BISumaryTarget[used.size()]), allTargets, targets);
                }
                targets.add(target);
            }
        }
    }

    /**
     * Works out each calculated target once the values it reads are on the tree.
     */
    private static void calculateTargets(Node root, List<BICalculatorTargetKey> calKeys) {
        // Passes repeat until one works nothing out, and keys that never get ready stay
        // uncalculated. E.g. with [D, C] where D reads C: pass one does C, pass two does D, and
        // pass three ends the loop.
        for (boolean found = true; found; ) {
            found = false;
            for (Iterator<BICalculatorTargetKey> it = calKeys.iterator(); it.hasNext(); ) {
                BICalculatorTargetKey key = it.next();
                if (key.isAllFieldsReady(root)) {
                    key.doCalculator(null, root);
                    // Removing through the iterator is allowed during the loop and keeps a key
                    // from being worked out twice.
                    it.remove();
                    found = true;
                }
            }
        }
    }

    /**
     * Adds the nodes and values of another table's tree to the matching nodes (by value) of root.
     */
    private static void mergeNode(Node root, Node other, List<BITargetKey> keys) {
        // Only this table's keys are copied, so values from earlier tables on root stay untouched.
        for (BITargetKey key : keys) {
            root.setSumaryValue(key, other.getSumaryValue(key));
        }
        for (int i = 0; i < other.getChildLength(); i++) {
            Node child = other.getChild(i);
            Node match = null;
            // The first equal child wins; the scan is linear, so the cost grows with the product
            // of the two child counts.
            for (int j = 0; j < root.getChildLength() && match == null; j++) {
                match = ComparatorUtils.equals(root.getChild(j).getData(), child.getData()) ? root.getChild(j) : null;
            }
            if (match == null) {
                match = new Node(child, child.getData());
                // last is read before addChild so the new node can be linked as its sibling.
                Node last = root.getChildLength() == 0 ? null : root.getChild(root.getChildLength() - 1);
                root.addChild(match);
                if (last != null) {
                    last.setSibling(match);
                }
            }
            mergeNode(match, child, keys);
        }
    }

    /**
     * A copy of the tree with the nodes that the dimensions show, and of the first level only
     * those from start to end; a group left without children is dropped.
     */
    private static Node copyNode(Node node, int depth, BIDimension[] dims, Map<String, TargetGettingKey> targetMap, List<Object> keys, int start, int end) {
        // The copy carries the data, the index and the value of every key, calculated ones
        // included.
        Node copy = new Node(node, node.getData());
        copy.setIndex(node.getIndex());
        for (Object key : keys) {
            copy.setSumaryValue(key, node.getSumaryValue(key));
        }
        Node brother = null;
        // shown counts kept children only; filtered and dropped children do not advance it.
        for (int i = 0, shown = 0; i < node.getChildLength(); i++) {
            Node child = node.getChild(i);
            // Filtering applies only at depths that have a dimension; with an empty dims every
            // node passes.
            if (depth < dims.length && !dims[depth].showNode(child, targetMap)) {
                continue;
            }
            // Below the first level no page limit applies; the next dimension filters the child's
            // own children.
            Node childCopy = copyNode(child, depth + 1, dims, targetMap, keys, 0, Integer.MAX_VALUE);
            // && binds before ||, so a group that lost all its children is dropped without
            // counting; any other node bumps shown and is skipped until shown passes start. E.g.
            // with start 32 and end 48, the kept nodes at positions 32 to 47 are added.
            if (child.getChildLength() > 0 && childCopy.getChildLength() == 0 || shown++ < start) {
                continue;
            }
            if (brother != null) {
                brother.setSibling(childCopy);
            }
            if (shown > end) {
                // the first node past the page is only the last one's sibling: it tells that a next page exists
                break;
            }
            copy.addChild(childCopy);
            brother = childCopy;
        }
        return copy;
    }

    /**
     * 字段在其表Cube中的列；表还没有Cube时列号为-1
     */
    public ColumnKey createColumnKey(BIDataColumn column) {
        // column serves as the table definition here, and a returned index must be a
        // BIAbstractTableIndex for the cast.
        BITableIndex index = getTableIndex(column);
        return new ColumnKey(column, index == null ? -1 : ((BIAbstractTableIndex) index).getColumnIndex(column.getFieldName())) {
            private static final long serialVersionUID = 1L;
        };
    }

    /**
     * 2 marks a usable cube; a new instance starts at 2 when the base path exists, else 0.
     */
    public byte getTableStatus() {
        return status;
    }

    /**
     * status is volatile, so a new value set here is seen at once by threads calling
     * getTableStatus.
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * The reading loader is the one getLoader picks at call time, which depends on cluster mode;
     * the generating loader is released as well.
     */
    public void releaseAll() {
        getLoader().releaseAll();
        CubeGeneratingTableIndexLoader.getInstance().releaseAll();
    }
}
