package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.io.Serializable;

/**
 * Stands in for the reporting platform: a data set (a server data set, an embedded table) that
 * gives its rows as a DataModel. Serializable, as the cluster master sends it to slaves.
 */
public interface TableData extends Serializable {

    DataModel createDataModel(Calculator calculator) throws TableDataException;
}
