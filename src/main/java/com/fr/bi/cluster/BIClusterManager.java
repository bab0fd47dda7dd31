/*
 * Singleton holding the cluster settings read from bi_cluster.xml: whether clustering is on, this
 * node's address, the master's address and the slave addresses. getInstance creates the instance
 * and reads the file on first use. An environment-change listener drops the instance, so the next
 * getInstance reads the file again. isMaster compares this node's address with the master's.
 */
package com.fr.bi.cluster;

import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 集群设置: 是否使用集群, 本机地址, 主机地址和从机地址, 读自环境文件夹中的 bi_cluster.xml
 */
public class BIClusterManager extends XMLFileManager {

    public static final String XML_TAG = "BIClusterManager";

    /**
     * getInstance and the listener both guard this field with the class lock, so a reset cannot
     * interleave with construction and reading.
     */
    private static BIClusterManager manager = null;

    private boolean useCluster = false;

    private String currentIP;

    private String master;

    private List<String> slaves = new ArrayList<String>();

    public static synchronized BIClusterManager getInstance() {
        if (manager == null) {
            manager = new BIClusterManager();
            manager.readXMLFile();
        }
        return manager;
    }

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                synchronized (BIClusterManager.class) {
                    manager = null;
                }
            }
        });
    }

    public boolean useCluster() {
        return useCluster;
    }

    /**
     * @return 本机在集群中的地址
     */
    public String getCurrentIP() {
        return currentIP;
    }

    public String getMaster() {
        return master;
    }

    public boolean isMaster() {
        return ComparatorUtils.equals(currentIP, master);
    }

    public String[] getSlaves() {
        // Returns a new array on each call, so callers cannot change the stored list.
        return slaves.toArray(new String[slaves.size()]);
    }

    @Override
    public String fileName() {
        return "bi_cluster.xml";
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Settings come from the child node's attributes, and each nested Slave tag adds its ip
        // attribute. Slaves are only appended, never cleared.
        if (reader.isChildNode()) {
            useCluster = reader.getAttrAsBoolean("use", false);
            currentIP = reader.getAttrAsString("current", null);
            master = reader.getAttrAsString("master", null);
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (ComparatorUtils.equals(reader.getTagName(), "Slave")) {
                        slaves.add(reader.getAttrAsString("ip", null));
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Writes the same attribute names and Slave children that readXML reads.
        writer.attr("use", useCluster).attr("current", currentIP).attr("master", master);
        for (String slave : slaves) {
            writer.startTAG("Slave");
            writer.attr("ip", slave).end();
        }
        writer.end();
    }
}
