/*
 * Builds the fixed cell styles used for table output: bordered dark-grey 9pt styles for dimension
 * cells and for number cells. The constructor runs initStyle once, and the getters then pick a
 * prebuilt style by value type or nullness. Each derive or StyleUtils call returns a Style that is
 * reassigned, so the order of the steps decides which attributes each variant inherits.
 */
package com.fr.bi.report.data.target.style;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Style;
import com.fr.base.core.StyleUtils;
import com.fr.report.cell.cellattr.CellGUIAttr;

import java.awt.Color;
import java.text.DecimalFormat;

public class BITableStyle {

	private Style dimensionStyle;

	private Style dimensionNumberStyle;

	private Style numberStyle;

	private Style noneValueStyle;

	public BITableStyle() {
		this.dimensionStyle = Style.getInstance();
		// This is only a placeholder alias; initStyle replaces it with a formatted copy of the
		// finished dimensionStyle.
		this.dimensionNumberStyle = dimensionStyle;
		this.numberStyle = Style.getInstance();
		// This is a placeholder alias as well; initStyle rebuilds it from numberStyle.
		this.noneValueStyle = numberStyle;
		initStyle();
	}

	private void initStyle() {
		Color color = new Color(51, 51, 51);
		dimensionStyle = dimensionStyle.deriveBorder(1, color, 1, color,
				1, color, 1, color);
		dimensionStyle = StyleUtils.setReportFontForeground(dimensionStyle, color);
		dimensionStyle = StyleUtils.setReportFontName(dimensionStyle, "微软雅黑");
		dimensionStyle = StyleUtils.setReportFontSize(dimensionStyle, 9);
		// alignment values: 0 = center, 2 = left, 4 = right
		dimensionStyle = dimensionStyle.deriveHorizontalAlignment(2);
		CoreDecimalFormat dimensionFormat = new CoreDecimalFormat(new DecimalFormat("##.##"), "##.##");
		// This is derived after the border, font and left alignment are set, so it keeps them and
		// adds "##.##" (for example, 1234.567 becomes "1234.57").
		dimensionNumberStyle = dimensionStyle.deriveFormat(dimensionFormat);

		numberStyle = numberStyle.deriveBorder(1, color, 1, color, 1,
				color, 1, color);
		numberStyle = StyleUtils.setReportFontForeground(numberStyle, color);
		numberStyle = StyleUtils.setReportFontName(numberStyle, "Century Gothic");
		numberStyle = StyleUtils.setReportFontSize(numberStyle, 9);
		numberStyle = numberStyle.deriveHorizontalAlignment(4);
		// This is taken before the number format is applied, so empty values are centred and carry
		// no "#,###.##" format.
		noneValueStyle = numberStyle.deriveHorizontalAlignment(0);
		CoreDecimalFormat numberFormat = new CoreDecimalFormat(new DecimalFormat("#,###.##"), "#,###.##");
		// "#,###.##" renders 1234.5 as "1,234.5".
		numberStyle = numberStyle.deriveFormat(numberFormat);
	}

	public Style getDimensionCellStyle(boolean isNumber) {
		if (isNumber) {
			return dimensionNumberStyle;
		}
		return dimensionStyle;
	}

	/**
	 * A null value gets the centred, unformatted style, and any other object gets the
	 * right-aligned grouped format.
	 */
	public Style getNumberCellStyle(Object number) {
		if (number == null) {
			return noneValueStyle;
		}
		return numberStyle;
	}

	public CellGUIAttr getCellAttr() {
		return new CellGUIAttr();
	}
}
