/*
 * Keeps the shared cube-building state: a map from each table to the names of the analysis packs
 * that hold it, a status byte with a waiter that is woken when the status changes, and a daemon
 * timer that runs full builds and hourly incremental builds. Every build entry point ends in the
 * abstract generate, which subclasses implement. The helpers here queue basic and in-use relation
 * index loaders, collect the relations that reports use, and move the temporary cube folder into
 * place. The static singleton is created lazily by getCubeManager and cleared by envChanged, so
 * the next call after that builds a fresh manager.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation.BITableField;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.ClusterCubeManager;
import com.fr.bi.cube.engine.index.loader.LinkedBasicIndexOneTableLoader;
import com.fr.bi.cube.engine.index.loader.LinkedInUseIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.report.BIReport;
import com.fr.bi.util.BIReportUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.DateUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 管理cube生成类
 */
public abstract class CubeManager implements BICubeManager {
	/**
	 * Replaced by each setCubeGenerationHour call, and cancelled and set to null by envChanged.
	 */
	protected Timer timer;
	protected static BICubeManager biCubeManager;
	protected volatile boolean waitingThread = false;

	/**
	 * Volatile so that the timer thread and callers see changes without locking; isCubeGenerating
	 * treats the value 1 as a build in progress.
	 */
	protected volatile byte status = 0;

	protected Object statuChecker;

	/**
	 * Guarded by synchronizing on the map itself; getAllTables replaces its whole contents in one
	 * locked step.
	 */
	protected Map<BITableKey, Set<String>> analyTablePackage = new HashMap<BITableKey, Set<String>>();

	/**
	 * The table-to-package map holds the configured packages from the moment the manager exists,
	 * so a cube built before a restart is analysed under its packages before the next build.
	 */
	protected CubeManager() {
		getAllTables();
	}

	/**
	 * In cluster mode the cluster status is refreshed before the cluster manager is built;
	 * otherwise the single-node manager is built.
	 */
	public static BICubeManager getCubeManager() {
		if (biCubeManager == null) {
			// getInstance() registers the created manager in biCubeManager
			if (BIClusterManager.getInstance().useCluster()) {
				BIClusterStatusManager.envChanged();
				ClusterCubeManager.getInstance();
			} else {
				SingleCubeManager.getInstance();
			}
		}
		return biCubeManager;
	}

	public Iterator<String> getPackageNameIterator(BITableKey tableKey) {
		synchronized (analyTablePackage) {
			Set<String> set = analyTablePackage.get(tableKey);
			// A table that no pack holds gets an iterator over an empty set, so callers never
			// receive null.
			if (set == null) {
				set = new HashSet<String>();
			}
			return set.iterator();
		}
	}

	static {
		// Each environment change goes through getCubeManager, which creates a manager if none is
		// registered, and then lets that manager tear itself down.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {

			public void envChanged() {
				CubeManager.getCubeManager().envChanged();
			}
		});
	}

	@Override
	public byte getStatue() {
		return status;
	}

	@Override
	public void setStatue(byte status) {
		// Only a real change wakes the waiter, so setting the same status twice leaves a
		// registered checker still waiting.
		if (status != this.status) {
			this.status = status;
			notifyStatusChecker();
		}
	}

	@Override
	public boolean isWaiting() {
		return waitingThread;
	}

	/**
	 * Wakes the registered waiter and drops the registration; later changes wake nobody until
	 * registerStatusCheck is called again.
	 */
	protected void notifyStatusChecker() {
		// The field is read once into a local because another thread may replace it or set it to
		// null at the same time.
		Object checker = statuChecker;
		if (checker == null) {
			return;
		}

		synchronized (checker) {
			checker.notifyAll();
			statuChecker = null;
		}
	}

	public void envChanged() {
		// The guard makes a repeated call do nothing until a manager is registered again; indexes
		// are released before the schedule is stopped and the singleton is cleared.
		if (biCubeManager != null) {
			releaseAllIndexs();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			biCubeManager = null;
		}
	}

	/**
	 * Empty by default; envChanged calls it before the timer is cancelled.
	 */
	protected void releaseAllIndexs() {
	}

	/**
	 * Queues one loader per distinct table across all analysis packs, each linking that table to
	 * targetTable, and runs them through CubeUtils.invokeCubeThreads. An interrupt is logged, and
	 * the timing line is still printed.
	 */
	protected void gengerateBasicOneTableLinkIndex(
			BITableKey targetTable) {
		BIBusiPack[] packs = BIBusiPackManager.getInstance()
				.getAllAnalysisUseBIPack();
		List<Callable<Object>> taskList = new ArrayList<Callable<Object>>();
		long start = System.currentTimeMillis();
		Set<BITableKey> tables = new HashSet<BITableKey>();
		for (BIBusiPack pack : packs) {
			if (pack == null) {
				continue;
			}

			Iterator connectionIterator = pack.getConnectionIterator();
			while (connectionIterator.hasNext()) {
				Entry<String, BIBusiTable[]> entry = (Entry<String, BIBusiTable[]>) connectionIterator
						.next();
				String connectionName = entry.getKey();
				BIBusiTable[] bts = entry.getValue();
				int tableCount = bts.length;
				for (int m = 0; m < tableCount; m++) {
					String tablename = bts[m].getName();
					String schema = bts[m].getSchema();
					String dbLink = bts[m].getDBLink();
					// The tables set removes duplicates, so a table listed by several packs or
					// connections is loaded once.
					if (!tables.contains(new BITableKey(connectionName, schema,
							tablename, dbLink))) {
						tables.add(new BITableKey(connectionName, schema,
								tablename, dbLink));
						taskList.add(new LinkedBasicIndexOneTableLoader(
								connectionName, schema, tablename, dbLink,
								targetTable));
					}
				}
			}
		}
		try {
			CubeUtils.invokeCubeThreads(taskList);
		} catch (InterruptedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		System.out.println("基础关联索引准备完毕, 耗时:"
				+ DateUtils.timeCostFrom(start));
	}

	/**
	 * The tables of all analysis packs; also refills analyTablePackage (table -> names of the packs
	 * holding it).
	 */
	protected Set<BITableKey> getAllTables() {
		// The map is filled locally first, so readers of analyTablePackage never see it half
		// built.
		Map<BITableKey, Set<String>> map = new HashMap<BITableKey, Set<String>>();
		for (BIBusiPack pack : BIBusiPackManager.getInstance().getAllAnalysisUseBIPack()) {
			if (pack == null) {
				continue;
			}
			Iterator it = pack.getConnectionIterator();
			while (it.hasNext()) {
				Entry<String, BIBusiTable[]> entry = (Entry<String, BIBusiTable[]>) it.next();
				for (BIBusiTable table : entry.getValue()) {
					// The key combines connection name, schema, table name and db link; the same
					// table in two packs maps to one key whose set holds both pack names.
					BITableKey key = new BITableKey(entry.getKey(), table.getSchema(), table.getName(), table.getDBLink());
					if (!map.containsKey(key)) {
						map.put(key, new HashSet<String>());
					}
					map.get(key).add(pack.getName());
				}
			}
		}
		synchronized (analyTablePackage) {
			analyTablePackage.clear();
			analyTablePackage.putAll(map);
		}
		// Returns the keys of the local map rather than the shared one, so later refills leave the
		// returned set unchanged.
		return map.keySet();
	}

	/**
	 * 下一次定时生成的时间
	 */
	long nextGenerationTime;

	/**
	 * 每frequency天的hour点生成一次
	 */
	public synchronized void setCubeGenerationHour(int hour, int frequency) {
		// Cancelling the old timer drops both of its tasks before the new ones are scheduled.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("bi-cube-generation", true);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// For example, at 14:30 with hour 2, today's 02:00 has passed, so the first run is
		// tomorrow at 02:00; with hour 20 it runs today at 20:00.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		nextGenerationTime = c.getTimeInMillis();
		timer.schedule(new TimerTask() {
			public void run() {
				generateCubes();
			}
		}, c.getTime(), Math.max(frequency, 1) * 24L * 3600 * 1000);
		Calendar nextHour = Calendar.getInstance();
		nextHour.set(Calendar.MINUTE, 0);
		nextHour.set(Calendar.SECOND, 0);
		nextHour.set(Calendar.MILLISECOND, 0);
		// The hourly task starts at the top of the next hour (14:30 gives 15:00) and then repeats
		// every hour.
		nextHour.add(Calendar.HOUR_OF_DAY, 1);
		timer.schedule(new TimerTask() {
			public void run() {
				updateIncrementalTables(Calendar.getInstance());
			}
		}, nextHour.getTime(), 3600 * 1000L);
	}

	/**
	 * 增量更新的表在设定的小时、每frequency天追加新的行
	 */
	void updateIncrementalTables(Calendar now) {
		// Day number since the epoch in local standard time: adding the zone offset before
		// dividing makes the day change at local midnight, while no daylight-saving offset is
		// added.
		long day = (now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET)) / (24L * 3600 * 1000);
		// Calling getAllTables here also refreshes analyTablePackage on every hourly tick.
		for (BITableKey key : getAllTables()) {
			BIIncrementalUpdateTable table = BIConnectionManager.getInstance().getIncrementalTable(key);
			// A table is built when its hour equals the current hour and the day number is a
			// multiple of its frequency; for example, frequency 3 fires on every third day at that
			// hour.
			if (table != null && table.getHour() == now.get(Calendar.HOUR_OF_DAY) && day % Math.max(table.getFrequency(), 1) == 0) {
				generateCube(table);
			}
		}
	}

	public void generateCubes() {
		generateCubes(false, false);
	}

	public void generateCubes(boolean set, boolean reNew) {
		generate(null, false, reNew);
	}

	public void generateOneTable(String connectionName, String schema, String tableName, String dbLink) {
		// A single table is always rebuilt from scratch, not appended to.
		generate(new BITableKey(connectionName, schema, tableName, dbLink), false, true);
	}

	public void generateCube(BIIncrementalUpdateTable table) {
		// An incremental table passes both increase and reNew as true.
		generate(table.createKey(), true, true);
	}

	/**
	 * target为空时生成全部表，否则只生成target和经过它的关联
	 */
	protected abstract void generate(BITableKey target, boolean increase, boolean reNew);

	public void deleteTempFolder() {
		// The temporary build folder is the base path with the suffix _temp; renameToCurrentDirect
		// moves it over the base path.
		CubeUtils.deleteFolder(new File(CubeUtils.createBasePath() + "_temp"));
	}

	/**
	 * tablePath下的表是否已生成完整，checkDate时还要求其版本与生成完成时写下的一致
	 */
	public boolean checkVersion(boolean checkDate, String tablePath, String dbName, String schema, String tableName, String dbLink) {
		File dir = new File(tablePath);
		try {
			// The table counts as complete when the version file has at least one line; with
			// checkDate, that line must also equal meta entry 3 from TableIndex.readMeta. Any read
			// or parse failure, such as a missing file, returns false.
			List<String> lines = CubeUtils.readFileByLines(new File(dir, TableIndex.VERSION));
			Object[] meta = TableIndex.readMeta(dir);
			return !lines.isEmpty() && (!checkDate || Long.parseLong(lines.get(0)) == (Long) meta[3]);
		} catch (Exception e) {
			return false;
		}
	}

	protected static String getCurrentDateTime() {
		return DateUtils.DATETIMEFORMAT2.format(new Date());
	}

	/**
	 * 从所有再使用的报表中获取关联列表
	 */
	protected Set<ColumnFieldKey> getRelationInUse() {
		// Gathers filter columns from every pack, then walks the system BI report nodes and then
		// all stored report nodes, letting each widget add the relations it uses; an exception
		// returns whatever has been collected so far.
		Set<ColumnFieldKey> columnFieldSet = new HashSet<ColumnFieldKey>();
		try {
			BIBusiPack[] packs = BIBusiPackManager.getInstance()
					.getAllAnalysisUseBIPack();
			List<JSONObject> controlJOlist = new ArrayList<JSONObject>();
			for (BIBusiPack pack : packs) {
				controlJOlist.addAll(pack.createAllFilterJSONCollection());

			}
			Set<BITableField> fieldList = createFieldList(controlJOlist
					.iterator());
			List<BIReportNode> listSysBINodes = SystemManagerFavoriteAndADHOC.getInstance()
					.findSysBIReportNodes();
			dealWithBIReportNodeList(listSysBINodes, fieldList, columnFieldSet);
			List<BIReportNode> listAllBINodes = FSConfig.getInstance()
					.getControl().getBIReportDAO().listAll();
			dealWithBIReportNodeList(listAllBINodes, fieldList, columnFieldSet);
		} catch (Exception e) {

		}
		return columnFieldSet;
	}

	private Set<BITableField> createFieldList(
			Iterator<JSONObject> filterIt) throws Exception {
		Set<BITableField> list = new HashSet<BITableField>();
		while (filterIt.hasNext()) {
			JSONObject oj = filterIt.next();
			// Only entries whose statistics_element is itself a JSON object become fields; the set
			// removes duplicates.
			if (oj.has("statistics_element")) {
				Object jsonObject = oj.get("statistics_element");
				if (jsonObject instanceof JSONObject) {
					BIDataColumn column = new BIDataColumn();
					column.parseJSON((JSONObject) jsonObject);
					list.add(new BITableField(column));
				}
			}
		}
		return list;
	}

	/**
	 * 计算报表中各组件使用到的关联，结果放入columnFieldSet
	 */
	private void dealWithBIReportNodeList(List<BIReportNode> listBINodes,
			Set<BITableField> fieldList, Set<ColumnFieldKey> columnFieldSet) {
		for (BIReportNode node : listBINodes) {
			try {
				JSONObject bijo = BIReportUtils.getBIReportNodeJSON(node);
				if (bijo != null) {
					BIReport r = new BIReport();
					r.parseJSON(bijo, node.getUserId());
					// Each report gets a fresh field set made of the shared pack filter fields
					// plus its own control columns, so one report's controls do not carry over to
					// the next; a report that fails to load or parse is skipped.
					Set<BITableField> biTableFldSet = new HashSet<BITableField>();
					biTableFldSet.addAll(fieldList);
					biTableFldSet.addAll(r.getControlColumns());
					for (int m = 0, n = r.getWidgetsCount(); m < n; m++) {
						r.getWidget(m).calculateUsedRelations(columnFieldSet,
								biTableFldSet);
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 在新线程中重新计算已经使用的分组结构
	 */
	protected void reCalculateNodes() {
		// Runs on a new plain thread, so the caller returns at once and gets no signal when the
		// work ends.
		new Thread() {

			public void run() {
				System.out.println("开始重新计算已经使用的结构");
				GroupManager.getGroupManager().reCalculateGroups();
				System.out.println("重新计算完成！");
			}

		}.start();
	}

	protected void renameToCurrentDirect() {
        String targetDirectory = CubeUtils.createBasePath();
        File temp = new File(targetDirectory + "_temp");
        // The move happens only when a _temp build exists; a failed move is ignored.
        if(temp.exists()){
        	try {
            	CubeUtils.moveFile(targetDirectory + "_temp", targetDirectory);
			} catch (Exception e) {
				
			}
        }
    }

	/**
	 * Runs an in-use link loader for each relation key whose table was built by one-table
	 * generation and whose path passes through targetTable; null keys are skipped and any failure
	 * is logged.
	 */
	protected void generateOneTableLinkedIndex(Set<ColumnFieldKey> set,
			BITableKey targetTable) {
		try {
			List<Callable<Object>> taskList = new ArrayList<Callable<Object>>();
			long start = System.currentTimeMillis();
			Iterator<ColumnFieldKey> entityIt = set.iterator();
			while (entityIt.hasNext()) {
				ColumnFieldKey cfk = entityIt.next();
				if (cfk == null) {
					continue;
				}
				if (!CubeUtils.containsTableByOneTableGenerate(cfk.createKey())) {
					continue;
				}
				if (!cfk.containsTable(targetTable)) {
					continue;
				}
				LinkedInUseIndexLoader task = new LinkedInUseIndexLoader(cfk,
						true);
				taskList.add(task);

			}
			CubeUtils.invokeCubeThreads(taskList);
			System.out.println("使用中关联索引准备完毕, 耗时:"
					+ DateUtils.timeCostFrom(start));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Blocks the caller until the next status change wakes this monitor. An interrupt returns
	 * silently. The monitor is registered while it is held, so a change can only notify it once
	 * the caller waits.
	 */
	public void registerStatusCheck(Object statuChecker) {
		synchronized (statuChecker) {
			this.statuChecker = statuChecker;
			try {
				statuChecker.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public boolean isCubeGenerating() {
		// A status of 1 means a build is running.
		return getStatue() == 1;
	}
}
