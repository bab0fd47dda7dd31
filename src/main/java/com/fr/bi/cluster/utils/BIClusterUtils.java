/*
 * Client side of the cluster socket protocol, plus the reply helpers that handlers use. Each
 * command builds a BISocketClient from the master or slave service OP, the action's CMD byte and
 * the target host, writes the parameters, then reads and casts one reply. Master commands go to
 * the address from BIClusterManager; slave commands go to the given ip. Parameters must be passed
 * in the order the receiving action reads them.
 */
package com.fr.bi.cluster.utils;

import com.fr.base.TableData;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.socket.BISocketClient;
import com.fr.bi.cluster.socket.master.BIClusterGetConnectionAction;
import com.fr.bi.cluster.socket.master.BIClusterGetFormulaRelationAction;
import com.fr.bi.cluster.socket.master.BIClusterGetGroupRelationAction;
import com.fr.bi.cluster.socket.master.BIClusterGetImportConnnection;
import com.fr.bi.cluster.socket.master.BIClusterGetIsContainsTableAction;
import com.fr.bi.cluster.socket.master.BIClusterGetIsForeignKeyFromMasterAction;
import com.fr.bi.cluster.socket.master.BIClusterGetIsPrimayKeyFromMasterAction;
import com.fr.bi.cluster.socket.master.BIClusterGetTableDataAction;
import com.fr.bi.cluster.socket.master.BIClusterGetTableSlaveAction;
import com.fr.bi.cluster.socket.master.BIClusterGetUnionRelationAction;
import com.fr.bi.cluster.socket.master.BIClusterReceiveSlaveMsgAction;
import com.fr.bi.cluster.socket.master.BIClusterRegistTableAction;
import com.fr.bi.cluster.socket.master.BIClusterSetSlaveStatusAction;
import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.socket.slave.BIChangeSlaveStatusAction;
import com.fr.bi.cluster.socket.slave.BIClusterDeleteSlaveTempFolderAction;
import com.fr.bi.cluster.socket.slave.BIClusterReleaseAllIndexAction;
import com.fr.bi.cluster.socket.slave.BIClusterTestSlaveAction;
import com.fr.bi.cluster.socket.slave.BICreateNumberGroupedMapAction;
import com.fr.bi.cluster.socket.slave.BIGetFileFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BIGetGroupCountFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BIGetIndicesFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BIGetRowsCountFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BIGetRowsFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BIGetTableVersionFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BIGetValueFromSlaveAction;
import com.fr.bi.cluster.socket.slave.BILoadGroupFromSalveAction;
import com.fr.bi.cluster.socket.slave.BILoadGroupGviFromSalveAction;
import com.fr.bi.cluster.socket.slave.BILoadGroupKeyFromSalveAction;
import com.fr.bi.cluster.socket.slave.BILoadGroupSizeFromSalveAction;
import com.fr.bi.cluster.socket.slave.BISlaveGenerateBasicLinkAction;
import com.fr.bi.cluster.socket.slave.BISlaveGenerateBasicTableAction;
import com.fr.bi.cluster.socket.slave.BISlaveGenerateInUseLinkAction;
import com.fr.bi.cluster.socket.slave.BISlaveGetTableDataColumnsDuringGCAction;
import com.fr.bi.cluster.socket.slave.BISlaveGetTableDataHasNoIndexDuringGCAction;
import com.fr.bi.cluster.socket.slave.BISlaveGetTableGeneratedAction;
import com.fr.bi.cluster.socket.slave.BISlaveRenameToCurrentDirectAction;
import com.fr.bi.cluster.socket.slave.SocketSlaveService;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.data.impl.Connection;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 集群通信工具: action 的回复, 以及向主机和从机发送每个命令的客户端.
 * 参数的顺序与各 action 读取的顺序相同.
 */
public final class BIClusterUtils {

    /**
     * Marker string sent in place of null. The Boolean.TRUE.equals checks below read it as false.
     */
    private static final String NULL = "object_null";

    private BIClusterUtils() {
    }

    /**
     * 写回复, null 写作 "object_null"
     */
    public static void writeObject(Object obj, ObjectOutputStream oos) {
        try {
            // Flushes so the reply is not left in the stream's buffer. An IOException is printed
            // and otherwise ignored, so the handler never learns that its reply failed.
            oos.writeObject(obj == null ? NULL : obj);
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the marker, for handlers whose reply carries no value.
     */
    public static void writeNull(ObjectOutputStream oos) {
        writeObject(null, oos);
    }

    /**
     * 发出命令, 返回等回复的客户端
     */
    private static BISocketClient write(byte op, byte cmd, String host, Serializable... params) {
        // Write failures become unchecked exceptions. The returned client is then used to read the
        // reply, or to copy a file.
        BISocketClient client = new BISocketClient(op, cmd, host);
        client.setParams(params);
        try {
            client.writeObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return client;
    }

    private static Object send(byte op, byte cmd, String host, Serializable... params) {
        // Reads the reply right after the request, so each call is one request and one reply on
        // its own client.
        return write(op, cmd, host, params).getReturnObject();
    }

    private static Object sendToMaster(byte cmd, Serializable... params) {
        // Reads the master address from BIClusterManager on every call, so the address follows a
        // settings reload.
        return send(SocketMasterService.OP, cmd, BIClusterManager.getInstance().getMaster(), params);
    }

    private static Object sendToSlave(byte cmd, String ip, Serializable... params) {
        return send(SocketSlaveService.OP, cmd, ip, params);
    }

    // 主机命令

    public static Connection getMasterConnection(String connectionName) {
        // The reply is cast straight to the expected type, as in the other typed master commands.
        return (Connection) sendToMaster(BIClusterGetConnectionAction.CMD, connectionName);
    }

    public static BIFieldFormulaRelation[] getMasterFormulaRelation(BITableKey key) {
        return (BIFieldFormulaRelation[]) sendToMaster(BIClusterGetFormulaRelationAction.CMD, key);
    }

    public static BIFieldGroupRelation[] getMasterGroupRelation(BITableKey key) {
        return (BIFieldGroupRelation[]) sendToMaster(BIClusterGetGroupRelationAction.CMD, key);
    }

    public static Iterator<BITableRelation> getImportConnectionIterator(BITableKey key) {
        // The master must reply with an ArrayList, which is turned into an iterator here.
        return ((ArrayList<BITableRelation>) sendToMaster(BIClusterGetImportConnnection.CMD, key)).iterator();
    }

    public static boolean containsTable(BITableKey key) {
        // Only a Boolean.TRUE reply counts as true, so the null marker or any other reply gives
        // false. isForeignKey and isPrimayKey follow the same rule.
        return Boolean.TRUE.equals(sendToMaster(BIClusterGetIsContainsTableAction.CMD, key));
    }

    public static boolean isForeignKey(BIDataColumn column) {
        return Boolean.TRUE.equals(sendToMaster(BIClusterGetIsForeignKeyFromMasterAction.CMD, column));
    }

    public static boolean isPrimayKey(BIDataColumn column) {
        return Boolean.TRUE.equals(sendToMaster(BIClusterGetIsPrimayKeyFromMasterAction.CMD, column));
    }

    public static TableData getMasterTableData(String tableName) {
        return (TableData) sendToMaster(BIClusterGetTableDataAction.CMD, tableName);
    }

    /**
     * @return 存放该表的从机地址, 没有则为null
     */
    public static String getTableIPFromMaster(BITableKey key) {
        // BIClusterStatusManager.getTableIP calls this on non-master nodes.
        return (String) sendToMaster(BIClusterGetTableSlaveAction.CMD, key);
    }

    public static BIFieldUnionRelation getMasterUnionRelation(BITableKey key) {
        return (BIFieldUnionRelation) sendToMaster(BIClusterGetUnionRelationAction.CMD, key);
    }

    public static void tellMasterMsg(String msg) {
        // The reply is read and discarded, so the call still waits for it.
        sendToMaster(BIClusterReceiveSlaveMsgAction.CMD, msg);
    }

    public static void registTable(BITableKey key, String ip) {
        // Tells the master which slave holds a table, sending key first and then ip.
        sendToMaster(BIClusterRegistTableAction.CMD, key, ip);
    }

    public static void tellMasterSlaveStatusChange(String ip, byte status) {
        sendToMaster(BIClusterSetSlaveStatusAction.CMD, ip, status);
    }

    // 从机命令

    public static void changeSlaveStatus(String ip, byte status) {
        // The status byte is sent as a boxed Byte, just as boolean and int arguments elsewhere are
        // boxed, because the parameters are Serializable varargs.
        sendToSlave(BIChangeSlaveStatusAction.CMD, ip, status);
    }

    public static void deleteSlaveTempFolder(String ip) {
        sendToSlave(BIClusterDeleteSlaveTempFolderAction.CMD, ip);
    }

    public static void releaseSlaveIndex(String ip) {
        // generate sends this to each slave right after the rename step.
        sendToSlave(BIClusterReleaseAllIndexAction.CMD, ip);
    }

    /**
     * @return 从机是否回复
     */
    public static boolean testSlave(String ip) {
        try {
            // Any exception reports the slave as unavailable instead of propagating, so
            // getAvailableSlaves can filter on it.
            return Boolean.TRUE.equals(sendToSlave(BIClusterTestSlaveAction.CMD, ip));
        } catch (Exception e) {
            return false;
        }
    }

    public static Map<String, GroupValueIndex> createGroupedMap(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations,
                                                                int column, NumberGroup.GroupInfo[] infos, int totalRowCount) {
        // Arguments go in the order the action reads them, which differs from this method's own
        // order: key, isGenerating, column, totalRowCount, relations, infos.
        return (Map<String, GroupValueIndex>) sendToSlave(BICreateNumberGroupedMapAction.CMD, ip, key, isGenerating, column, totalRowCount, relations, infos);
    }

    public static int[] getGroupCountFromSlave(boolean isGenerating, String ip, BITableKey key) {
        // isGenerating is the second argument, after key, in every read command that takes it.
        return (int[]) sendToSlave(BIGetGroupCountFromSlaveAction.CMD, ip, key, isGenerating);
    }

    public static GroupValueIndex[] getIndicesFromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations,
                                                        int column, Object[] values) {
        // Sent as key, isGenerating, column, relations, values.
        return (GroupValueIndex[]) sendToSlave(BIGetIndicesFromSlaveAction.CMD, ip, key, isGenerating, column, relations, values);
    }

    public static long getRowCountFromSlave(boolean isGenerating, String ip, BITableKey key) {
        // The reply is unboxed, so it must be a Long. The int and double commands below likewise
        // need an Integer or a Double.
        return (Long) sendToSlave(BIGetRowsCountFromSlaveAction.CMD, ip, key, isGenerating);
    }

    public static Object[] getRowsFromSlave(boolean isGenerating, String ip, BITableKey key, int row, int[] columns) {
        return (Object[]) sendToSlave(BIGetRowsFromSlaveAction.CMD, ip, key, isGenerating, row, columns);
    }

    public static long getTableVersionFromSlave(boolean isGenerating, String ip, BITableKey key) {
        return (Long) sendToSlave(BIGetTableVersionFromSlaveAction.CMD, ip, key, isGenerating);
    }

    /**
     * @param type 0 求和, 1 最大值, 2 最小值
     */
    public static double getValueFromSlave(String ip, BITableKey key, GroupValueIndex index, int column, byte type) {
        // type goes before index and column: key, type, index, column.
        return (Double) sendToSlave(BIGetValueFromSlaveAction.CMD, ip, key, type, index, column);
    }

    public static Object loadGroupFromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations, int column) {
        return sendToSlave(BILoadGroupFromSalveAction.CMD, ip, key, isGenerating, column, relations);
    }

    public static GroupValueIndex loadGroupGviFromSlave(String ip, BITableKey key, BITableRelation[] relations, int column, int i, boolean isGenerating) {
        // Sent as key, isGenerating, column, i, relations, so isGenerating moves from the last
        // parameter to the second argument.
        return (GroupValueIndex) sendToSlave(BILoadGroupGviFromSalveAction.CMD, ip, key, isGenerating, column, i, relations);
    }

    public static Object loadGroupKeyFromSlave(String ip, BITableKey key, BITableRelation[] relations, int column, int i, boolean isGenerating) {
        return sendToSlave(BILoadGroupKeyFromSalveAction.CMD, ip, key, isGenerating, column, i, relations);
    }

    public static int loadGroupSizeFromSlave(String ip, BITableKey key, int column, boolean isGenerating) {
        // Sent as key, isGenerating, column.
        return (Integer) sendToSlave(BILoadGroupSizeFromSalveAction.CMD, ip, key, isGenerating, column);
    }

    public static void generateSlaveBasicLink(String ip, Set<BITableKey> tables, boolean force) {
        // Copies into a HashSet so that a Serializable set is sent whatever Set implementation the
        // caller passed. generate passes each slave's held set.
        sendToSlave(BISlaveGenerateBasicLinkAction.CMD, ip, new HashSet<BITableKey>(tables), force);
    }

    public static void generateSlaveTable(String ip, BITableKey key, int cubeVersion, boolean increase) {
        // cubeVersion is the seconds-based version shared by all tables of one generate run.
        sendToSlave(BISlaveGenerateBasicTableAction.CMD, ip, key, cubeVersion, increase);
    }

    public static void generateSlaveInUseLink(String ip, Set<ColumnFieldKey> relations, boolean force) {
        // Same HashSet copy as for basic links, here of the in-use relation keys.
        sendToSlave(BISlaveGenerateInUseLinkAction.CMD, ip, new HashSet<ColumnFieldKey>(relations), force);
    }

    public static BIDataColumn[] getTableDataColumns(boolean isGenerating, String ip, BITableKey key) {
        return (BIDataColumn[]) sendToSlave(BISlaveGetTableDataColumnsDuringGCAction.CMD, ip, key, isGenerating);
    }

    public static boolean getHasNoIndex(boolean isGenerating, String ip, BITableKey key) {
        return Boolean.TRUE.equals(sendToSlave(BISlaveGetTableDataHasNoIndexDuringGCAction.CMD, ip, key, isGenerating));
    }

    public static boolean isSlaveTableGenerated(String ip, BITableKey key) {
        // checkVersion uses this when the master is asked about a table held by another slave.
        return Boolean.TRUE.equals(sendToSlave(BISlaveGetTableGeneratedAction.CMD, ip, key));
    }

    public static void renameSlaveToCurrentDirect(String ip, boolean deleteCurrent) {
        // deleteCurrent is passed as it stands; generate sets it only for a run without a target.
        sendToSlave(BISlaveRenameToCurrentDirectAction.CMD, ip, deleteCurrent);
    }

    /**
     * 从从机复制文件
     */
    public static void copyFileFromSlave(File src, File dest, String ip) {
        // Uses write instead of send because the reply is not read as an object: the client copies
        // it into dest. src is sent as its absolute path.
        write(SocketSlaveService.OP, BIGetFileFromSlaveAction.CMD, ip, src.getAbsolutePath()).copyFile(dest);
    }
}
