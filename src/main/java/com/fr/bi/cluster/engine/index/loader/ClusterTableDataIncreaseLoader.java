/*
 * Builds a table's cube incrementally on a cluster node. The start message is printed and also
 * sent to the master, and primary and foreign key checks are passed to BIClusterUtils. Before the
 * writers add new rows, loadOldValue copies the previous version's files into the new path from
 * the node the master names for the table. Date columns also get their stored maximum and minimum
 * restored.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.TableDataIncreaseLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;

import java.io.File;
import java.util.List;

public class ClusterTableDataIncreaseLoader extends TableDataIncreaseLoader {


    /**
     * This key is used only to ask the master for the table's address on each file copy.
     */
    protected BITableKey biTableKey;

    public ClusterTableDataIncreaseLoader(String dbName, String schema, String tableName, String dbLink, int version) {
        super(dbName, schema, tableName, dbLink, version);
        biTableKey = new BITableKey(dbName, schema, tableName, dbLink);
    }

    @Override
    protected void writeStartLog() {
        String msg = "开始生成表：" + td.toString() + " Cube文件：";
        System.out.println(msg);
        BIClusterUtils.tellMasterMsg(msg);

    }

    @Override
    protected boolean isPrimayKey(BIDataColumn column) {
        return BIClusterUtils.isPrimayKey(column);
    }


    @Override
    protected boolean isForeignKey(BIDataColumn column) {
        return BIClusterUtils.isForeignKey(column);

    }

    @Override
    protected void loadOldValue(NIOWriter[] writers) {
        // The previous index must be a TableIndex, because its current path is where the old files
        // are found.
        File oldPath = new File(((TableIndex) oldTableIndex).getCurrentPath());
        File toPath = new File(path);
        if (!toPath.exists()) {
            // The target directory is created first so that each copy has somewhere to write.
            toPath.mkdirs();
        }
        for (NIOWriter writer : writers) {
            File dest = writer.getBaseFile();
            // A date column keeps a value file and a separate offset file, and both must be
            // copied.
            if (writer instanceof DateWriteMappedList) {
                String name = ((DateWriteMappedList) writer).getValueBaseFile().getName();
                copyFile(name, oldPath, toPath);
                File offsetFile = ((DateWriteMappedList) writer).getOtherValueBaseFile();
                copyFile(offsetFile.getName(), oldPath, toPath);
                // The offset file's first line holds the maximum and its second line the minimum;
                // for example, lines "100" and "5" give setMaxMin(100, 5). With fewer than two
                // lines, the writer's range is left as it is.
                List list = CubeUtils.readFileByLines(offsetFile);
                if (list.size() > 1) {
                    long maxValue = Long.parseLong((String) list.get(0));
                    long minValue = Long.parseLong((String) list.get(1));
                    ((DateWriteMappedList) writer).setMaxMin(maxValue, minValue);
                }
            } else {
                copyFile(dest.getName(), oldPath, toPath);
            }
        }
    }

    // copies the file and its numbered parts (name_1, name_2, ...) while they exist
    private void copyFile(String name, File fromPath, File toPath) {
        File file = new File(fromPath, name);
        int i = 0;
        // Existence is checked in the local old directory, and the loop stops at the first missing
        // name, so with name and name_1 present but name_2 missing, two files are copied.
        while (file.exists()) {
            try {
                // The master is asked for the table's address again for every part that is copied.
                BIClusterUtils.copyFileFromSlave(file, new File(toPath, file.getName()), BIClusterUtils.getTableIPFromMaster(biTableKey));
            } catch (Exception e) {
                // A failed part fails the load, so no cube is built on part of the old data.
                throw new RuntimeException(e);
            }
            i++;
            file = new File(fromPath, name + "_" + i);
        }
    }
}
