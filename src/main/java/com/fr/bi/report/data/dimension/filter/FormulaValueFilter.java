/*
 * Filters result-tree nodes by evaluating a formula. parseJSON fills the block array. showNode
 * turns the blocks into a formula string, replacing each target block with the node's summary
 * value and copying other blocks as written. It then evaluates that string with a calculator held
 * in a static field. getUsedTargets reports the target names the blocks refer to.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormulaValueFilter implements ResultFilter {
	private BIFormulaCalculateTarget.Block[] expression;

	/**
	 * A single calculator instance, created once, is held in a static field and reused by every
	 * filter of this class.
	 */
	private static Calculator calculator = Calculator.createCalculator();

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("expression")) {
			JSONArray ja = jo.getJSONArray("expression");
			int len = ja.length();
			this.expression = new BIFormulaCalculateTarget.Block[len];
			for (int i = 0; i < len; i++) {
				this.expression[i] = new BIFormulaCalculateTarget.Block();
				this.expression[i].parseJSON(ja.getJSONObject(i));
			}
		}
	}
	@Override
	public List<String> getUsedTargets() {
		List<String> details = new ArrayList<String>();
		for (int i = 0; i < expression.length; i++) {
			BIFormulaCalculateTarget.Block block = expression[i];
			// Null blocks are skipped here, so they add no target name.
			if (block != null && block.isTarget()) {
				details.add(block.getValue());
			}
		}
		return details;
	}

	@Override
	public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeys) {
		Object result = calCalculateTarget(node,targetKeys);
		if (result instanceof Boolean) {
			return ((Boolean)result).booleanValue();
		}
		// A Boolean result decides directly; any other non-null value shows the node, while null,
		// including a failed evaluation, hides it.
		return result != null;
	}

	private String createCalculatorFormulaContent(Node node, Map<String, TargetGettingKey> targetKeys) {
		// The leading "=" marks the text as a formula for the calculator; e.g. blocks [target
		// "sales", ">", "100"] with a sales summary of 250 give "=250.0>100", which yields true.
		StringBuffer sb = new StringBuffer().append("=");

		int len = expression.length;
		for (int i = 0; i < len; i++) {
			BIFormulaCalculateTarget.Block b = expression[i];
			String value = b.getValue();
			if(b.isTarget()) {
				TargetGettingKey targetKey = targetKeys.get(value);
				if(targetKey == null) {
					// A target name with no key in the map adds 0 to the formula, as does a
					// non-numeric summary below.
					sb.append(0);
				} else {
					Object target = node.getSumaryValue(targetKey);
					if (target instanceof Number) {
						sb.append(((Number) target).doubleValue());
					} else {
						sb.append(0);
					}
				}
			}else {
				sb.append(b.getValue());

			}
		}
		return sb.toString();
	}

	public Object calCalculateTarget(Node node,Map<String, TargetGettingKey> targetKeys) {
		Object result = null;
		String exp = this.createCalculatorFormulaContent(node,targetKeys);
		if (exp != null) {
			try {
				// Any Throwable from evaluation is swallowed, leaving result null, so showNode
				// hides the node.
				result = calculator.evalValue(exp);
			} catch (Throwable t) {
			}

		}
		return result;
	}
}
