package com.fr.bi.cluster.socket;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SocketService 的接口，所有的接口应该继承这个接口.
 */
public interface SocketService {
	/** 返回协议号. @return 协议号 */
	public byte actionOP();

	/** 根据传入的cmd做不同的操作，并把返回值写入 oos. @param cmd 命令 @param oos 输出流 @param params 参数 */
	public void process(byte cmd, ObjectOutputStream oos, Serializable[] params);
}
