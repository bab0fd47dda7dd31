// Stands in for the reporting platform: what a formula evaluator offers to the code it hands formulas to.
package com.fr.stable.script;

public interface CalculatorProvider {

    Object evalValue(String formula) throws Exception;
}
