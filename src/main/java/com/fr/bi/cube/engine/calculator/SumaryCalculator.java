/*
 * Wraps one summary calculation as a Callable: call has the target key compute into the node from
 * the table index, then release clears all three references, so each instance runs once and
 * returns null.
 */
package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;

import java.util.concurrent.Callable;

public class SumaryCalculator implements Callable<Object> {
	protected BITableIndex cr;
	protected BITargetKey key;
	protected volatile Node node;

	public SumaryCalculator(BITableIndex cr, BITargetKey key, Node node) {
		this.cr = cr;
		this.key = key;
		this.node = node;
	}

	@Override
	public Object call() {
		key.doCalculator(cr, node);
		release();
		return null;
	}

	public void release() {
		cr = null;
		node = null;
		key = null;
	}
}
