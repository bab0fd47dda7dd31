/*
 * Models a self-referencing table, where one field holds a row's id and another holds its parent's
 * id, as a tree flattened into named floor columns. The relation is set up from JSON or XML. Its
 * two field names and its ordered floor list drive both the SQL query pattern and the cube build.
 * createIndexMap reads the cube files of the id and parent columns and lets dealWithID walk each
 * row's chain of ancestors. It then writes one output column per floor, holding that path from the
 * top ancestor downward. The floor list must be filled before createIndexMap runs, since its size
 * sets how many output columns are written.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.data.BIDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BITwoFieldUnionRelation extends BIFieldUnionRelation {

    private static final long serialVersionUID = 4485764566578775306L;
    public static final String XML_TAG = "BITwoFieldUnionRelation";
    private String idFieldName;
    private String parentIdFieldName;
    /**
     * Floor names in order: entry i names the output column that holds level i of each row's
     * ancestor chain, counted from the top ancestor.
     */
    private List<String> floorNameList = new ArrayList<String>();//楼层

    public BITwoFieldUnionRelation() {

    }

    public BITwoFieldUnionRelation(String connectionName, String schemaName, String tableName, String idFieldName, String parentIdFieldName) {
        super(connectionName, schemaName, tableName);
        this.idFieldName = idFieldName;
        this.parentIdFieldName = parentIdFieldName;
    }

    /**
     * Appends without checking for duplicates, unlike readXML, so parseJson keeps repeated floor
     * names.
     */
    public void pushFloorName(String floorName) {
        this.floorNameList.add(floorName);
    }

    @Override
    public JSONObject asJsonObject() throws JSONException {

        // Writes the same id, parent id and floor keys that parseJson reads back, with floors kept
        // in list order.
        JSONObject jo = super.asJsonObject();
        jo.put("id_field_name", this.idFieldName);
        jo.put("parentid_field_name", this.parentIdFieldName);
        JSONArray floors = new JSONArray();
        for (Object floorName : floorNameList) {
            floors.put(floorName);
        }
        jo.put("floors", floors);
        return jo;

    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called once per node: the root tag carries the relation's attributes, and each child
        // floor tag adds one floor name.
        String tag = reader.getTagName();
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(tag, "floor")) {
                String floorName = reader.getAttrAsString("name", "");
                // A floor name already in the list is skipped, so repeated floor tags collapse to
                // one; a missing name attribute yields the empty string.
                if (!this.floorNameList.contains(floorName)) {
                    this.floorNameList.add(floorName);
                }
            }
        } else if (ComparatorUtils.equals(tag, XML_TAG)) {
            this.dbName = reader.getAttrAsString("dbName", "");
            // Schema stays null when the attribute is absent, and createQueryPattern then leaves
            // out the schema prefix.
            this.schemaName = reader.getAttrAsString("schema", null);
            this.tableName = reader.getAttrAsString("tableName", "");
            this.idFieldName = reader.getAttrAsString("id_field_name", "");
            this.parentIdFieldName = reader.getAttrAsString("parentid_field_name", "");
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("dbName", this.dbName).attr("tableName", this.tableName)
                .attr("schema", this.schemaName)
                .attr("id_field_name", this.idFieldName)
                .attr("parentid_field_name", this.parentIdFieldName);
        // Floors are written as child tags in list order, so readXML rebuilds the same order.
        for (String floorName : floorNameList) {
            writer.startTAG("floor");
            writer.attr("name", floorName);
            writer.end();
        }
        writer.end();
    }

    @Override
    public int getColumnLength() {
        // Each floor is one output column.
        return this.floorNameList.size();
    }

    @Override
    public int getColumnType(BIDataColumn[] columns) {
        // Floors take the id field's type because their values are copied ids; 0 comes back when
        // the id field is not among the columns.
        int fcolumn = getColumnIndex(columns, this.idFieldName);//遍历列名
        if (fcolumn > -1) {
            return columns[fcolumn].getClassType();
        } else return 0;
    }

    @Override
    public String getFieldName(int column) {
        return this.floorNameList.get(column);
    }

    @Override
    public int getColumnSize(int column, BIDataColumn[] columns) {
        // The column argument is not used: every floor shares the id column's size.
        int fcolumn = getColumnIndex(columns, this.idFieldName);//遍历列名
        if (fcolumn > -1) {
            return columns[fcolumn].getColumnSize();
        } else return 0;
    }

    @Override
    public void createIndexMap(long[] rowCountArray, long rowCount, BIDataColumn[] columns, String tablePath, int primaryIndex, int groupIndex) {
        int fcolumn = getColumnIndex(columns, this.idFieldName);
        int pcolumn = getColumnIndex(columns, this.parentIdFieldName);
        // Output is written only when both fields exist and share one type; otherwise no floor
        // file is touched.
        if (fcolumn > -1 && pcolumn > -1 && columns[fcolumn].getType() == columns[pcolumn].getType()) {//都能找到并且类型相同
            if (columns[fcolumn].getType() == 1) {
                File idFile = new File(tablePath, "primary_" + columns[fcolumn].getFieldName() + ".fcube");
                File parentIdFile = new File(tablePath, "primary_" + columns[pcolumn].getFieldName() + ".fcube");
                // These primary files are read by row number and give each row's own id and parent
                // id.
                StringReadMappedList stringList = new StringReadMappedList(idFile, columns[fcolumn].getColumnSize());
                StringReadMappedList stringList2 = new StringReadMappedList(parentIdFile, columns[pcolumn].getColumnSize());
                File groupFile = new File(tablePath, "group_" + columns[fcolumn].getFieldName() + ".fcube");
                SortNIOReadStringList stringColumn = new SortNIOReadStringList(groupFile, rowCountArray[fcolumn], columns[fcolumn].getColumnSize());
                GroupValueIndexArrayReader groupIndexColumn = new GroupValueIndexArrayReader(TableDataLoader.createColumnIndexPath(tablePath, fcolumn), rowCountArray[fcolumn]);
                // Sorted distinct id values paired with their row index sets let dealWithID find
                // every row whose id equals a given parent id.
                StringReadGroupMap stringGroupMap = new StringReadGroupMap(stringColumn, groupIndexColumn);
                int fcolumns = getColumnLength();
                // One writer per floor, stored under the floor's name and sized like the id
                // column.
                StringWriteMappedList[] primaryArray = new StringWriteMappedList[fcolumns];
                for (int i = 0; i < fcolumns; i++) {
                    File floorFile = new File(tablePath, "primary_" + getFieldName(i) + ".fcube");
                    primaryArray[i] = new StringWriteMappedList(floorFile, columns[fcolumn].getColumnSize());
                }

                for (long i = 0; i < rowCount; i++) {
                    try {
                        List<String> list = new ArrayList<String>();
                        String[] floor = new String[fcolumns];

                        // For rows A(id 1, no parent), B(2, parent 1) and C(3, parent 2), row C
                        // yields list [3, 2, 1]: own id first, then each ancestor.
                        dealWithID(i, list, stringGroupMap, stringList, stringList2, rowCount);//相当于卷层数
                        // Reverses the list so the top ancestor lands in floor 0. With two floors,
                        // C gives [1, 2] and its own id 3 is dropped; with four floors, C gives
                        // [1, 2, 3, null].
                        for (int n = list.size(), j = 0; n > 0 && j < list.size() && j < fcolumns; n--, j++) {//按照楼层先下到上排列完
                            floor[j] = list.get(n - 1);
                        }
                        for (int n = 0; n < fcolumns; n++) {
                            // Floors deeper than the row's chain stay null.
                            primaryArray[n].add(i, floor[n]);//没有到的用null代替
                        }
                    } catch (StackOverflowError error) {
                        FRContext.getLogger().error("dead circle at row:" + i, error);
                    }

                }
                // Each floor file is saved before its writer is cleared; the readers are cleared
                // after all rows are done.
                for (int i = 0; i < fcolumns; i++) {
                    primaryArray[i].save();
                    primaryArray[i].clear();
                }
                stringGroupMap.clear();
                groupIndexColumn.clear();
                stringList.clear();
                stringList2.clear();
                stringColumn.clear();
            } else if (columns[fcolumn].getType() == 0) {
                File idFile = new File(tablePath, "group_number_" + columns[fcolumn].getFieldName() + ".fcube");
                File parentIdFile = new File(tablePath, "group_number_" + columns[pcolumn].getFieldName() + ".fcube");
                DoubleNIOReader idColumn = new DoubleNIOReader(idFile);
                DoubleNIOReader parentIdColumn = new DoubleNIOReader(parentIdFile);
                File groupFile = new File(tablePath, "group_" + columns[fcolumn].getFieldName() + ".fcube");
                // The row count of the id column is narrowed to int here, unlike the string path.
                SortNIOReadDoubleList doubleColumn = new SortNIOReadDoubleList(groupFile, (int) rowCountArray[fcolumn]);
                GroupValueIndexArrayReader groupIndexColumn = new GroupValueIndexArrayReader(TableDataLoader.createColumnIndexPath(tablePath, fcolumn), rowCountArray[fcolumn]);
                NumberReadGroupMap doubleGroupMap = new NumberReadGroupMap(doubleColumn, groupIndexColumn);
                int fcolumns = getColumnLength();
                DoubleNIOWriter[] primaryArray = new DoubleNIOWriter[fcolumns];
                for (int i = 0; i < fcolumns; i++) {
                    File floorFile = new File(tablePath, "group_number_" + getFieldName(i) + ".fcube");
                    primaryArray[i] = new DoubleNIOWriter(floorFile);
                }
                for (long i = 0; i < rowCount; i++) {
                    try {
                        List<Double> list = new ArrayList<Double>();
                        Double[] floor = new Double[fcolumns];
                        dealWithID(i, list, doubleGroupMap, idColumn, parentIdColumn, rowCount);//相当于卷层数
                        for (int n = list.size(), j = 0; n > 0 && j < list.size() && j < fcolumns; n--, j++) {//按照楼层先下到上排列完
                            floor[j] = list.get(n - 1);
                        }
                        for (int n = 0; n < fcolumns; n++) {
                            primaryArray[n].add(i, floor[n]);//没有到的用null代替
                        }
                    } catch (StackOverflowError error) {
                        FRContext.getLogger().error("dead circle at row:" + i, error);
                    }
                }
                for (int i = 0; i < fcolumns; i++) {
                    primaryArray[i].save();
                    primaryArray[i].clear();
                }
                doubleGroupMap.clear();
                groupIndexColumn.clear();
                idColumn.clear();
                parentIdColumn.clear();
                doubleColumn.clear();
            } else if (columns[fcolumn].getType() == 3) {
                //时间

            }
        }
    }

    /**
     * Appends this row's id, then recurses depth-first into each row whose id equals this row's
     * parent id. A NaN id adds nothing and ends the chain; a NaN parent ends it after the id is
     * added. Nothing stops a cycle, so the caller catches the resulting StackOverflowError.
     */
    private void dealWithID(final long row, final List<Double> list, final NumberReadGroupMap doubleGroupMap, final DoubleNIOReader idColumn, final DoubleNIOReader parentIdColumn, final long rowCount) {
        double id = idColumn.get(row);
        if (!(Double.isNaN(id))) {
            list.add(new Double(id));
            double parentId = parentIdColumn.get(row);
            if (!(Double.isNaN(parentId))) {
                // The lookup takes a one-element key array and uses the first result; null means
                // no row has this parent id as its id.
                GroupValueIndex indexSet = doubleGroupMap.get(new Double[]{new Double(parentId)})[0];
                if (indexSet != null) {
                    indexSet.BrokenableTraversal(new BrokenTraversalAction() {
                        public boolean actionPerformed(int pRow) {
                            dealWithID(pRow, list, doubleGroupMap, idColumn, parentIdColumn, rowCount);
                            return true;
                        }
                    });

                }
            }
        }
    }

    /**
     * String twin of the numeric dealWithID: a null id adds nothing, and a null parent ends the
     * chain after the row's own id is added.
     */
    private void dealWithID(final long row, final List<String> list, final StringReadGroupMap stringGroupMap, final StringReadMappedList stringList, final StringReadMappedList stringList2, final long rowCount) {
        String id = stringList.get(row);//查看同一行
        if (id != null) {
            list.add(id);
            String parentId = stringList2.get(row);//父id
            if (parentId != null) {
                GroupValueIndex indexSet = stringGroupMap.get(new String[]{parentId})[0];
                if (indexSet != null) {
                    indexSet.BrokenableTraversal(new BrokenTraversalAction() {
                        public boolean actionPerformed(int pRow) {
                            dealWithID(pRow, list, stringGroupMap, stringList, stringList2, rowCount);
                            return true;
                        }
                    });

                }
            }

        }
    }


    /**
     * 创建两列的树数据.
     *
     * @param resultSet  两列的数据.
     * @param columnType 第一列为id和第二列为pid的数据类型.
     * @return 预览表的列数.
     */
    public static int createTree(ResultSet resultSet, Class<String> columnType) throws Exception {
        // Returns only the column count of the preview model built from the result set.
        return createPreviewTableData(resultSet, columnType).getColumnCount();
    }

    /**
     * 创建自关联的预览表.
     *
     * @param resultSet  数据.
     * @param columnType 类名.
     * @return 预览表.
     * @throws SQLException
     */
    public static DataModel createPreviewTableData(ResultSet resultSet, Class<String> columnType) throws SQLException {
        // Copies the first two result-set columns of every row into columns a and b of one type.
        // The model is then wrapped with indexes 0 and 1, which match the id and parent-id order
        // the javadoc describes.
        EmbeddedTableData tableData = new EmbeddedTableData();
        tableData.addColumn("a", columnType);
        tableData.addColumn("b", columnType);
        while (resultSet.next()) {
            Object a = resultSet.getObject(1);
            Object b = resultSet.getObject(2);
            List list = new ArrayList();
            list.add(a);
            list.add(b);
            tableData.addRow(list);
        }
        //创建一个预览表
        return new RecursionDataModel(tableData.createDataModel(Calculator.createCalculator()), 0, 1);
    }

    @Override
    public String getIdFieldName() {
        return idFieldName;
    }


    /**
     * Schema stays null when schema_name is absent. Floors are pushed in array order through
     * pushFloorName, so duplicates are kept.
     */
    public static final BITwoFieldUnionRelation parseJson(JSONObject jo) throws JSONException {

        String idDbName = jo.getString("connection_name");
        String tableName = jo.getString("table_name");
        String idSchemaName = null;
        if (jo.has("schema_name")) {
            idSchemaName = jo.getString("schema_name");
        }
        String idFieldName = jo.getString("id_field_name");
        String idParentIdFieldName = jo.getString("parentid_field_name");
        JSONArray floors = jo.getJSONArray("floors");
        BITwoFieldUnionRelation relation = new BITwoFieldUnionRelation(idDbName, idSchemaName, tableName, idFieldName, idParentIdFieldName);
        for (int i = 0; i < floors.length(); i++) {
            relation.pushFloorName(floors.getString(i));
        }
        return relation;
    }

    @Override
    public int getColumnChangedHashCode() {
        // Folds both field names into the parent hash with factor 31, counting null as 0. The
        // floor list hash depends on order, so reordering floors changes the result.
        int hash = super.getColumnChangedHashCode();
        int prime = 31;
        hash = prime * hash + ((this.idFieldName == null) ? 0 : this.idFieldName.hashCode());
        hash = prime * hash + ((this.parentIdFieldName == null) ? 0 : this.parentIdFieldName.hashCode());
        hash = prime * hash + this.floorNameList.hashCode();
        return hash;
    }

    @Override
    public String createQueryPattern() {
        // With id field a, parent field b, schema s and table t this gives "select a, b from s.t";
        // with no schema it gives "select a, b from t".
        return "select " + this.idFieldName + ", " + this.parentIdFieldName + " from " + (this.schemaName == null ? "" : this.schemaName + ".") + this.tableName;

    }

}
