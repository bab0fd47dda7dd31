package com.fr.bi.cube.engine;

import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Iterator;

/**
 * 主要作用是生成Cube
 */
public interface BICubeManager {
	/**
	 * 获得非业务包的使用该表的包名
	 * 
	 * @param tableKey
	 *            表
	 * @return 包名的迭代器
	 */
	public Iterator<String> getPackageNameIterator(BITableKey tableKey);

	/**
	 * 获得Cube的生成状态
	 * 
	 * @return 生成状态
	 */
	public byte getStatue();

	/**
	 * 设置Cube的生成状态
	 * 
	 * @param status
	 *            生成状态
	 */
	public void setStatue(byte status);

	/**
	 * @return Cube是否等待
	 */
	public boolean isWaiting();

	/**
	 * CubeManager's version releases the indexes, cancels the timer and clears the shared
	 * instance, so the next getCubeManager builds a new manager; it does nothing while no shared
	 * instance exists.
	 */
	public void envChanged();

	/**
	 * 设置Cube的生成时间
	 * 
	 * @param hour
	 *            小时
	 * @param frequency
	 *            每几天
	 */
	public void setCubeGenerationHour(int hour, int frequency);

	/**
	 * 生成Cube
	 */
	public void generateCubes();

	/**
	 * 生成单表
	 * 
	 * @param st
	 *            单表管理器
	 */
	public void generateCube(BIIncrementalUpdateTable st);

	/**
	 * 生成Cube的数据
	 * 
	 * @param set
	 *            是否新项目
	 * @param reNew
	 *            是否重新生成
	 */
	public void generateCubes(boolean set, boolean reNew);

	/**
	 * 生成单表
	 * 
	 * @param connectionName
	 *            数据库
	 * @param tableSchema
	 *            模式名
	 * @param tableName
	 *            表名
	 */
	public void generateOneTable(String connectionName, String tableSchema,
			String tableName, String dbLink);

	/**
	 * 注册
	 * 
	 * @param statuChecker
	 *            状态检查
	 */
	public void registerStatusCheck(Object statuChecker);

	/**
	 * get Cube是否在生成状态
	 * 
	 * @return Cube是否在生成
	 */
	public boolean isCubeGenerating();

	public void deleteTempFolder();

	public boolean checkVersion(boolean checkDate, String tablePath, String dbName,
			String schema, String tableName, String dbLink);
}
