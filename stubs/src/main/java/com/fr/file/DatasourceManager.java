package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the reporting platform: the named data connections and server data sets (SQL on
 * a connection) of the env settings file datasource.xml:
 * <pre>
 * &lt;DatasourceManager&gt;
 *   &lt;Connection name driver url user password [originalCharset newCharset]/&gt;
 *   &lt;TableData name connection query/&gt;
 * &lt;/DatasourceManager&gt;
 * </pre>
 * "${env}" in a URL stands for the env folder. Read again when the env changes.
 */
public class DatasourceManager extends XMLFileManager {

    private static DatasourceManager instance;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                instance = null;
            }
        });
    }

    private Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();

    public static synchronized DatasourceManager getInstance() {
        if (instance == null) {
            DatasourceManager manager = new DatasourceManager();
            manager.readXMLFile();
            instance = manager;
        }
        return instance;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Connection getConnection(String name) {
        return name == null ? null : connections.get(name);
    }

    public TableData getTableData(String name) {
        return name == null ? null : tableDatas.get(name);
    }

    public List<String> getConnectionNames() {
        return new ArrayList<String>(connections.keySet());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "DatasourceManager")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader child) {
                    if (!child.isChildNode()) {
                        return;
                    }
                    String name = child.getAttrAsString("name", null);
                    if (ComparatorUtils.equals(child.getTagName(), "Connection")) {
                        String url = child.getAttrAsString("url", "").replace("${env}", FRContext.getCurrentEnv().getPath());
                        Connection connection = new Connection(child.getAttrAsString("driver", null), url,
                                child.getAttrAsString("user", ""), child.getAttrAsString("password", ""));
                        connection.setCharsetNames(child.getAttrAsString("originalCharset", null), child.getAttrAsString("newCharset", null));
                        connections.put(name, connection);
                    } else if (ComparatorUtils.equals(child.getTagName(), "TableData")) {
                        tableDatas.put(name, new DBTableData(getConnection(child.getAttrAsString("connection", null)),
                                child.getAttrAsString("query", "")));
                    }
                }
            });
        }
    }

    /**
     * This stub writes nothing, whereas the platform's data source manager writes its connections
     * and table data back out as XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        // the settings are edited by hand; nothing here changes them
    }
}
