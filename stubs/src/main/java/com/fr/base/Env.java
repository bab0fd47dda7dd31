// Stands in for the reporting platform's environment: the env folder on disk, where XML file managers
// are read from and written to.
package com.fr.base;

import java.io.File;
import java.io.FileOutputStream;

import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;

public class Env {

    private final File folder;

    public Env(String path) {
        this.folder = new File(path).getAbsoluteFile();
    }

    public String getPath() {
        return folder.getPath();
    }

    /**
     * Writes the manager to its file in the env folder.
     */
    public void writeResource(XMLFileManager manager) throws Exception {
        File file = new File(folder, manager.fileName());
        file.getParentFile().mkdirs();
        XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(file));
        try {
            manager.writeXML(writer);
            writer.flush();
        } finally {
            writer.close();
        }
    }
}
