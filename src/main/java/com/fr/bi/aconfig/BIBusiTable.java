/*
 * Holds one package table's identity (name, schema, db link) and its field list, but not its
 * connection name, which callers pass to each method that needs it. Fields come from the data
 * source through readFields or from XML, and readFields rebuilds the list while carrying over each
 * known field's usable flag. The JSON methods start from asJsonWithTableName, which gets the
 * translated name from BIConnectionManager, and add fields in three shapes for the configuration
 * page, the analysis page and the dimension picker. synchronousFieldRelation and
 * synchronousFieldsUsability write edits from the configuration page back into the connection
 * manager's field relations and into the fields' flags.
 */
package com.fr.bi.aconfig;

import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldIsometricUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of a business package (its connection is the key it is kept under in the package): the
 * table name, schema, db link and fields.
 */
public class BIBusiTable implements XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "BIBusiTable";

    private String name;
    private String schema;
    private String dbLink;
    /**
     * Starts empty so loops and getField work before any fields are read.
     */
    private BIBusiField[] fields = new BIBusiField[0];

    public BIBusiTable() {
    }

    public BIBusiTable(String name, String schema, String dbLink) {
        this.name = name;
        this.schema = schema;
        this.dbLink = dbLink;
    }

    /**
     * The table with the fields the source gives now; without a source the table has no fields.
     */
    public static BIBusiTable createByConnectionNameAndTableName(String connectionName, String schema, String tableName, String dbLink) {
        BIBusiTable table = new BIBusiTable(tableName, schema, dbLink);
        // The table has no fields yet, so every field read here starts usable.
        table.readFields(connectionName);
        return table;
    }

    /**
     * Reads the fields from the source again; fields seen before keep their usability.
     */
    private void readFields(String connectionName) {
        // When the source gives no table, the current fields are left unchanged; on a refresh the
        // old list survives.
        BITable source = new BITableDataSource(connectionName, schema, name, dbLink).getBaseBITable();
        if (source == null) {
            return;
        }
        List<BIBusiField> read = new ArrayList<BIBusiField>();
        for (BIColumn column : source.getColumns()) {
            // The column's SQL type is turned into the field type by BIDataUtils.checkColumnType.
            BIBusiField field = new BIBusiField(column.getName(), BIDataUtils.checkColumnType(column.getSqlType()));
            BIBusiField old = getField(column.getName());
            // Usability is kept by field name, new columns start usable, and columns the source no
            // longer has are dropped. Old fields A (unusable) and B with source columns A and C
            // give A unusable and C usable, and B is gone.
            field.setUsable(old == null || old.isUsable());
            read.add(field);
        }
        // The whole array is replaced, in the source's column order.
        fields = read.toArray(new BIBusiField[read.size()]);
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public String getDBLink() {
        return dbLink;
    }

    public BIBusiField[] getFields() {
        return fields;
    }

    private BIBusiField getField(String fieldName) {
        // Exact name match; returns the first match, or null.
        for (BIBusiField field : fields) {
            if (ComparatorUtils.equals(field.getFieldName(), fieldName)) {
                return field;
            }
        }
        return null;
    }

    public BITableKey createKey(String connectionName) {
        return new BITableKey(connectionName, schema, name, dbLink);
    }

    /**
     * connection_name, schema_name, table_name, dbLink and the translated table_name_text.
     */
    public JSONObject asJsonWithTableName(String connectionName) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("connection_name", connectionName).put("schema_name", schema).put("table_name", name).put("dbLink", dbLink);
        // getTableTranslater never returns null, so the translated name can be asked for even for
        // a table without translations.
        jo.put("table_name_text", BIConnectionManager.getInstance().getTableTranslater(connectionName, schema, name).translateTableName(schema, name));
        return jo;
    }

    private JSONObject asJsonOfField(BIBusiField field, String connectionName) throws Exception {
        // The field JSON starts from BITableRelation.BITableField's JSON for this table and field,
        // then gets field_type and is_usable.
        JSONObject jo = new BITableRelation.BITableField(connectionName, schema, name, dbLink, field.getFieldName()).createJSON();
        jo.put("field_type", field.getFieldType());
        jo.put("is_usable", field.isUsable());
        return jo;
    }

    /**
     * For the configuration page: the table, all its fields with their translations, usability and
     * the primary key each one refers to, and the table's added columns (group_relation,
     * formula_relation, union_relation), in the form synchronous_table_infor_in_package takes.
     * With isRefresh the fields are read from the source first.
     */
    public JSONObject asJsonWithFieldDetailInfor4BIConfigure(String packageName, String connectionName, boolean isRefresh) throws Exception {
        if (isRefresh) {
            // A refresh reads the source first, which replaces the fields while keeping known
            // usability, before the JSON is built from them.
            readFields(connectionName);
        }
        BIConnectionManager cm = BIConnectionManager.getInstance();
        JSONObject jo = asJsonWithTableName(connectionName);
        jo.put("package_name", packageName);
        JSONArray fieldArray = new JSONArray();
        List<BITableRelation> relations = cm.getAllRelations();
        for (BIBusiField field : fields) {
            JSONObject fo = asJsonOfField(field, connectionName);
            for (BITableRelation relation : relations) {
                // Only the first relation whose foreign key is this field sets primary_key; later
                // ones are ignored.
                if (relation.matchForeignKey(connectionName, schema, name, dbLink, field.getFieldName())) {
                    fo.put("primary_key", relation.asJsonOfPrimaryKeyField());
                    break;
                }
            }
            fieldArray.put(fo);
        }
        jo.put("fields", fieldArray);
        BIFieldRelation fr = cm.getFieldRelation();
        JSONArray groups = new JSONArray();
        for (BIFieldGroupRelation relation : fr.getFieldGroupRelation(connectionName, schema, name, dbLink)) {
            groups.put(relation.asJsonObject());
        }
        jo.put("group_relation", groups);
        JSONArray formulas = new JSONArray();
        for (BIFieldFormulaRelation relation : fr.getFieldFormulaRelation(connectionName, schema, name, dbLink)) {
            formulas.put(relation.asJsonObject());
        }
        jo.put("formula_relation", formulas);
        BIFieldUnionRelation union = fr.getFieldUnionRelation(connectionName, schema, name, dbLink);
        // A table without a union gets an empty object, the form synchronousFieldRelation takes as
        // a removal when it is sent back.
        jo.put("union_relation", union == null ? new JSONObject() : union.asJsonObject());
        return jo;
    }

    /**
     * For the analysis page: the table and its usable fields.
     */
    public JSONObject asJsonWithFieldDetailInfor(String packageName, String connectionName) throws Exception {
        JSONObject jo = asJsonWithTableName(connectionName);
        jo.put("package_name", packageName);
        JSONArray fieldArray = new JSONArray();
        for (BIBusiField field : fields) {
            // Unusable fields are left out of the analysis page.
            if (field.isUsable()) {
                fieldArray.put(asJsonOfField(field, connectionName));
            }
        }
        jo.put("fields", fieldArray);
        return jo;
    }

    /**
     * The usable fields by field name.
     */
    public JSONObject asJson4DimensionFieldPicker(String connectionName) throws Exception {
        JSONObject jo = asJsonWithTableName(connectionName);
        JSONObject fieldMap = new JSONObject();
        for (BIBusiField field : fields) {
            if (field.isUsable()) {
                // Keyed by field name, so a field name that repeats keeps only the later field's
                // JSON.
                fieldMap.put(field.getFieldName(), asJsonOfField(field, connectionName));
            }
        }
        jo.put("fields", fieldMap);
        return jo;
    }

    /**
     * Replaces the table's group and formula columns, and its union columns (removed when the
     * union JSON names no id field). The union kind follows its JSON: a parent id field makes a
     * two-field union, a field length an isometric one, else a one-field union.
     */
    public void synchronousFieldRelation(String connectionName, JSONArray groupRelations, JSONArray formulaRelations, JSONObject unionRelation) throws Exception {
        BIFieldRelation fr = BIConnectionManager.getInstance().getFieldRelation();
        // Group and formula columns are rebuilt from the arrays and pushed as the table's whole
        // set, one array per kind.
        BIFieldGroupRelation[] groups = new BIFieldGroupRelation[groupRelations.length()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = BIFieldGroupRelation.parseJson(groupRelations.getJSONObject(i));
        }
        fr.pushFieldGroupRelationsInATable(connectionName, schema, name, dbLink, groups);
        BIFieldFormulaRelation[] formulas = new BIFieldFormulaRelation[formulaRelations.length()];
        for (int i = 0; i < formulas.length; i++) {
            formulas[i] = BIFieldFormulaRelation.parseJson(formulaRelations.getJSONObject(i));
        }
        fr.pushFieldFormulaRelationsInATable(connectionName, schema, name, dbLink, formulas);
        // The checks run in this order: without id_field_name the union is removed, and a JSON
        // with both parentid_field_name and field_length becomes a two-field union.
        if (!unionRelation.has("id_field_name")) {
            fr.removeFieldUnionRelation(createKey(connectionName));
        } else if (unionRelation.has("parentid_field_name")) {
            fr.pushFieldUnionRelation(BITwoFieldUnionRelation.parseJson(unionRelation));
        } else if (unionRelation.has("field_length")) {
            fr.pushFieldUnionRelation(BIOneFieldIsometricUnionRelation.parseJSON(unionRelation));
        } else {
            fr.pushFieldUnionRelation(BIOneFieldUnionRelation.parseJson(unionRelation));
        }
    }

    /**
     * Sets is_usable (true when absent) of each field named in the array.
     */
    public void synchronousFieldsUsability(JSONArray fieldArray, String connectionName) throws Exception {
        for (int i = 0; i < fieldArray.length(); i++) {
            JSONObject jo = fieldArray.getJSONObject(i);
            // Names that match no field are skipped.
            BIBusiField field = getField(jo.getString("field_name"));
            if (field != null) {
                // A missing is_usable makes the field usable.
                field.setUsable(!jo.has("is_usable") || jo.getBoolean("is_usable"));
            }
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            schema = reader.getAttrAsString("schema", null);
            dbLink = reader.getAttrAsString("dbLink", null);
            // The attribute pass resets the fields, so a reused object does not keep fields from
            // an earlier read.
            fields = new BIBusiField[0];
        } else if (ComparatorUtils.equals(reader.getTagName(), BIBusiField.XML_TAG)) {
            BIBusiField field = new BIBusiField();
            field.readXML(reader);
            // Each field element adds to a copy of the array, keeping file order.
            List<BIBusiField> list = new ArrayList<BIBusiField>(Arrays.asList(fields));
            list.add(field);
            fields = list.toArray(new BIBusiField[list.size()]);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Attributes first, then one child element per field, the layout readXML reads.
        writer.startTAG(XML_TAG).attr("name", name).attr("schema", schema).attr("dbLink", dbLink);
        for (BIBusiField field : fields) {
            field.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The array is copied and each field cloned, so the copy holds its own field objects.
        BIBusiTable table = (BIBusiTable) super.clone();
        table.fields = new BIBusiField[fields.length];
        for (int i = 0; i < fields.length; i++) {
            table.fields[i] = (BIBusiField) fields[i].clone();
        }
        return table;
    }
}
