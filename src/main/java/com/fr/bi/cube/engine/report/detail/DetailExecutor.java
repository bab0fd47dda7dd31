/*
 * Row 0 gets each target's name, the listed table is picked from the non-empty column keys, and
 * the session info's filter gives the rows. The rows are walked with a counter that skips earlier
 * pages and reads one extra row to tell whether there is a next page. Each column's
 * ConnectionRowGetter then turns a listed row into a row of that column's own table before the
 * target builds the cell.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.sumary.PolyCubeECBlock;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.EmptyColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.poly.BIPolyAnalyECBlock;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.C.I;
import com.fr.web.core.A.r;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Lists the rows of a detail widget's table (the table every column's table relates to) that the session's
 * controls and rights let through, page by page (16 rows; a page below 1 lists all), with each
 * column's value read along the relation from the listed table.
 */
public class DetailExecutor extends I {
	private static final long serialVersionUID = 6207335620823396735L;
	private static final int PAGE_ROWS = 16;
	private BIDetailWidget widget;
	private String sessionID;
	private int page;
	private PolyCubeECBlock tplBlock;

	public DetailExecutor(BIDetailWidget widget, String sessionID, int page, PolyCubeECBlock tplBlock, Map parameterMap) {
		super(parameterMap);
		this.widget = widget;
		this.sessionID = sessionID;
		this.page = page;
		this.tplBlock = tplBlock;
	}

	/**
	 * The row mapping along a relation path, from the path's first table to its last.
	 */
	public static DirectTableConnection createDirectTableConnection(BITableRelation[] relations) {
		// A null relation array becomes an empty list, a path with no steps.
		return new DirectTableConnection(CubeIndexLoader.getInstance().getLoader(), Arrays.asList(relations == null ? new BITableRelation[0] : relations));
	}

	/**
	 * Whether every column's table is the table itself or relates to it.
	 */
	private static boolean reachesAll(BITableKey table, List<ColumnKey> keys) {
		for (ColumnKey key : keys) {
			// A null relation list counts as the column's table being out of reach from table.
			if (CubeUtils.createNewRelationList(key, table) == null) {
				return false;
			}
		}
		return true;
	}

	public ResultBlock execute4Poly(int layerIndex, long executeTime) {
		BIPolyAnalyECBlock block = tplBlock.createResultBlock();
		BIDetailTarget[] targets = widget.getTargets();
		ColumnKey[] keys = new ColumnKey[targets.length];
		List<ColumnKey> used = new ArrayList<ColumnKey>();
		BITableKey table = null;
		for (int i = 0; i < targets.length; i++) {
			keys[i] = targets[i].createSumaryKey();
			block.addCellElement(new CellElement(i, 0, targets[i].getName()));
			if (!(keys[i] instanceof EmptyColumnKey)) {
				used.add(keys[i]);
			}
		}
		for (ColumnKey candidate : used) {
			// The first used column's table is taken at once; a later one replaces it only when it
			// reaches every used column, so the last such table wins, and when none does the first
			// stays.
			if (table == null || reachesAll(candidate.createKey(), used)) {
				table = candidate.createKey();
			}
		}
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionID);
		if (info == null) {
			throw new NoneAccessablePrivilegeException();
		}
		// Every column is an empty key, so only the header row is returned.
		if (table == null) {
			return PolyCubeECBlock.fitBounds(block);
		}
		ConnectionRowGetter[] getters = new ConnectionRowGetter[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Empty keys get a getter with no connection, which hands the listed row back
			// unchanged.
			getters[i] = new ConnectionRowGetter(used.contains(keys[i]) ? createDirectTableConnection(keys[i].getRelationList(table)) : null);
		}
		GroupValueIndex gvi = info.createFilterGvi(used.toArray(new ColumnKey[used.size()]), table);
		if (gvi == null) {
			gvi = LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(table).getRowCount());
		}
		final int start = page < 1 ? 0 : (page - 1) * PAGE_ROWS;
		// Page 2 gives start 16 and end 32.
		final int end = page < 1 ? Integer.MAX_VALUE : start + PAGE_ROWS;
		final List<Integer> rows = new ArrayList<Integer>();
		gvi.BrokenableTraversal(new BrokenTraversalAction() {
			private int index = 0;

			public boolean actionPerformed(int row) {
				if (index++ >= start) {
					rows.add(row);
				}
				return index > end;
			}
		});
		info.setWidgetHasNextPage(widget.getWidgetName(), rows.size() > end - start);
		// At most end - start rows are written, from block row 1 below the headers.
		for (int i = 0; i < rows.size() && i < end - start; i++) {
			for (int j = 0; j < targets.length; j++) {
				// The getter gives -1 when no row of the column's table relates to the listed row.
				int row = getters[j].getConnectedRow(rows.get(i));
				block.addCellElement(new CellElement(j, i + 1, targets[j].createDetailValue(keys[j], new Integer(row))));
			}
		}
		return PolyCubeECBlock.fitBounds(block);
	}
}
