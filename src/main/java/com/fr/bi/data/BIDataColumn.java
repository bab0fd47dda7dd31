package com.fr.bi.data;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Iterator;

/**
 * A field used by analysis and by the cube: its type (0 number, 1 string, 3 date), its value class
 * (BIDataUtils.checkColumnClassTypeFromSQL), its size and, when given, the relations that lead to
 * it.
 */
public class BIDataColumn extends BIAbstractFieldDefine {

    private static final long serialVersionUID = 1L;

    private int type = 1;
    private int classType = 5;
    private int columnSize;
    private BITableRelation[] relationList;

    public BIDataColumn() {
    }

    /**
     * A column of the table as its source describes it.
     */
    public BIDataColumn(BIAbstractTableDefine table, BIColumn column) {
        super();
        setDbName(table.getDbName());
        setSchema(table.getSchema());
        setTableName(table.getTableName());
        setDBLink(table.getDBLink());
        setFieldName(column.getName());
        classType = BIDataUtils.checkColumnClassTypeFromSQL(column.getSqlType());
        type = BIDataUtils.checkColumnTypeFromClass(classType);
        columnSize = column.getSize();
    }

    public int getType() {
        return type;
    }

    public int getClassType() {
        return classType;
    }

    public int getColumnSize() {
        return columnSize;
    }

    /**
     * Null when the JSON gave none.
     */
    public BITableRelation[] getRelationList() {
        return relationList;
    }

    /**
     * Reads the field, its field_type and its relations ([{primaryKey, foreignKey}]).
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        if (jo.has("field_type")) {
            type = jo.getInt("field_type");
        }
        if (jo.has("relations")) {
            JSONArray ja = jo.getJSONArray("relations");
            relationList = new BITableRelation[ja.length()];
            for (int i = 0; i < relationList.length; i++) {
                relationList[i] = new BITableRelation();
                relationList[i].parseJSON(ja.getJSONObject(i));
            }
        }
    }

    /**
     * The key of this column in the cube, along its relations when given.
     */
    public ColumnKey createColumnKey() {
        ColumnKey key = CubeIndexLoader.getInstance().createColumnKey(this);
        if (relationList != null) {
            key.setRelationList(relationList);
        }
        return key;
    }

    /**
     * True when a package holding the table may be analysed by the session's user.
     */
    public boolean hasPackageAccessiblePrivilege(BIDesignSessionIDInfo session) {
        Iterator<String> packNames = CubeManager.getCubeManager().getPackageNameIterator(createKey());
        while (packNames.hasNext()) {
            if (session.isPackAvailableForDesign(packNames.next())) {
                return true;
            }
        }
        return false;
    }
}
