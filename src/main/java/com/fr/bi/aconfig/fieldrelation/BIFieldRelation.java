/*
 * Holds the added-column definitions of every table, keyed by BITableKey built from database name,
 * schema, table name and database link. Group and formula relations are kept as arrays per table
 * and grow one element at a time while XML is read. A table has at most one union relation, and a
 * new one replaces the old. readXML dispatches each child element to the matching relation type by
 * tag name. writeXML emits all group relations, then formula relations, then union relations
 * inside one BIFieldRelation element.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据集中的字段关系
 * 分组,字段之间的关系组成的map
 */
@SuppressWarnings("rawtypes")
public class BIFieldRelation implements XMLable {

    private static final long serialVersionUID = -4501047344590675646L;
    public static final String XML_TAG = "BIFieldRelation";
    public static final String FIELD_GROUP_RELATION = "GROUP_RELATION";
    public static final String FIELD_FORMULA_RELATION = "FORMULA_RELATION";

    // 一个表->多个对应的字段分组关系
    private Map<BITableKey, BIFieldGroupRelation[]> fieldGroupMap = new HashMap<BITableKey, BIFieldGroupRelation[]>();
    // 一个字段公式计算的定义
    public Map<BITableKey, BIFieldFormulaRelation[]> fieldFormulaMap = new HashMap<BITableKey, BIFieldFormulaRelation[]>();
    // 一个表->字段之间的关联关系
    public Map<BITableKey, BIFieldUnionRelation> fieldUnionMap = new HashMap<BITableKey, BIFieldUnionRelation>();

    /**
     * Collects a table's group relations first and its formula relations after them into one
     * array; union relations are not included. With no relations of either kind the result is
     * empty, since both lookups return empty arrays instead of null. For example, 2 group and 3
     * formula relations give length 5, with the formulas at indexes 2 to 4.
     */
    public BIAbstractFieldDefine[] getAllAddedField(String dbName, String schema, String tableName, String dbLink) {
        BIFieldGroupRelation gRelations[] = this.getFieldGroupRelation(dbName, schema, tableName, dbLink);
        BIFieldFormulaRelation fRelations[] = this.getFieldFormulaRelation(dbName, schema, tableName, dbLink);
        BIAbstractFieldDefine defines[] = new BIAbstractFieldDefine[gRelations.length + fRelations.length];
        for (int i = 0; i < gRelations.length; i++) {
            defines[i] = gRelations[i];
        }
        for (int i = 0; i < fRelations.length; i++) {
            defines[i + gRelations.length] = fRelations[i];
        }
        return defines;
    }

    /**
     * Appends by copying into an array one element longer and putting that new array in the map,
     * so arrays handed out earlier are not changed. Reading n relations for one table copies
     * n(n-1)/2 references in total.
     */
    private void pushFieldGroupRelation(BIFieldGroupRelation relation) {
        BITableKey targetKey = new BITableKey(relation.getDbName(), relation.getSchema(), relation.getTableName(), relation.getDBLink());
        BIFieldGroupRelation existing[] = fieldGroupMap.get(targetKey);
        if (existing == null) {
            existing = new BIFieldGroupRelation[0];
        }
        BIFieldGroupRelation extended[] = new BIFieldGroupRelation[existing.length + 1];
        for (int i = 0; i < existing.length; i++) {
            extended[i] = existing[i];
        }
        extended[existing.length] = relation;
        fieldGroupMap.put(targetKey, extended);
    }

    /**
     * Same copy-and-append as pushFieldGroupRelation, applied to formula relations.
     */
    private void pushFieldFormulaRelation(BIFieldFormulaRelation relation) {
        BITableKey targetKey = new BITableKey(relation.getDbName(), relation.getSchema(), relation.getTableName(), relation.getDBLink());
        BIFieldFormulaRelation existing[] = fieldFormulaMap.get(targetKey);
        if (existing == null) {
            existing = new BIFieldFormulaRelation[0];
        }
        BIFieldFormulaRelation extended[] = new BIFieldFormulaRelation[existing.length + 1];
        for (int i = 0; i < existing.length; i++) {
            extended[i] = existing[i];
        }
        extended[existing.length] = relation;
        fieldFormulaMap.put(targetKey, extended);
    }

    /**
     * Keyed by the relation's own table identity; a second relation for the same table replaces
     * the first.
     */
    public void pushFieldUnionRelation(BIFieldUnionRelation relation) {
        BITableKey targetKey = new BITableKey(relation.getDbName(), relation.getSchemaName(), relation.getTableName(), relation.getDBLink());
        fieldUnionMap.put(targetKey, relation);
    }

    public void removeFieldUnionRelation(BITableKey targetTable) {
        fieldUnionMap.remove(targetTable);
    }

    /**
     * 设置一个表的所有字段分组规则
     *
     * @param dbName   数据库名
     * @param schema   数据库模式
     * @param tName    表名
     * @param dbLink   数据库链接
     * @param relation 字段关系数组
     */
    public void pushFieldGroupRelationsInATable(String dbName, String schema, String tName, String dbLink, BIFieldGroupRelation relation[]) {
        // Replaces the whole array for the table rather than appending. A null array is stored as
        // is; the getter then returns an empty array and writeXML skips it.
        BITableKey sourceTable = new BITableKey(dbName, schema, tName, dbLink);
        fieldGroupMap.put(sourceTable, relation);
    }

    /**
     * 设置一个表的所有字段公式
     *
     * @param dbName    数据库名
     * @param schema 数据库模式
     * @param tName     表名
     * @param dbLink    数据库链接
     * @param relation  字段关系
     */
    public void pushFieldFormulaRelationsInATable(String dbName,String schema, String tName, String dbLink, BIFieldFormulaRelation relation[]) {
        // Same replacement as pushFieldGroupRelationsInATable, applied to formula relations.
        BITableKey sourceTable = new BITableKey(dbName, schema, tName, dbLink);
        fieldFormulaMap.put(sourceTable, relation);
    }

    /**
     * Never returns null: a table with no entry, or with a null entry, yields an empty array.
     */
    public BIFieldFormulaRelation[] getFieldFormulaRelation(String dbName, String schema, String tName, String dbLink) {
        BITableKey sourceTable = new BITableKey(dbName, schema, tName, dbLink);
        BIFieldFormulaRelation relation[] = fieldFormulaMap.get(sourceTable);
        if (relation == null) {
            relation = new BIFieldFormulaRelation[0];
        }
        return relation;
    }

    /**
     * Unlike the array getters, this returns null when the table has no union relation.
     */
    public BIFieldUnionRelation getFieldUnionRelation(String dbName, String schemaName, String tName, String dbLink) {
        BITableKey sourceTable = new BITableKey(dbName, schemaName, tName, dbLink);
        return fieldUnionMap.get(sourceTable);
    }

    /**
     * 获取字段分组关系
     *
     * @param dbName 数据库名
     * @param schema 数据库模式
     * @param tName  表名
     * @param dbLink 数据库链接
     * @return 字段分组规则数组
     */
    public BIFieldGroupRelation[] getFieldGroupRelation(String dbName, String schema, String tName, String dbLink) {
        // Same empty-array fallback as getFieldFormulaRelation.
        BITableKey sourceTable = new BITableKey(dbName, schema, tName, dbLink);
        BIFieldGroupRelation relation[] = fieldGroupMap.get(sourceTable);
        if (relation == null) {
            relation = new BIFieldGroupRelation[0];
        }
        return relation;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The anonymous reader is handed each node inside the BIFieldRelation element. Each
        // recognized child is read into a new object and then stored, and unrecognized tags are
        // ignored.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if (ComparatorUtils.equals(reader.getTagName(), BIFieldGroupRelation.XML_TAG)) {
                        BIFieldGroupRelation biFieldGroupRelation = new BIFieldGroupRelation();
                        reader.readXMLObject(biFieldGroupRelation);
                        pushFieldGroupRelation(biFieldGroupRelation);
                    } else if (ComparatorUtils.equals(reader.getTagName(), BIFieldFormulaRelation.XML_TAG)) {
                        BIFieldFormulaRelation biFieldFormulaRelation = new BIFieldFormulaRelation();
                        reader.readXMLObject(biFieldFormulaRelation);
                        pushFieldFormulaRelation(biFieldFormulaRelation);
                    } else if (ComparatorUtils.equals(reader.getTagName(), "BITwoFieldUnionRelation")) {
                        BITwoFieldUnionRelation twoPathRelation = new BITwoFieldUnionRelation();
                        reader.readXMLObject(twoPathRelation);
                        pushFieldUnionRelation(twoPathRelation);
                    } else if (ComparatorUtils.equals(reader.getTagName(), "BIOneFieldUnionRelation")) {
                        BIOneFieldUnionRelation oneFieldRela = new BIOneFieldUnionRelation();
                        reader.readXMLObject(oneFieldRela);
                        pushFieldUnionRelation(oneFieldRela);
                    } else if (ComparatorUtils.equals(reader.getTagName(), "BIOneFieldIsometricUnionRelation")) {
                        BIOneFieldIsometricUnionRelation oneIsometricRela = new BIOneFieldIsometricUnionRelation();
                        reader.readXMLObject(oneIsometricRela);
                        pushFieldUnionRelation(oneIsometricRela);
                    }
                }
            }
        });
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Each group relation writes its own BIFieldGroupRelation element and the map keys are not
        // written; on read, the key is rebuilt from each relation's table identity.
        Iterator it = fieldGroupMap.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            BIFieldGroupRelation relation[] = fieldGroupMap.get(key);
            if (relation != null) {
                if (relation.length > 0) {
                    for (int i = 0; i < relation.length; i++) {
                        relation[i].writeXML(writer);
                    }
                }
            }
        }
        it = fieldFormulaMap.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            BIFieldFormulaRelation relation[] = fieldFormulaMap.get(key);
            if (relation != null) {
                if (relation.length > 0) {
                    for (int i = 0; i < relation.length; i++) {
                        relation[i].writeXML(writer);
                    }
                }
            }
        }
        // Union relations come after the group and formula ones. readXML does not depend on this
        // order because it dispatches by tag.
        it = fieldUnionMap.keySet().iterator();
        while (it.hasNext()) {
            BIFieldUnionRelation relation = fieldUnionMap.get(it.next());
            relation.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The three maps are copied, so adding or removing tables in the clone leaves this object
        // unchanged. The arrays and relation objects inside are shared, but the push methods build
        // new arrays, so appending through them does not touch the original either.
        BIFieldRelation relation = (BIFieldRelation) super.clone();
        relation.fieldGroupMap = new HashMap<BITableKey, BIFieldGroupRelation[]>(fieldGroupMap);
        relation.fieldFormulaMap = new HashMap<BITableKey, BIFieldFormulaRelation[]>(fieldFormulaMap);
        relation.fieldUnionMap = new HashMap<BITableKey, BIFieldUnionRelation>(fieldUnionMap);
        return relation;
    }
}
