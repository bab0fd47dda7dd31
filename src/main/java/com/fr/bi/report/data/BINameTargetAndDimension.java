package com.fr.bi.report.data;

/**
 * A dimension or target of a widget, known by its name.
 */
public interface BINameTargetAndDimension {

    String getName();
}
