/*
 * Holds a date broken into year, season, month, week and day integers and serves as a comparable,
 * hashable group key. Callers read or write one field by a numeric type code through get and set,
 * or derive a copy with one field replaced through add. The same fields round-trip through JSON
 * with parseJSON and toFilterObject, and through XML attributes with writeXML and readXML. equals,
 * hashCode and compareTo all use all five fields, so keys that are equal also compare as 0.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Set;

public class DateKey implements Comparable, ParseJSON, Serializable, XMLable {

	private static final long serialVersionUID = 8690947797167165430L;
	private int year;
	private int season;
	/**
	 * Printed as month + 1 by both toString methods and mapped to a season as month / 3 + 1, so 0
	 * prints as 1 and falls in season 1.
	 */
	private int month;
	private int week;
	private int day;

	public DateKey() {

	}

	private DateKey(int year, int season, int month, int week, int day) {
		this.year = year;
		this.season = season;
		this.month = month;
		this.week = week;
		this.day = day;
	}

	// dateType: 0 year, 1 season, 2 month, 3 week, 4 day
	public void set(int dateType, int value) {
		// A code outside 0 to 4 matches no case and leaves every field unchanged.
		switch (dateType) {
		case 0:
			year = value;
			break;
		case 1:
			season = value;
			break;
		case 2:
			month = value;
			break;
		case 3:
			week = value;
			break;
		case 4:
			day = value;
			break;
		}
	}

	public int get(int dateType) {
		switch (dateType) {
		case 0:
			return year;
		case 1:
			return season;
		case 2:
			return month;
		case 3:
			return week;
		case 4:
			return day;
		}
		// Reached only for a code outside 0 to 4.
		return -1;
	}

	/**
	 * Returns a copy with year replaced and leaves this key unchanged. The class does not
	 * implement Cloneable, so unless a subclass does, Object.clone throws and the copy comes from
	 * the constructor in the catch block; the other four setters follow the same pattern.
	 */
	private DateKey setYear(int year) {
		DateKey key = null;
		try {
			key = (DateKey) this.clone();
			key.year = year;
		} catch (CloneNotSupportedException ex) {
			key = new DateKey(year, this.season, this.month, this.week, this.day);
		}
		return key;
	}

	private DateKey setSeason(int season) {
		DateKey key = null;
		try {
			key = (DateKey) this.clone();
			key.season = season;
		} catch (CloneNotSupportedException ex) {
			key = new DateKey(this.year, season, this.month, this.week, this.day);
		}
		return key;
	}

	private DateKey setMonth(int month) {
		DateKey key = null;
		try {
			key = (DateKey) this.clone();
			key.month = month;
		} catch (CloneNotSupportedException ex) {
			key = new DateKey(this.year, this.season, month, this.week, day);
		}
		return key;
	}

	private DateKey setWeek(int week) {
		DateKey key = null;
		try {
			key = (DateKey) this.clone();
			key.week = week;
		} catch (CloneNotSupportedException ex) {
			key = new DateKey(this.year, this.season, this.month, week, this.day);
		}
		return key;
	}

	private DateKey setDay(int day) {
		DateKey key = null;
		try {
			key = (DateKey) this.clone();
			key.day = day;
		} catch (CloneNotSupportedException ex) {
			key = new DateKey(this.year, this.season, this.month, this.week, day);
		}
		return key;
	}

	/**
	 * Returns a new key whose field for dateType is set to value, not increased by it: add(3, 2)
	 * on a key with month 7 gives a copy with month 3. A code outside 0 to 4 returns null.
	 */
	public DateKey add(int value, int dateType) {
		switch (dateType) {
		case 0:
			return setYear(value);
		case 1:
			return setSeason(value);
		case 2:
			return setMonth(value);
		case 3:
			return setWeek(value);
		case 4:
			return setDay(value);
		}
		return null;
	}

	// dataType: 0 full date, 1 year, 2 season, 3 month, 4 week
	public JSONObject toFilterObject(int dataType) {
		// The numbering here is shifted from set and get, so 1 means year rather than season. An
		// unknown code returns an empty object, and a JSONException keeps whatever was put before
		// it.
		JSONObject jo = new JSONObject();
		try {
			switch (dataType) {
			case 1:
				jo.put("year", year);
				break;
			case 2:
				jo.put("season", season);
				break;
			case 3:
				jo.put("month", month);
				break;
			case 4:
				jo.put("week", week);
				break;
			case 0:
				jo.put("year", year);
				jo.put("month", month);
				jo.put("day", day);
				break;
			}
		} catch (JSONException e) {

		}
		return jo;
	}

	public String toString(int dataType) {
		StringBuffer sb = new StringBuffer();
		// Month prints as month + 1, so month 0 shows as 1. Week text comes from
		// CubeUtils.getWeekString, and an unknown code yields an empty string.
		switch (dataType) {
		case 1:
			sb.append(year).append("年");
			break;
		case 2:
			sb.append("第").append(season).append("季度");
			break;
		case 3:
			sb.append(month + 1).append("月份");
			break;
		case 4:
			sb.append("星期").append(CubeUtils.getWeekString(week));
			break;
		case 0:
			sb.append(year).append("年");
			sb.append(month + 1).append("月");
			sb.append(day).append("日");
			break;
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Prints all five fields, whichever of them the key's column type actually uses.
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("年");
		sb.append(season).append("季度");
		sb.append(month + 1).append("月份");
		sb.append("星期").append(CubeUtils.getWeekString(week));
		sb.append(day).append("天");
		return sb.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int hashCode() {
		// Mixes the same five fields that equals compares, so equal keys get equal hash codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + day;
		result = prime * result + season;
		result = prime * result + month;
		result = prime * result + week;
		result = prime * result + year;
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
		DateKey other = (DateKey) obj;
		if (day != other.day)
			return false;
		if (season != other.season)
			return false;
		if (month != other.month)
			return false;
		if (week != other.week)
			return false;
		if (year != other.year)
			return false;
		return true;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when o is not a DateKey. Orders by year, then season, month,
		// week and day, stopping at the first field that differs; for example, year 5 season 4
		// sorts before year 6 season 1.
		DateKey other = (DateKey) o;
		if (year > other.year) {
			return 1;
		} else if (year < other.year) {
			return -1;
		}
		if (season > other.season) {
			return 1;
		} else if (season < other.season) {
			return -1;
		}
		if (month > other.month) {
			return 1;
		} else if (month < other.month) {
			return -1;
		}
		if (week > other.week) {
			return 1;
		} else if (week < other.week) {
			return -1;
		}
		if (day > other.day) {
			return 1;
		} else if (day < other.day) {
			return -1;
		}
		return 0;
	}

	public boolean smallThan(DateKey other) {
		// True when this key is before or equal to other, since compareTo returns only -1, 0 or 1.
		return this.compareTo(other) < 1;
	}

	public boolean largeThan(DateKey other) {
		// True when this key is after or equal to other.
		return this.compareTo(other) > -1;
	}

	public boolean notInYears(Set years) {
		// The year is boxed as an Integer, so a set holding Long values never matches.
		return !years.contains(new Integer(year));
	}

	public boolean notInSeasons(Set seasons) {
		return !seasons.contains(new Integer(season));
	}

	public boolean notInMonths(Set months) {
		return !months.contains(new Integer(month));
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Only keys present in the JSON overwrite a field; absent ones keep their current values.
		if (jo.has("year")) {
			this.year = jo.getInt("year");
		}
		if (jo.has("season")) {
			this.season = jo.getInt("season");
		}
		if (jo.has("month")) {
			this.month = jo.getInt("month");
		}
		if (jo.has("week")) {
			this.week = jo.getInt("week");
		}
		if (jo.has("day")) {
			this.day = jo.getInt("day");
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes all five fields as attributes, which readXML reads back by the same names.
		writer.attr("year", year).attr("season", season).attr("month", month).attr("week", week).attr("day", day).end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		// A missing attribute resets its field to 0, unlike parseJSON, which keeps the old value.
		this.year = reader.getAttrAsInt("year", 0);
		this.season = reader.getAttrAsInt("season", 0);
		this.month = reader.getAttrAsInt("month", 0);
		this.week = reader.getAttrAsInt("week", 0);
		this.day = reader.getAttrAsInt("day", 0);
	}

	// column types: 0 full date, 1 year, 2 season, 3 month
	public boolean belongsToOrHasIntersection(int columnType, DateKey key, int otherColumnType) {
		// Equal column types require all five fields to match, not only the ones that type uses.
		if (otherColumnType == columnType) {
			return year == key.year && season == key.season && month == key.month && week == key.week && day == key.day;
		}
		// Against a year key, a year or full-date column compares years, while season and month
		// columns carry no year and so always intersect.
		if (otherColumnType == 1) {
			if (columnType == 1 || columnType == 0) {
				return this.year == key.year;
			} else {
				return true;
			}
		}
		// The season comes from a zero-based month as month / 3 + 1: month 4 gives 4 / 3 + 1 = 2.
		if (otherColumnType == 2) {
			if (columnType == 2) {
				return season == key.season;
			} else if (columnType == 3) {
				return this.month / 3 + 1 == key.season;
			} else {
				return true;
			}

		}
		// Mirror of the season case: here the other key's month is turned into a season and
		// compared with this key's season.
		if (otherColumnType == 3) {
			if (columnType == 3) {
				return this.month == key.month;
			} else if (columnType == 2) {
				return this.season == key.month / 3 + 1;
			} else {
				return true;
			}
		}
		// When the other side is a full date, a year column matches by its year, a month column by
		// its month and a season column by the date's season.
		if (otherColumnType == 0) {
			if (columnType == 1 || columnType == 0) {
				if (this.year != key.year) {
					return false;
				}
			}
			if (columnType == 3) {
				if (this.month != key.month) {
					return false;
				}
			}
			if (columnType == 2) {
				if (this.season != key.month / 3 + 1) {
					return false;
				}
			}
			return true;
		}
		// Any other pair of column types, such as week, counts as intersecting.
		return true;
	}

}
