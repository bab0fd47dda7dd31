// Stands in for the reporting platform's XML file manager: an object kept in the XML file fileName()
// of the env folder; read with readXMLFile, written by FRContext.getCurrentEnv().writeResource(manager).
package com.fr.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public abstract class XMLFileManager implements XMLReadable {

    public abstract String fileName();

    public abstract void writeXML(XMLPrintWriter writer);

    public JSONObject createJSON() throws Exception {
        return new JSONObject();
    }

    /**
     * Reads the file from the env folder; a missing file leaves the manager as it is.
     */
    public void readXMLFile() {
        File file = new File(FRContext.getCurrentEnv().getPath(), fileName());
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                XMLableReader.create(in).readXMLObject(this);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
