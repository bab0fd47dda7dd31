/*
 * Answers "get_dimension_field_value" with the choice list of a filter control: JSON objects
 * holding display text, pinyin first letters and a value. The "type" parameter picks the kind.
 * Type 1 gives years gathered by ControlShowValueCalculator over every configured column, 2 the
 * four quarters, 3 the twelve months, and any other type a keyword search over the first column's
 * text values. A "rank" of 0 gives ascending order and any other number descending. A missing
 * privilege is answered with the text "no_privilege".
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.sssecret.ControlShowValueCalculator;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.web.core.A.r;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetDimensionFieldValueAction extends AbstractBIDeziAction{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		// The cast throws if the object is not design session info; a null result ends the request
		// with no response body.
		BIDesignSessionIDInfo si = (BIDesignSessionIDInfo) r.B(sessionID);
		if(si == null){
			return;
		}
		JSONArray json = new JSONArray();
		String config = WebUtils.getHTTPRequestParameter(req, "config");
		String type = WebUtils.getHTTPRequestParameter(req, "type");
		String rank = WebUtils.getHTTPRequestParameter(req, "rank");
		String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
		String controlName = WebUtils.getHTTPRequestParameter(req, "name");
		// "type" must be present and numeric, or parseInt throws; a missing "rank" means ascending
		// (0).
		int group_type = Integer.parseInt(type);
		int rank_int = rank == null ? 0 : Integer.parseInt(rank);
		JSONArray con = new JSONArray(config);
		BIDataColumn[] columns = new BIDataColumn[con.length()];
		for (int i = 0, len = con.length(); i < len; i++) {
			BIDataColumn column = new BIDataColumn();
			column.parseJSON(con.getJSONObject(i));
			columns[i] = column;
		}
		try {
			List<Object> keys = new ArrayList<Object>();
			// group types: 1 year, 2 quarter, 3 month, anything else is searched as text
			switch(group_type){
				case 1 :
					// The sorted set merges the years from all columns, so a year found in several
					// columns appears once, in the chosen order.
					Set years = new TreeSet(rank_int == 0 ? BIConstant.COMPARATOR.COMPARABLE.ASC : BIConstant.COMPARATOR.COMPARABLE.DESC);
					for(BIDataColumn column : columns){
						years.addAll(ControlShowValueCalculator.getYearControlShowValue(column, controlName, si, rank_int));
					}
					keys.addAll(years);
					break;
				case 2 :
					if (rank_int == 0) {
						for (int i = 0; i < 4; i++) {
							DateKey key = new DateKey();
							// Quarter keys hold 1 to 4 in field 1: rank 0 gives 1, 2, 3, 4 and any
							// other rank 4, 3, 2, 1.
							key.set(1, i + 1);
							keys.add(key);
						}
					} else {
						for (int i = 4; i > 0; i--) {
							DateKey key = new DateKey();
							key.set(1, i);
							keys.add(key);
						}
					}
					break;
				case 3 :
					if (rank_int == 0) {
						for (int i = 0; i < 12; i++) {
							DateKey key = new DateKey();
							// Months are held zero-based in field 2: rank 0 gives 0 to 11, and the
							// descending loop gives 11 down to 0 through i - 1.
							key.set(2, i);
							keys.add(key);
						}
					} else {
						for (int i = 12; i > 0; i--) {
							DateKey key = new DateKey();
							key.set(2, i - 1);
							keys.add(key);
						}
					}
					break;
				default :
					// Only the first column is searched, so the config must hold at least one
					// column.
					keys.addAll(ControlShowValueCalculator.getStringControlShowValueBySearch(columns[0], controlName, si, keyword, rank_int));
					break;
			}
			for(int i = 0, len = keys.size(); i < len; i++){
				Object key = keys.get(i);
				String text = getText(key, group_type);
				// Each entry carries the pinyin first letters of its display text alongside text
				// and value.
				String py = PinYinUtils.pinyinFirstLetters(text);
				JSONObject ele = new JSONObject().put("text", text).put("py", py).put("value", getValue(key, group_type));
				json.put(ele);
			}
		} catch(NoneAccessablePrivilegeException nape) {
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.write("no_privilege");
			pw.flush();
			pw.close();
			return;
		}
		WebUtils.printAsJSON(res, json);
	}

	private String getText(Object obj, int type) {
		// Keys that are not DateKeys, and types 0 and 6, are shown by toString.
		if (obj instanceof DateKey && type != 0 && type != 6) {
			StringBuffer text = new StringBuffer();
			switch (type) {
				case 1:
					text.append(((DateKey) obj).get(0)).append("年");
					break;
				case 2:
					DateKey key = (DateKey) obj;
					// For example, quarter 3 is shown as "第3季度".
					text.append("第").append(key.get(1)).append("季度");
					break;
				case 3:
					// The + 1 turns the zero-based month into 1 to 12, so stored month 0 is shown
					// as "1月份".
					text.append(((DateKey) obj).get(2) + 1).append("月份");
					break;
			}
			return text.toString();
		}
		return obj.toString();
	}

	private Object getValue(Object obj, int type) {//返回不带“年”“月”之类的关键字
		if (!(obj instanceof DateKey)) {
			return obj;
		}
		// Month values stay zero-based: the month shown as "1月份" has the value "0". Other types
		// return the key unchanged.
		switch (type) {
		case 1:
			return String.valueOf(((DateKey) obj).get(0));
		case 2:
			return String.valueOf(((DateKey) obj).get(1));
		case 3:
			return String.valueOf(((DateKey) obj).get(2));
		default:
			return obj;
		}
	}

	@Override
	public String getCMD() {
		return "get_dimension_field_value";
	}

}
