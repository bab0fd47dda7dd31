/*
 * Keeps the progress log of a cube build as a process-wide singleton. Build steps report table and
 * relation states, with each keyed entry holding only its latest log, and logStart,
 * logRelationStart and logEnd record the build times. Each log update, and logStart, wakes the
 * threads parked in registerWaiting, which can then read the state through createJSON. The log
 * maps are saved to and restored from an XML file through the XMLFileManager base. An environment
 * change wakes the waiters and swaps in a fresh instance reloaded from that file.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BILogManager extends XMLFileManager {
	private static BILogManager lm = null;
	public static final String XML_TAG="bi_log_manager";
	/**
	 * Holds one entry per table, and a later call for the same key replaces the earlier log, so a
	 * running log becomes a correct or error log in place. ConcurrentHashMap lets createJSON and
	 * writeXML iterate while updates are being put.
	 */
	private Map<BITableKey,BITableLog>tableLogMap = new ConcurrentHashMap<BITableKey,BITableLog>();
	private Map<ColumnFieldKey,BIConnectionLog> connectionLogMap=new ConcurrentHashMap<ColumnFieldKey,BIConnectionLog>();
	/**
	 * Holds the objects of threads blocked in registerWaiting; it is guarded by its own monitor
	 * and emptied by each invoke.
	 */
	private List<Object>waiting=new ArrayList<Object>();
	private Date cube_start;
	private Date relation_start;
	private Date cube_end;
	/**
	 * Starts a new build: drops every log of the previous one, stamps the start time and clears
	 * the relation and end times, so createJSON omits them until they are set again.
	 */
	public void logStart(){
		tableLogMap.clear();
		connectionLogMap.clear();
		cube_start=new Date();
		relation_start=null;
		cube_end=null;
		invoke();
	}

	/**
	 * Only stamps the time; unlike the log updates it wakes no waiters, and logEnd likewise wakes
	 * none.
	 */
	public void logRelationStart(){
		relation_start=new Date();
	}

	public void logEnd(){
		cube_end=new Date();
	}

	/**
	 * Blocks the calling thread on syn until the next log update, build start or environment
	 * change. Each registration is released once. syn is held from registering until the wait, so
	 * an update in between cannot notify it before it waits.
	 */
	public void registerWaiting(Object syn){
		synchronized (syn) {
			synchronized (waiting) {
				waiting.add(syn);
			}
			try {
				// An interrupt ends the wait just as a notify does, and nothing is rethrown.
				syn.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public void error_table(BITableKey key,String error){
		tableLogMap.put(key, new BITableErrorLog(key, error));
		invoke();
	}

	public void info_table(BITableKey key,long time,int completed){
		tableLogMap.put(key, new BITableRunningLog(key,time,completed));
		invoke();
	}

	public void info_table(BITableKey key,long time){
		tableLogMap.put(key, new BITableCorrectLog(key, time));
		invoke();
	}

	/**
	 * Column progress is stored only when the table's current log is a BITableCorrectLog. For a
	 * missing, error or other log the column update is dropped, yet waiters are still woken.
	 */
	public void info_column(BITableKey key,String cf,long time,int completed){
		BITableLog log_in_table=tableLogMap.get(key);
		if(log_in_table instanceof BITableCorrectLog){
			((BITableCorrectLog)log_in_table).info_column(cf, time,completed);
		}
		invoke();
	}

	public void info_column(BITableKey key,String cf,long time){
		BITableLog log_in_table=tableLogMap.get(key);
		if(log_in_table instanceof BITableCorrectLog){
			((BITableCorrectLog)log_in_table).info_column(cf, time);
		}
		invoke();
	}

	public void error_relation(ColumnFieldKey key,String error){
		connectionLogMap.put(key, new BIConnectionErrorLog(key,error));
		invoke();
	}

	/**
	 * Follows the same replace-by-key rule as the table logs, keyed by the relation's column
	 * field.
	 */
	public void info_relation(ColumnFieldKey key,long time,int completed){
		connectionLogMap.put(key, new BIConnnectionRunningLog(key, time,completed));
		invoke();
	}

	public void info_relation(ColumnFieldKey key,long time){
		connectionLogMap.put(key, new BIConnectionCorrectLog(key, time));
		invoke();
	}

	/**
	 * Notifies and removes every registered object, so a waiter must register again to hear about
	 * the next update. The registered objects are taken out under the list's lock and notified
	 * after it, as a waiter holds its object while it registers.
	 */
	private void invoke(){
		List<Object> woken;
		synchronized (waiting) {
			woken = new ArrayList<Object>(waiting);
			waiting.clear();
		}
		Iterator<Object> wit=woken.iterator();
		while(wit.hasNext()){
			Object o=wit.next();
			if(o!=null)
			synchronized (o) {
				o.notifyAll();
			}
			wit.remove();
		}
	}

	/**
	 * Returns the holder's instance, which is created and loaded from file the first time the
	 * holder class is used; lm caches it until envChanged resets it.
	 */
	public static BILogManager getInstance(){
		if(lm==null){
			lm=LOGMANAGERHOLDER.m;
		}
		return lm;
	}

	/**
	 * Wakes the threads waiting on the old instance before it is dropped, then builds a new one
	 * and reloads the file, so the next getInstance returns the new instance.
	 */
	protected static void envChanged(){
		if(lm!=null){
			lm.invoke();
		}
		lm=null;
		LOGMANAGERHOLDER.m=new BILogManager();
		LOGMANAGERHOLDER.m.readXMLFile();
	}

	/**
	 * Defers creating and loading the first instance until getInstance first touches this class.
	 */
	private static class LOGMANAGERHOLDER{
		private static  BILogManager m=new BILogManager();
		static {
			// the log of the last build, kept in the env folder
			m.readXMLFile();
		}
	}

	static {
		// Registered once when the class is initialized, so every environment change goes through
		// envChanged.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				BILogManager.envChanged();
			}
		});
	}

	@Override
	public String fileName() {
		// Name handed to the XMLFileManager base for the log file it reads.
		return "bi_log.log";
	}

	/**
	 * Builds the status JSON: the three times as epoch milliseconds when set, one errors array fed
	 * by both maps in map order, then sorted table and connection arrays.
	 */
	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo=new JSONObject();
		JSONArray error=new JSONArray();
		JSONArray table=new JSONArray();
		JSONArray connection=new JSONArray();
		if(cube_start!=null)jo.put("cube_start", cube_start.getTime());
		if(relation_start!=null)jo.put("relation_start", relation_start.getTime());
		if(cube_end!=null)jo.put("cube_end", cube_end.getTime());
		jo.put("errors", error);
		jo.put("tables", table);
		jo.put("connections", connection);
		Iterator<Map.Entry<BITableKey, BITableLog>> tables=tableLogMap.entrySet().iterator();
		List<BITableLog> tmp_list=new ArrayList<BITableLog>();
		while(tables.hasNext()){
			BITableLog tlog=tables.next().getValue();
			if(tlog instanceof ErrorLog){
				error.put(tlog.createJSON());
			}else{
				tmp_list.add(tlog);
			}
		}
		// Running logs come before finished ones, and within each group a larger total time comes
		// first; for example, running logs of 5 and 9 with a finished log of 3 give the order 9,
		// 5, 3.
		Collections.sort(tmp_list, new Comparator<BITableLog>() {
			@Override
			public int compare(BITableLog o1, BITableLog o2) {
				if(o1.isRunning()){
					if(o2.isRunning()){
						return o1.getTotalTime()<o2.getTotalTime()?1:(o1.getTotalTime()>o2.getTotalTime()?-1:0);
					}else{
						return -1;
					}
				}else{ //o1执行完
					if(o2.isRunning()){
						return 1;
					}else{
						return o1.getTotalTime()<o2.getTotalTime()?1:(o1.getTotalTime()>o2.getTotalTime()?-1:0);
					}
				}
			}
		});
		for (BITableLog tl : tmp_list) {
			table.put(tl.createJSON());
		}
		Iterator<Map.Entry<ColumnFieldKey, BIConnectionLog>> connections=connectionLogMap.entrySet().iterator();
		List<BIConnectionLog>connection_tmp=new ArrayList<BIConnectionLog>();
		while(connections.hasNext()){
			BIConnectionLog conlog=connections.next().getValue();
			if(conlog instanceof ErrorLog){
				error.put(conlog.createJSON());
			}else{
				connection_tmp.add(conlog);
			}
		}
		// Uses the same order as the tables, comparing getTime instead of getTotalTime.
		Collections.sort(connection_tmp, new Comparator<BIConnectionLog>() {
			@Override
			public int compare(BIConnectionLog o1, BIConnectionLog o2) {
				if(o1.isRunning()){
					if(o2.isRunning()){
						return o1.getTime()<o2.getTime()?1:(o1.getTime()>o2.getTime()?-1:0);
					}else{
						return -1;
					}
				}else{
					if(o2.isRunning()){
						return 1;
					}else{
						return o1.getTime()<o2.getTime()?1:(o1.getTime()>o2.getTime()?-1:0);
					}
				}
			}
		});
		for (BIConnectionLog c : connection_tmp) {
			connection.put(c.createJSON());
		}
		return jo;
	}


	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes only the two log maps, table logs under A and relation logs under B. The build
		// times are not saved, so after a reload createJSON lists the logs without them.
		writer.startTAG(XML_TAG);
		writer.startTAG("A");
		for (Map.Entry<BITableKey, BITableLog> e : this.tableLogMap.entrySet()) {
			e.getValue().writeXML(writer);
		}
		writer.end();
		writer.startTAG("B");
		for (Map.Entry<ColumnFieldKey, BIConnectionLog> e : this.connectionLogMap.entrySet()) {
			e.getValue().writeXML(writer);
		}
		writer.end();
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			reader.readXMLObject(new XMLReadable(){
				@Override
				public void readXML(XMLableReader reader) {
					if(reader.isChildNode()){
						String tagName=reader.getTagName();
						// Table logs are rebuilt from bi_table_log and error_log tags and keyed by
						// createKey; other tags are skipped.
						if(ComparatorUtils.equals(tagName, "A")){
							reader.readXMLObject(new XMLReadable(){
								@Override
								public void readXML(XMLableReader reader_tmp) {
									String tagName_in=reader_tmp.getTagName();
									if(ComparatorUtils.equals(tagName_in, "bi_table_log")){
										BITableCorrectLog tl=new BITableCorrectLog();
										tl.readXML(reader_tmp);
										tableLogMap.put(tl.createKey(), tl);
									}else if(ComparatorUtils.equals(tagName_in, "error_log")){
										BITableErrorLog tl=new BITableErrorLog();
										tl.readXML(reader_tmp);
										tableLogMap.put(tl.createKey(), tl);
									}
								}
							});
						}else if(ComparatorUtils.equals(tagName, "B")){
							// Relation logs are rebuilt from BIConnectionCorrectLog.XML_TAG and
							// XMLable tags and keyed by their column field key.
							reader.readXMLObject(new XMLReadable(){
								@Override
								public void readXML(XMLableReader reader_tmp) {
									String tagName_in=reader_tmp.getTagName();
									if(ComparatorUtils.equals(tagName_in, BIConnectionCorrectLog.XML_TAG)){
										BIConnectionCorrectLog cl=new BIConnectionCorrectLog();
										cl.readXML(reader_tmp);
										connectionLogMap.put(cl.getColumnFieldKey(), cl);
									}else if(ComparatorUtils.equals(tagName_in, "XMLable")){
										BIConnectionErrorLog cl=new BIConnectionErrorLog();
										cl.readXML(reader_tmp);
										connectionLogMap.put(cl.getColumnFieldKey(), cl);
									}
								}
							});
						}
					}
				}

			});
		}
	}

}
