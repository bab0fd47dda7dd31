// Stands in for the reporting platform's user control: the users of the env users settings
// (users.xml: <Users superManager="name"><User id=".." username=".." realname=".."/></Users>,
// read again when the env changes),
// the super manager, and the saved BI report nodes of each user.
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.base.entity.User;
import com.fr.fs.dao.BIReportNodeDAO;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserControl {
    private static UserControl instance;
    private Map<Long, User> users = new LinkedHashMap<Long, User>();
    private long superManagerID = -999;
    private BIReportNodeDAO reportDAO;

    public static synchronized UserControl getInstance() {
        if (instance == null) {
            instance = new UserControl();
        }
        return instance;
    }

    static {
        // The users settings and report nodes are read again from a new env folder.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                synchronized (UserControl.class) {
                    instance = null;
                }
            }
        });
    }

    private UserControl() {
        File dir = new File(FRContext.getCurrentEnv().getPath());
        reportDAO = new BIReportNodeDAO(new File(dir, "bi_report_nodes.xml"));
        File file = new File(dir, "users.xml");
        if (!file.exists()) {
            return;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            NodeList list = root.getElementsByTagName("User");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                User user = new User(Long.parseLong(e.getAttribute("id")), e.getAttribute("username"), e.getAttribute("realname"));
                users.put(user.getId(), user);
                if (user.getUsername().equals(root.getAttribute("superManager"))) {
                    superManagerID = user.getId();
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public User getUser(long id) {
        return users.get(id);
    }

    public User getUserByName(String username) {
        for (User user : users.values()) {
            if (user.getUsername().equals(username)) {
                return user;
            }
        }
        return null;
    }

    public List findAllUser() {
        return new ArrayList<User>(users.values());
    }

    public long getSuperManagerID() {
        return superManagerID;
    }

    public BIReportNodeDAO getBIReportDAO() {
        return reportDAO;
    }

    public List<BIReportNode> getBIReportNodes(long userId) {
        List<BIReportNode> list = new ArrayList<BIReportNode>();
        for (BIReportNode node : reportDAO.listAll()) {
            if (node.getUserId() == userId) {
                list.add(node);
            }
        }
        return list;
    }

    public List<BIReportNode> getBIReportNodesShared2UserId(long userId) {
        List<BIReportNode> list = new ArrayList<BIReportNode>();
        for (BIReportNode node : reportDAO.listAll()) {
            if (reportDAO.isSharedTo(node.getId(), userId)) {
                list.add(node);
            }
        }
        return list;
    }
}
