/*
 * createExecuter sends detail widgets to DetailExecutor and all other widgets to the inner
 * TableExecutor; both start from createResultBlock and end with fitBounds. TableExecutor puts the
 * row dimensions before the column dimensions, loads the page's grouped tree from CubeIndexLoader,
 * gathers and sorts the column paths, then writes cells from top to bottom. Its row field is the
 * shared cursor: addCell writes at the current row, and writeValues moves it down after each data
 * row.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Style;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.detail.DetailExecutor;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITableReportSetting;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.BITableStyle;
import com.fr.bi.report.poly.BIPolyAnalyECBlock;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.report.widget.TableWidget;
import com.fr.general.ComparatorUtils;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.C.I;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.A.r;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The block of a table widget (or of a detail widget): made from the widget, not read from XML.
 * A table block groups its page of rows by the row dimensions, then by the column dimensions, and
 * writes a header row, one row per shown row group (a group's children show when the widget's
 * expander opens it) and the total row; each row has the targets' values under each column group,
 * then its own.
 */
public class PolyCubeECBlock implements TemplateBlock, Cloneable {
	private static final long serialVersionUID = 4026433385541187562L;
	private static final int PAGE_ROWS = 16;
	private BIWidget widget;
	private String sessionID;
	private int page;
	private String blockName;
	private UnitRectangle bounds = new UnitRectangle();
	private PolyBlockAttr blockAttr = new PolyBlockAttr();

	public PolyCubeECBlock(BIWidget widget, String sessionID, int page) {
		this.widget = widget;
		this.sessionID = sessionID;
		this.page = page;
	}

	public I createExecuter(TemplateReport report, Map parameterMap, A paramSource) {
		// A null parameter map is replaced with an empty one before it reaches either executor.
		Map para = parameterMap == null ? Collections.EMPTY_MAP : parameterMap;
		if (widget instanceof BIDetailWidget) {
			return new DetailExecutor((BIDetailWidget) widget, sessionID, page, this, para);
		}
		return new TableExecutor(para);
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String name) {
		this.blockName = name;
	}

	public UnitRectangle getBounds() {
		return bounds;
	}

	public void setBounds(UnitRectangle bounds) {
		this.bounds = bounds;
	}

	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}

	public void setBlockAttr(PolyBlockAttr attr) {
		this.blockAttr = attr;
	}

	public boolean isCells() {
		return true;
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	/**
	 * A result block placed and named as this block.
	 */
	public BIPolyAnalyECBlock createResultBlock() {
		BIPolyAnalyECBlock block = new BIPolyAnalyECBlock();
		block.setBlockName(blockName);
		block.setBlockAttr(blockAttr);
		block.setBounds(bounds);
		return block;
	}

	/**
	 * Sizes the result block to its cells.
	 */
	public static BIPolyAnalyECBlock fitBounds(BIPolyAnalyECBlock block) {
		// The width is the sum of all column widths and the height the sum of all row heights; x
		// and y are kept in a new rectangle.
		UNIT width = UNIT.ZERO;
		UNIT height = UNIT.ZERO;
		for (int i = 0; i < block.getColumnCount(); i++) {
			width = width.add(block.getColumnWidth(i));
		}
		for (int i = 0; i < block.getRowCount(); i++) {
			height = height.add(block.getRowHeight(i));
		}
		UnitRectangle rect = block.getBounds();
		block.setBounds(new UnitRectangle(rect.x, rect.y, width, height));
		return block;
	}

	/**
	 * The targets (or dimensions) the setting names, in its order; all of them when it names none.
	 */
	private static <T extends com.fr.bi.report.data.BITargetAndDimension> List<T> pick(String[] names, T[] all) {
		List<T> list = new ArrayList<T>();
		// Names with no match are skipped, so a list of only unknown names gives an empty list,
		// not all members.
		for (String name : names) {
			T t = CubeUtils.getTargetByName(name, all);
			if (t != null) {
				list.add(t);
			}
		}
		// Only an empty name array falls back to every non-null member.
		if (names.length == 0) {
			for (T t : all) {
				if (t != null) {
					list.add(t);
				}
			}
		}
		return list;
	}

	private class TableExecutor extends I {
		private static final long serialVersionUID = -2186577651207643133L;
		/**
		 * The cast runs on construction, so this executor must only be made for a TableWidget.
		 */
		private TableWidget table = (TableWidget) widget;
		private BITableStyle style = new BITableStyle();
		private BIPolyAnalyECBlock block;
		private List<BISumaryTarget> targets;
		private List<Object> keys = new ArrayList<Object>();
		private BIDimension[] dims;
		private int rowLength;
		private List<List<Object>> columnPaths = new ArrayList<List<Object>>();
		private int row;

		TableExecutor(Map parameterMap) {
			super(parameterMap);
		}

		public ResultBlock execute4Poly(int layerIndex, long executeTime) {
			BITableReportSetting setting = table.getReportSetting() == null ? new BITableReportSetting() : table.getReportSetting();
			// pick returns every dimension for an empty name list, so when no column names are set
			// the table gets no column dimensions.
			List<BIDimension> columns = setting.getColumn().length == 0 ? new ArrayList<BIDimension>() : pick(setting.getColumn(), table.getDimensions());
			List<BIDimension> rows = pick(setting.getRow(), table.getDimensions());
			// With dimensions A, B, C, no row names and columns [C], rows start as A, B, C and
			// lose C; dims ends as A, B, C with rowLength 2. A dimension named in both is used
			// only as a column.
			rows.removeAll(columns);
			rowLength = rows.size();
			rows.addAll(columns);
			dims = rows.toArray(new BIDimension[rows.size()]);
			targets = pick(setting.getSumary(), table.getTargets());
			for (BISumaryTarget target : targets) {
				keys.add(target.createSumaryKey());
			}
			Node root = CubeIndexLoader.getInstance().loadGroup(targets.toArray(new BISumaryTarget[targets.size()]), dims,
					table.getDimensions(), table.getTargets(), page - 1, true, table.getTargetBind(), sessionID);
			BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionID);
			if (info != null) {
				// A next page is flagged only for a positive page whose root has a full 16
				// children and whose last child has a following node, which getSibling may find
				// through the parent's siblings.
				info.setWidgetHasNextPage(table.getWidgetName(), page > 0 && root.getChildLength() == PAGE_ROWS && root.getChild(PAGE_ROWS - 1).getSibling() != null);
			}
			if (dims.length > rowLength) {
				// Paths come from every row group on the page, so each column group gets one
				// header even if only some row groups have it.
				collectColumnPaths(root, 0, new ArrayList<Object>());
				Collections.sort(columnPaths, new Comparator<List<Object>>() {
					public int compare(List<Object> a, List<Object> b) {
						for (int i = 0; i < a.size(); i++) {
							// Every path holds one value per column dimension, so comparing
							// position by position sorts by the first column dimension, then the
							// next.
							int c = dims[rowLength + i].createColumnKey(null).getComparator().compare(a.get(i), b.get(i));
							if (c != 0) {
								return c;
							}
						}
						return 0;
					}
				});
			}
			block = createResultBlock();
			// Row 0 holds the row dimension names, then one header per column path and target,
			// then one per target for each row's own totals.
			for (int i = 0; i < rowLength; i++) {
				addCell(i, dims[i].getName(), style.getDimensionCellStyle(false));
			}
			int column = rowLength;
			for (List<Object> path : columnPaths) {
				for (BISumaryTarget target : targets) {
					// Path [East, Retail] with targets Sales and Cost gives East/Retail/Sales and
					// East/Retail/Cost; with a single target the name is left off.
					addCell(column++, columnText(path) + (targets.size() > 1 ? "/" + target.getName() : ""), style.getDimensionCellStyle(false));
				}
			}
			for (BISumaryTarget target : targets) {
				addCell(column++, target.getName(), style.getDimensionCellStyle(false));
			}
			// Moves the cursor past the header row; from here on, writeValues advances it.
			row++;
			// With no row dimensions no group rows are written, only the total row.
			for (int i = 0; rowLength > 0 && i < root.getChildLength(); i++) {
				writeNode(root.getChild(i), 0, table.getPageExpander());
			}
			addCell(0, "汇总", style.getDimensionCellStyle(false));
			// The total row uses the root, so its column values come from walking through every
			// row level.
			writeValues(root, 0);
			return fitBounds(block);
		}

		/**
		 * The distinct values of the column dimensions below the row groups.
		 */
		private void collectColumnPaths(Node node, int depth, List<Object> path) {
			// At full depth the path holds one value per column dimension; the list is reused
			// while walking, so a copy is stored, and contains compares by content, so a path met
			// under several row groups is kept once.
			if (depth == dims.length) {
				if (!columnPaths.contains(path)) {
					columnPaths.add(new ArrayList<Object>(path));
				}
				return;
			}
			for (int i = 0; i < node.getChildLength(); i++) {
				if (depth >= rowLength) {
					path.add(node.getChild(i).getData());
				}
				collectColumnPaths(node.getChild(i), depth + 1, path);
				if (depth >= rowLength) {
					path.remove(path.size() - 1);
				}
			}
		}

		private String columnText(List<Object> path) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < path.size(); i++) {
				// Each value is formatted by its own column dimension, and the values are joined
				// with a slash.
				sb.append(i == 0 ? "" : "/").append(dims[rowLength + i].toString(path.get(i)));
			}
			return sb.toString();
		}

		private void writeNode(Node node, int depth, NodeExpander expander) {
			// The formatted text is both the cell value and the key looked up in the expander.
			String text = dims[depth].toString(node.getData());
			addCell(depth, text, style.getDimensionCellStyle(node.getData() instanceof Number));
			// The node's values are looked up from the next level down, since the node itself sits
			// at level depth.
			writeValues(node, depth + 1);
			NodeExpander opened = expander == null ? null : expander.getChildExpander(text);
			// Children follow their parent's row only when the expander lists this node's text and
			// a deeper row level exists; a null expander keeps every node closed.
			for (int i = 0; opened != null && depth + 1 < rowLength && i < node.getChildLength(); i++) {
				writeNode(node.getChild(i), depth + 1, opened);
			}
		}

		/**
		 * The node's value of each target under each column path (from the nodes at that path below
		 * its row groups), then its own values.
		 */
		private void writeValues(Node node, int depth) {
			int column = rowLength;
			for (List<Object> path : columnPaths) {
				List<Node> found = new ArrayList<Node>();
				findPath(node, depth, path, found);
				for (int i = 0; i < targets.size(); i++) {
					// One node at the path gives its value directly; for zero or several nodes,
					// such as the same column group under several row children, the target key
					// combines them.
					Number value = found.size() == 1 ? found.get(0).getSumaryValue(keys.get(i)) : ((BITargetKey) keys.get(i)).calculateChildNodes(found);
					addValue(column++, targets.get(i), value);
				}
			}
			for (int i = 0; i < targets.size(); i++) {
				addValue(column++, targets.get(i), node.getSumaryValue(keys.get(i)));
			}
			row++;
		}

		private void findPath(Node node, int depth, List<Object> path, List<Node> found) {
			if (depth == dims.length) {
				found.add(node);
				return;
			}
			for (int i = 0; i < node.getChildLength(); i++) {
				Node child = node.getChild(i);
				// Row levels let every child through; column levels keep only children whose data
				// equals the path value at depth - rowLength.
				if (depth < rowLength || ComparatorUtils.equals(child.getData(), path.get(depth - rowLength))) {
					findPath(child, depth + 1, path, found);
				}
			}
		}

		private void addValue(int column, BISumaryTarget target, Number value) {
			Style cellStyle = style.getNumberCellStyle(value);
			String format = target.getStyle() == null ? null : target.getStyle().createFormatString();
			// The target's format is applied only to non-null values; a null value still gets the
			// number style.
			if (value != null && format != null) {
				cellStyle = cellStyle.deriveFormat(new CoreDecimalFormat(new DecimalFormat(format), format));
			}
			addCell(column, value, cellStyle);
		}

		private void addCell(int column, Object value, Style cellStyle) {
			// The cell goes on the current cursor row, so callers choose only the column.
			CellElement cell = new CellElement(column, row, value);
			cell.setStyle(cellStyle);
			cell.setCellGUIAttr(style.getCellAttr());
			block.addCellElement(cell);
		}
	}
}
