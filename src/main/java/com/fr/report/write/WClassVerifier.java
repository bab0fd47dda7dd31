/*
 * Wraps a ClassVerifyJob as a Verifier: execute passes the calculator to the job, and the job is
 * saved to and read from XML under a ClassVerifyJob child tag. The constructor starts with an
 * empty job, which setClassVerifyJob or readXML can replace; after a null is set, execute and
 * writeXML do nothing.
 */
package com.fr.report.write;

import com.fr.data.ClassVerifyJob;
import com.fr.data.Verifier;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 执行类校验任务。
 */
public class WClassVerifier implements Verifier {

    /**
     * The setter accepts null, so execute, writeXML and clone each check this field before use.
     */
    private ClassVerifyJob classVerifyJob;

    public WClassVerifier() {
        this.classVerifyJob = new ClassVerifyJob();
    }

    public void execute(Calculator c) throws Exception {
        if (classVerifyJob != null) {
        	classVerifyJob.doJob(c);
        }
    }
    
    /**
     * Fixed results here and in the next two methods: type 0, a null message and an empty column
     * list.
     */
    public int getType() {
    	return 0;
    }
    
    public String getMessage() {
    	return null;
    }
    
    public String[] getColumnRows() {
    	return new String[0];
    }

    public ClassVerifyJob getClassVerifyJob() {
        return classVerifyJob;
    }

    public void setClassVerifyJob(ClassVerifyJob classVerifyJob) {
        this.classVerifyJob = classVerifyJob;
    }
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// Other tags are skipped; a fresh job is filled from the reader first and only then
		// replaces the current one.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ClassVerifyJob".equals(tagName)) {
				ClassVerifyJob job = new ClassVerifyJob();
				reader.readXMLObject(job);
				this.classVerifyJob = job;
            }
		}
	}
	
	/**
	 * 写XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		// With a null job no tag is written at all.
		if (this.classVerifyJob != null) {
			writer.startTAG("ClassVerifyJob");
			this.classVerifyJob.writeXML(writer);
			writer.end();
		}
	}

    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own ClassVerifyJob, so editing one verifier's job leaves the other's.
        WClassVerifier cloned = (WClassVerifier) super.clone();
        if (classVerifyJob != null) {
            cloned.classVerifyJob = (ClassVerifyJob) classVerifyJob.clone();
        }
        return cloned;
    }
}
