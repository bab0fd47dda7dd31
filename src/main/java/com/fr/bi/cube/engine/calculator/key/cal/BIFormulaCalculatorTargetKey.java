/*
 * Evaluates an arithmetic formula, built from target blocks and literal text, on every node of a
 * result tree. For each node it builds a string starting with "=", puts each referenced target's
 * number where that target appears, evaluates it with one static Calculator, and stores the result
 * on the node under this key's TargetGettingKey. isAllFieldsReady checks that the needed inputs
 * exist first. The two calculateChildNodes overloads build the same formula from each referenced
 * target's own total over a set of nodes.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.script.Calculator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class BIFormulaCalculatorTargetKey extends BICalculatorTargetKey {
    private static final long serialVersionUID = -1378991198704429207L;
    /**
     * Target blocks hold a name looked up in targetMap; every other block's value is appended as
     * literal formula text.
     */
    private BIFormulaCalculateTarget.Block[] expression;
    /**
     * Static, so one Calculator instance serves all formula keys.
     */
    private static Calculator calculator = Calculator.createCalculator();

    public BIFormulaCalculatorTargetKey(BIFormulaCalculateTarget.Block[] expression, String targetName, Map targetMap) {
        super(targetName, targetMap);
        this.expression = expression;
    }

    @Override
    public int getSumaryType() {
        return 0;
    }

    /**
     * Checks only the leaf reached by following first children from the root. It returns false as
     * soon as a target block has no entry in targetMap or that leaf has no value for it; an
     * expression with no target blocks returns true.
     */
    @Override
    public boolean isAllFieldsReady(Node root) {
        Node current = root;
        while (current.getFirstChild() != null) {
            current = current.getFirstChild();
        }
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block expressionBlock = expression[i];
            if (expressionBlock.isTarget()) {
                Object key = targetMap.get(expressionBlock.getValue());
                if (key == null) {
                    return false;
                }
                Number val = current.getSumaryValue(key);
                if (val == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 计算算式内容
     */
    private String createCalculatorFormulaContent(Node root) {
        // Example: blocks [target "a", "*", target "b"] with a mapped to a node value of 4 and b
        // absent from targetMap give "=4.0*0". A mapped target whose node value is null also
        // becomes 0.
        StringBuffer sb = new StringBuffer().append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block expressionBlock = expression[i];
            if (expressionBlock.isTarget()) {
                Object key = targetMap.get(expressionBlock.getValue());
                if (key == null) {
                    sb.append(0);
                } else {
                    Number val = root.getSumaryValue(key);
                    if (val instanceof Number) {
                        double v = val.doubleValue();
                        sb.append(v);
                    } else {
                        sb.append(0);
                    }
                }
            } else {
                sb.append(expressionBlock.getValue());
            }
        }
        return sb.toString();
    }

    @Override
    public void calCalculateTarget(Node root) {
        Object o = null;
        String content = createCalculatorFormulaContent(root);
        if (content != null) {
            try {
                // Any failure in evaluation is caught, so that node keeps no value for this target
                // while the walk still goes on to its children.
                o = calculator.evalValue(content);
                root.setSumaryValue(createTargetKey(), o);
            } catch (Throwable e){
            }
        }
        // Recursion is depth-first, and each node is computed from its own summary values, not
        // from its children's results.
        for (int i = 0, len = root.getChildLength(); i < len; i++) {
            calCalculateTarget(root.getChild(i));
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Adds the expression blocks to the name and type hash, matching the extra Arrays.equals
        // check in equals.
        result = prime * result + CubeUtils.hashCode(expression);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The target name is compared there, as hashCode mixes it in.
        if (!super.equals(obj))
            return false;
        BIFormulaCalculatorTargetKey other = (BIFormulaCalculatorTargetKey) obj;
        if (!Arrays.equals(expression, other.expression))
            return false;
        return true;
    }

    @Override
    public Double calculateChildNodes(TargetGettingKey key, Collection nodes) {
        Number result = null;
        StringBuffer sb = new StringBuffer().append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block expressionBlock = expression[i];
            if (expressionBlock.isTarget()) {
                TargetGettingKey cubeLevelTarget = (TargetGettingKey) targetMap.get(expressionBlock.getValue());
                if (cubeLevelTarget == null) {
                    sb.append(0);
                } else {
                    Double ob = cubeLevelTarget.getTargetKey().calculateChildNodes(cubeLevelTarget, nodes);
                    if (ob == null) {
                        ob = new Double(0);
                    }
                    sb.append(ob.doubleValue());
                }
            } else {
                sb.append(expressionBlock.getValue());
            }
        }
        try {
            // Failures and non-numeric results leave result null, so the method returns null
            // instead of throwing.
            Object ob = calculator.evalValue(sb.toString());
            if (ob instanceof Number) {
                result = (Number) ob;
            }
        } catch(Throwable e){
        }
        // Any Number is widened to Double; an integer result of 3 is returned as 3.0.
        return result == null ? null : new Double(result.doubleValue());
    }

    @Override
    public Double calculateChildNodes(Collection nodes) {
        Number result = null;
        StringBuffer sb = new StringBuffer().append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block expressionBlock = expression[i];
            if (expressionBlock.isTarget()) {
                TargetGettingKey cubeLevelTarget = (TargetGettingKey) targetMap.get(expressionBlock.getValue());
                if (cubeLevelTarget == null) {
                    sb.append(0);
                } else {
                    Double ob = cubeLevelTarget.getTargetKey().calculateChildNodes(nodes);
                    if (ob == null) {
                        ob = new Double(0);
                    }
                    sb.append(ob.doubleValue());
                }
            } else {
                sb.append(expressionBlock.getValue());
            }
        }
        try {
            Object ob = calculator.evalValue(sb.toString());
            if (ob instanceof Number) {
                result = (Number) ob;
            }
        } catch(Throwable e){
        }
        return result == null ? null : new Double(result.doubleValue());
    }
}
