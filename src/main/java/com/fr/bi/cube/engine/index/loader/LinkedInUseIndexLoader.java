/*
 * Builds one in-use link index for a single column field key whose relations form a chain of
 * tables. generateCube fetches the index of cfk's own table and of the chain's last foreign-key
 * table, and derives the nested directory name from the chain. Unless the copy under the table
 * path already has matching version files, the table index writes the map into the temporary path,
 * using the far table's row count. The static createLinkIndexName helpers set the directory naming
 * that LinkedBasicIndexLoader also follows. Exceptions are logged and recorded against cfk instead
 * of being thrown.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIFieldDefine;
import com.fr.bi.log.BILogManager;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class LinkedInUseIndexLoader implements CubeGenerator, Callable<Object> {

    private ColumnFieldKey cfk;
    private boolean forceGenerate;

    public LinkedInUseIndexLoader(ColumnFieldKey cfk, boolean forceGenerate) {
        this.cfk = cfk;
        this.forceGenerate = forceGenerate;
    }

    public Object call() throws Exception {
        generateCube();
        return null;
    }

    /**
     * Override point for the loader; here it is the generating loader singleton.
     */
    protected CubeTILoader getLoader() {
        return CubeGeneratingTableIndexLoader.getInstance();
    }

    public void generateCube() {

        CubeTILoader loader = getLoader();
        try {
            // The index is fetched before the early returns. Any exception from here on, including
            // a failed cast, is caught by the outer catch and logged as a failed relation.
            TableIndex currentIndex = (TableIndex) loader.getTableIndex(cfk.createKey());
            BITableRelation[] relations = cfk.getRelations();
            // An empty chain has nothing to link.
            if (relations == null || relations.length == 0) {
                return;
            }
            // No index is built when the chain's first primary-key field name equals cfk's own
            // field name.
            if (ComparatorUtils.equals(relations[0].getPrimaryKey().getFieldName(), cfk.getFieldName())) {
                return;
            }

            String dbName = cfk.getDbName();
            String tableName = cfk.getTableName();
            String dbLink = cfk.getDBLink();
            String schema = cfk.getSchema();
            // The map is written under the temporary path, but the version check below reads the
            // copy under the table path.
            String rootTempPath = CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
            String rootPath = CubeUtils.createTablePath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
            File rootPathFile = new File(rootTempPath);
            if (!rootPathFile.exists()) {
                rootPathFile.mkdirs();
            }

            // Example: chain [A.id→B.aid, B.id→C.bid] gives linkedindex<A id part>_TO_<B aid
            // part>/linkedindex<B id part>_TO_<C bid part>, one directory per relation.
            String indexPath = createLinkIndexName(relations);
            File indexFile = new File(rootTempPath, indexPath);
            File indexFileDest = new File(rootPath, indexPath);

            // The row count comes from the last relation's foreign-key table, the far end of the
            // chain.
            BITableIndex foreignIndex = loader.getTableIndex(relations[relations.length - 1].getForeignKey().createKey());

            long rowCount = foreignIndex.getRowCount();

            // Short-circuiting means the relation version is computed only when generation is not
            // forced and the destination directory exists.
            if (forceGenerate || !indexFileDest.exists() || !checkVersion(indexFileDest, CubeUtils.createRelationVersionValue(loader, cfk.getRelations()))) {

                try {
                    // Throwable is caught here so errors raised during the write are also recorded
                    // against cfk.
                    currentIndex.createInUseLinkedIndexMap(loader, cfk, indexFile, rowCount);

                } catch (Throwable e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    BILogManager.getInstance().error_relation(cfk, e.getClass().getName() + ":" + e.getMessage());
                }
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            BILogManager.getInstance().error_relation(cfk, ex.getClass().getName() + ":" + ex.getMessage());
        }
    }

    /**
     * Example: primary key db1/s/orders/id and foreign key db1/s/items/order_id give
     * linkedindexdb1_s_orders_id_TO_db1_s_items_order_id; a null part appends the text null.
     */
    public static String createLinkIndexName(BITableRelation relation) {
        BIFieldDefine primaryKey = relation.getPrimaryKey();
        BIFieldDefine foreignKey = relation.getForeignKey();
        StringBuffer indexName = new StringBuffer();
        indexName.append("linkedindex");
        indexName.append(primaryKey.getDbName());
        indexName.append("_");
        indexName.append(primaryKey.getSchema());
        indexName.append("_");
        indexName.append(primaryKey.getTableName());
        indexName.append("_");
        indexName.append(primaryKey.getFieldName());
        indexName.append("_TO_");
        indexName.append(foreignKey.getDbName());
        indexName.append("_");
        indexName.append(foreignKey.getSchema());
        indexName.append("_");
        indexName.append(foreignKey.getTableName());
        indexName.append("_");
        indexName.append(foreignKey.getFieldName());
        return indexName.toString();
    }

    /**
     * Full path under a table directory: <directory>/linkedindex/<nested chain path>.
     */
    public static String createLinkIndexName(String directory, BITableRelation[] relations) {

        return directory + File.separator + "linkedindex" + File.separator + createLinkIndexName(relations);
    }

    public static String createLinkIndexName(BITableRelation[] relations) {
        StringBuffer indexPath = new StringBuffer();
        for (BITableRelation relation : relations) {
            indexPath.append(createLinkIndexName(relation));
            indexPath.append(File.separator);
        }

        // Drops the trailing separator; an empty array makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        return indexPath.substring(0, indexPath.length() - 1);
    }

    /**
     * The same two-stage check as in LinkedBasicIndexLoader: format number 25 first, then the
     * relation version, with file names built from this loader's cfk field name.
     */
    private boolean checkVersion(File file, int relationVersion) {
        try {
            File versionFile = new File(file, "version_index" + cfk.getFieldName() + ".fcube");
            if (!versionFile.exists()) {

                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String version = list.get(0);
                if (Integer.parseInt(version) != 25) {

                    return false;
                }
            } else {

                return false;
            }
            return checkRelationVersion(file, relationVersion);
        } catch (Exception e) {
        }
        return false;

    }

    /*
     * 检查关联关系版本号
     */
    private boolean checkRelationVersion(File file, int relationVersion) {
        try {

            File versionFile = new File(file, "version_relation" + cfk.getFieldName() + ".fcube");
            if (!versionFile.exists()) {
                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String version = list.get(0);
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
     * Holds nothing that needs releasing.
     */
    public void release() {
    }
}
