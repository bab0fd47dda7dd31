/*
 * Gives the parsed groups their table roles: the first target group is the summary, the first
 * dimension group is the rows and the second is the columns. Each getter replaces an unset role
 * with an empty array.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONObject;

public class BITableReportSetting extends BIReportSetting {

	private String[] sumary;

	protected String[] column;

	protected String[] row;

	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		if (groups_of_targets.length > 0) {
			sumary = groups_of_targets[0];
		}
		if (groups_of_dimensions.length > 0) {
			row = groups_of_dimensions[0];
		}
		if (groups_of_dimensions.length > 1) {
			column = groups_of_dimensions[1];
		}

	}

	/**
	 * Call this after parseJSON has set row. Because row is the same array as
	 * groups_of_dimensions[0], the write changes that group as well.
	 */
	public void setSelectedSwitchable(String selectedSwitchable) {
		if (selectedSwitchable != null && row.length > 0) {
			row[0] = selectedSwitchable;
		}
	}

	public String[] getSumary() {
		if(sumary == null){
			sumary = new String[0];
		}
		return sumary;
	}

	public String[] getRow() {
		if(row == null){
			row = new String[0];
		}
		return row;
	}

	public String[] getColumn() {
		if(column == null){
			column = new String[0];
		}
		return column;
	}

}
