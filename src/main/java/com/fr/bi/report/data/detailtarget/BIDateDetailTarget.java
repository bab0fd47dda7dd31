/*
 * Turns a date column cell into text, using an integer group code read from JSON. The cell's
 * millisecond timestamp is read from the cube table index and laid out through a Calendar in the
 * default time zone. Groups 0 and 5 give "year年month月day日", and group 5 adds the time of day.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

public class BIDateDetailTarget extends BIStringDetailTarget {

	/**
	 * Stays 0, the full date, when "group" is absent from the JSON.
	 */
	private int group;

	@Override
	public void parseJSON(JSONObject jo,long userId) throws Exception {
		super.parseJSON(jo,userId);
		if (jo.has("group")) {
			group = jo.getInt("group");
		}
	}
	
	  public Object createDetailValue(ColumnKey ck, Integer row)
	  {
	    // A null or negative row means there is no row, so nothing is read from the index.
	    if ((row == null) || (row.intValue() <= -1)) return null; 
	    // The column must store Long millisecond values, or the cast throws. A null cell gives
	    // null.
	    Long time = (Long)CubeIndexLoader.getInstance().getTableIndex(ck).getRow(ck.getColumnIndex(), row.intValue());
	    if(time == null ){
	    	return null;
	    }
	    Date date = new Date(time.longValue());
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    // MONTH is zero-based, hence +1. A quarter is month/3+1, so August (7) gives 3. Times are
	    // not zero-padded, for example 9:5:3. Other groups return null.
	    switch (this.group) {
	    case 0:
	      return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
	    case 1:
	      return calendar.get(Calendar.YEAR) + "年";
	    case 2:
	      int month = calendar.get(Calendar.MONTH);
	      return "第" + (month / 3 + 1) + "季度";
	    case 3:
	      month = calendar.get(Calendar.MONTH);
	      return month + 1 + "月份";
	    case 4:
	      // Calendar numbers the days from 1 for Sunday to 7 for Saturday, and that number goes
	      // unchanged to CubeUtils.getWeekString.
	      int week = calendar.get(Calendar.DAY_OF_WEEK);
	      return "星期" + CubeUtils.getWeekString(week);
	    case 5:
	      return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
	    }
	    return null;
	  }

}
