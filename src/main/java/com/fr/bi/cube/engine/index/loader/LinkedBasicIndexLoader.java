/*
 * Builds on-disk link indexes for one table along each chain of relations reachable from it,
 * walking the relations depth-first. generateCube creates the temporary linkedindex directory and
 * checks that the table is in the cube. It then gets the table's index from the generating loader
 * and starts dealWithMoreTable at the table itself. At each level, every relation importing into
 * the current table is appended to a cloned path. An index for the whole path is written through
 * the start table's TableIndex when the target table qualifies and the stored version files are
 * missing, stale or ignored because generation is forced.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.log.BILogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class LinkedBasicIndexLoader implements CubeGenerator, Callable<Object> {

    /**
     * When true, each qualifying link index is rebuilt whatever its version files say;
     * LinkedBasicIndexOneTableLoader always passes true.
     */
    private boolean forceGenerate;
    private String dbName;
    private String tableName;
    private String schema;
    private String dbLink;

    public LinkedBasicIndexLoader(String dbName, String schema, String tableName, String dbLink, boolean forceGenerate) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.schema = schema;
        this.dbLink = dbLink;
        this.forceGenerate = forceGenerate;
    }

    /**
     * Lets the generator run as a task in an executor; it returns null, and unchecked exceptions
     * from generateCube reach the caller.
     */
    public Object call() throws Exception {
        generateCube();
        return null;
    }

    /**
     * Decides whether the path ending at target gets an index written; this version ignores the
     * path and only asks whether the target table is in the cube, and subclasses also test the
     * path.
     */
    protected boolean containsOneTable(BITableKey target, ColumnFieldKey cfk) {
        return containsTable(target);
    }

    protected boolean containsTable(BITableKey target) {
        return CubeUtils.containsTable(target);
    }

    public void generateCube() {
        // Index directories are created and written under the table's temporary path; the table
        // path in destRootPath is passed in the ...ForTemp arguments and is where existing indexes
        // are looked up for the version check.
        String rootPath = CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
        String destRootPath = CubeUtils.createTablePath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
        File rootFilePath = new File(rootPath);
        // Only the root is created here; the nested directory for each relation is created as its
        // index is written.
        if (!rootFilePath.exists()) {
            rootFilePath.mkdirs();
        }
        BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
        // A table that is not in the cube gets no link indexes.
        if (containsTable(key)) {
            CubeTILoader loader = getLoader();

            BITableIndex index = loader.getTableIndex(key);
            // With no index for the start table there is nothing to link from. The walk starts at
            // the table itself, with empty paths, both directories as current and last, and
            // isFirst true.
            if (index == null) {
                return;
            }
            //每个字段构造一次
            dealWithMoreTable(
                    key,
                    key,
                    loader,
                    key,
                    new ArrayList<BITableRelation>(),
                    new ArrayList<BITableRelation>(),
                    rootFilePath,
                    new File(destRootPath),
                    rootFilePath,
                    new File(destRootPath),
                    true
            );
        }
    }

    /**
     * Override point for the loader used to fetch indexes; here it is the generating loader
     * singleton.
     */
    protected CubeTILoader getLoader() {
        return CubeGeneratingTableIndexLoader.getInstance();
    }

    /**
     * Override point for the relation source; only dealWithMoreTable calls it, while the
     * self-relation variant asks the connection manager directly.
     */
    protected Iterator<BITableRelation> getImportConnectionIterator(BITableKey current) {
        return BIConnectionManager.getInstance().getImportConnectionIterator(current);
    }

    /*
        获取和本表任何字段直接或间接产生关联的所有表的字段关联关系
         */
    private void dealWithMoreTable(BITableKey parentTable, BITableKey currentTable, CubeTILoader loader, BITableKey lastTable,
                                   ArrayList<BITableRelation> relations, ArrayList<BITableRelation> relationsForCFK, File currentFile, File currentFileForTemp,
                                   File lastFile, File lastFileForTemp, boolean isFirst) {
        //迭代关联关系
        Iterator<BITableRelation> fit = getImportConnectionIterator(currentTable);
        // nextTable below is the foreign-key table of each relation, and the walk continues into
        // it.
        while (fit.hasNext()) {
            //每个关联分支都从本层传入的状态开始
            boolean first = isFirst;
            BITableKey previousTable = lastTable;
            File previousFile = lastFile;
            File previousFileForTemp = lastFileForTemp;
            BITableRelation fr = fit.next();
            //新加的列关联的表---一定是主表
            ArrayList<BITableRelation> next = (ArrayList<BITableRelation>) relations.clone();
            ArrayList<BITableRelation> nextCFKList = (ArrayList<BITableRelation>) relationsForCFK.clone();
            next.add(fr);
            nextCFKList.add(fr);
            //由后一个表和前一个关联
            BITableKey nextTable = fr.getForeignKey().createKey();
            //从一开始到这一层的关联都写一遍。
            String indexName = LinkedInUseIndexLoader.createLinkIndexName(fr);

            // Directories nest one level per relation, so chain A→B→C maps to linkedindex/<A→B
            // name>/<B→C name>, the same layout
            // LinkedInUseIndexLoader.createLinkIndexName(BITableRelation[]) produces.
            File indexFile = new File(currentFile, indexName);
            File indexFileForTemp = new File(currentFileForTemp, indexName);

            BITableRelation[] relationArray = nextCFKList.toArray(new BITableRelation[nextCFKList.size()]);
            // Built from the full path, so the key is tied to the primary key of the first
            // relation in the chain.
            ColumnFieldKey cfk = createColumnFieldKey(relationArray);
            if (cfk == null) {
                continue;
            }
            // Only a qualifying target gets an index, but the walk continues past it in either
            // case.
            if (containsOneTable(nextTable, cfk)) {
                int relationVersion = CubeUtils.createRelationVersionValue(loader, relationArray);
                // The relation version is computed for the whole path, and the index is rebuilt
                // unless the directory under the table path has version files matching 25 and this
                // version.
                if (forceGenerate || !indexFileForTemp.exists() || !checkVersion(cfk, indexFileForTemp, relationVersion)) {

                    // parentTable never changes during recursion, so every index in the walk is
                    // written through the start table's index, cast to TableIndex.
                    TableIndex index = (TableIndex) loader.getTableIndex(parentTable);
                    if (!indexFile.exists()) {
                        indexFile.mkdirs();
                    }
                    DirectTableConnection connection = null;
                    try {
                        // next holds only the relations added since the last successful write, so
                        // the connection spans that segment, and previousFile /
                        // previousFileForTemp point at the last written index; the incoming
                        // isFirst is passed rather than the branch's first.
                        connection = CubeUtils.createDirectTableConnection(loader, next);
                        index.createIDLinkedIndexMap(cfk, indexFile, previousFile, previousFileForTemp, isFirst, connection, relationVersion);
                        // On success the branch moves forward, so the recursion below continues
                        // from this index; on failure the old state is kept, and deeper levels
                        // still link back to the last index that was written.
                        previousFile = indexFile;
                        previousTable = nextTable;
                        previousFileForTemp = indexFileForTemp;
                        first = false;
                        next = new ArrayList<BITableRelation>();
                    } catch (Throwable e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        BILogManager.getInstance().error_relation(cfk, e.getClass().getName() + ":" + e.getMessage());

                    } finally {
                        // The connection is released whether the write succeeded or failed.
                        if (connection != null) {

                            connection.release();
                        }
                    }
                }

            }
            // After a self-relation, the variant that skips self-relations handles the next level,
            // so two self-relations never follow each other directly.
            if (!fr.isSelfRelation()) {
                //这个地方注意，这个方法做两次的时候会有重复的关联
                dealWithMoreTable(parentTable, nextTable, loader, previousTable, next, nextCFKList, indexFile, indexFileForTemp, previousFile, previousFileForTemp, first);
            } else {
                dealWithMoreTableWithOutSelfRelation(parentTable, nextTable, loader, previousTable, next, nextCFKList, indexFile, indexFileForTemp, previousFile, previousFileForTemp, first);
            }
        }
    }

    /**
     * Uses the first relation's primary-key field together with the whole chain; returns null for
     * an empty chain.
     */
    public ColumnFieldKey createColumnFieldKey(BITableRelation[] relations) {
        if (relations.length == 0) {
            return null;
        }
        BITableRelation relation = relations[0];
        return new ColumnFieldKey(relation.getPrimaryKey(), relations);
    }

    /*
    获取和本表任何字段直接或间接产生关联的所有表的字段关联关系
     */
    private void dealWithMoreTableWithOutSelfRelation(BITableKey parentTable, BITableKey currentTable, CubeTILoader loader, BITableKey lastTable,
                                                      ArrayList<BITableRelation> relations, ArrayList<BITableRelation> relationsForCFK, File currentFile, File currentFileForTemp,
                                                      File lastFile, File lastFileForTemp, boolean isFirst) {
        //迭代关联关系
        Iterator<BITableRelation> fit = BIConnectionManager.getInstance().getImportConnectionIterator(currentTable);
        // Same steps as dealWithMoreTable, except that self-relations are skipped, relations come
        // straight from the connection manager, failures are only logged and not recorded against
        // the relation, and each branch recurses back into dealWithMoreTable.
        while (fit.hasNext()) {
            //每个关联分支都从本层传入的状态开始
            boolean first = isFirst;
            BITableKey previousTable = lastTable;
            File previousFile = lastFile;
            File previousFileForTemp = lastFileForTemp;
            BITableRelation fr = fit.next();
            //新加的列关联的表---一定是主表
            if (fr.isSelfRelation()) {
                continue;
            }
            ArrayList<BITableRelation> next = (ArrayList<BITableRelation>) relations.clone();
            ArrayList<BITableRelation> nextCFKList = (ArrayList<BITableRelation>) relationsForCFK.clone();
            next.add(fr);
            nextCFKList.add(fr);
            //由后一个表和前一个关联
            BITableKey nextTable = fr.getForeignKey().createKey();
            //从一开始到这一层的关联都写一遍。
            String indexName = LinkedInUseIndexLoader.createLinkIndexName(fr);

            File indexFile = new File(currentFile, indexName);
            File indexFileForTemp = new File(currentFileForTemp, indexName);

            BITableRelation[] relationArray = nextCFKList.toArray(new BITableRelation[nextCFKList.size()]);
            ColumnFieldKey cfk = createColumnFieldKey(relationArray);
            if (cfk == null) {
                continue;
            }
            if (containsOneTable(nextTable, cfk)) {
                int relationVersion = CubeUtils.createRelationVersionValue(loader, relationArray);
                if (forceGenerate || !indexFileForTemp.exists() || !checkVersion(cfk, indexFileForTemp, relationVersion)) {

                    TableIndex index = (TableIndex) loader.getTableIndex(parentTable);
                    if (!indexFile.exists()) {
                        indexFile.mkdirs();
                    }
                    DirectTableConnection connection = null;
                    try {
                        connection = CubeUtils.createDirectTableConnection(loader, next);
                        index.createIDLinkedIndexMap(cfk, indexFile, previousFile, previousFileForTemp, isFirst, connection, relationVersion);
                        first = false;
                        previousFile = indexFile;
                        previousTable = nextTable;
                        previousFileForTemp = indexFileForTemp;
                        next = new ArrayList<BITableRelation>();
                    } catch (Throwable e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    } finally {
                        if (connection != null) {

                            connection.release();
                        }
                    }

                }

            }
            //这个地方注意，这个方法做两次的时候会有重复的关联
            dealWithMoreTable(parentTable, nextTable, loader, previousTable, next, nextCFKList, indexFile, indexFileForTemp, previousFile, previousFileForTemp, first);
        }
    }

    /*
     *检查版本
     */
    private boolean checkVersion(ColumnFieldKey column, File file, int relationVersion) {
        try {

            // The version files sit inside the index directory and are named after cfk's field
            // name.
            File versionFile = new File(file, "version_index" + column.getFieldName() + ".fcube");
            if (!versionFile.exists()) {

                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String version = list.get(0);
                // The first line must parse to exactly 25; an empty file or a different number
                // fails the check.
                if (Integer.parseInt(version) != 25) {

                    return false;
                }
            } else {

                return false;
            }
            // The relation version is compared only after the format number matches.
            return checkRelationVersion(column, file, relationVersion);
        } catch (Exception e) {
        }
        // Any exception while reading, such as a non-numeric first line, counts as outdated, so
        // the index is rebuilt.
        return false;

    }

    /*
     * 检查关联关系版本号
     */
    private boolean checkRelationVersion(ColumnFieldKey column, File file, int relationVersion) {
        try {

            File versionFile = new File(file, "version_relation" + column.getFieldName() + ".fcube");
            if (!versionFile.exists()) {
                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String version = list.get(0);
                // Example: if the current chain gives version 1234, a file whose first line is
                // 1234 passes, while 1233 or a missing file forces a rebuild.
                if (Integer.parseInt(version) != relationVersion) {

                    return false;
                }
            } else {

                return false;
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Nothing to release; connections are already released after each write.
     */
    public void release() {

    }


}
