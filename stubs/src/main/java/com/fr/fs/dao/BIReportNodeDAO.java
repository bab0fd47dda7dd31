// Stands in for the reporting platform's BI report DAO: keeps the saved BI report nodes (and the
// users each one is shared to) in bi_report_nodes.xml of the env folder.
package com.fr.fs.dao;

import com.fr.bi.fs.BIReportNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BIReportNodeDAO {
    private File file;
    private Map<Long, BIReportNode> nodes = new LinkedHashMap<Long, BIReportNode>();
    private Map<Long, Set<Long>> shares = new LinkedHashMap<Long, Set<Long>>();

    public BIReportNodeDAO(File file) {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("Node");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                BIReportNode node = new BIReportNode(Long.parseLong(e.getAttribute("id")), Long.parseLong(e.getAttribute("userId")),
                        e.getAttribute("name"), e.getAttribute("path"), new Date(Long.parseLong(e.getAttribute("modified"))));
                nodes.put(node.getId(), node);
                Set<Long> users = new HashSet<Long>();
                for (String s : e.getAttribute("shareTo").split(",")) {
                    if (s.trim().length() > 0) {
                        users.add(Long.parseLong(s.trim()));
                    }
                }
                shares.put(node.getId(), users);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized BIReportNode findByID(long id) {
        return nodes.get(id);
    }

    public synchronized List<BIReportNode> listAll() {
        return new ArrayList<BIReportNode>(nodes.values());
    }

    public synchronized boolean isSharedTo(long id, long userId) {
        Set<Long> users = shares.get(id);
        return users != null && users.contains(userId);
    }

    /**
     * The next free node id.
     */
    public synchronized long nextID() {
        long id = 1;
        for (Long key : nodes.keySet()) {
            id = Math.max(id, key + 1);
        }
        return id;
    }

    public synchronized void saveOrUpdate(BIReportNode node) throws Exception {
        nodes.put(node.getId(), node);
        if (!shares.containsKey(node.getId())) {
            shares.put(node.getId(), new HashSet<Long>());
        }
        write();
    }

    public synchronized boolean delete(long id) throws Exception {
        shares.remove(id);
        boolean had = nodes.remove(id) != null;
        write();
        return had;
    }

    private void write() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("BIReportNodes");
        doc.appendChild(root);
        for (BIReportNode node : nodes.values()) {
            Element e = doc.createElement("Node");
            e.setAttribute("id", String.valueOf(node.getId()));
            e.setAttribute("userId", String.valueOf(node.getUserId()));
            e.setAttribute("name", node.getReportName());
            e.setAttribute("path", node.getPath());
            e.setAttribute("modified", String.valueOf(node.getLastModifyTime().getTime()));
            StringBuilder sb = new StringBuilder();
            for (Long user : shares.get(node.getId())) {
                sb.append(sb.length() > 0 ? "," : "").append(user);
            }
            e.setAttribute("shareTo", sb.toString());
            root.appendChild(e);
        }
        file.getParentFile().mkdirs();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
    }
}
