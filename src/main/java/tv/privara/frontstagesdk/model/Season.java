/*
 * Represents a serial season identified only by its number, parsed from JSON, with equality and
 * ordering both based on that number.
 */
package tv.privara.frontstagesdk.model;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

/**
 * Model of TV-serial season.
 */
public class Season implements Comparable<Season>{
	
	private int number;
	
	/**
	 * Linear scan that returns the first season with a matching number, or null when none matches
	 * or the collection is empty; items must be non-null.
	 */
	public static Season findByNumber(Collection<Season> items, int number) {
		for (Season item : items) {
			if (item.number == number)
				return item;
		}
		return null;
	}
	
	/**
	 * A missing or non-integer number is logged and leaves number at 0 instead of failing
	 * construction.
	 */
	public Season(JSONObject json) {
		try {
			number = json.getInt("number");
		} catch (JSONException e) {
			Log.e(Log.DATA_CACHE, e);
		}
	}
	
	public int getNumber() {
		return number;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) 
			return true;
		if (o == null || getClass() != o.getClass()) 
			return false;
		Season season = (Season) o;
		return number == season.number;
	}
	
	@Override
	public int hashCode() {
		return (int) (number ^ (number >>> 32));
	}

	/**
	 * Orders ascending by number, e.g. season 2 against season 5 gives -3.
	 */
	@Override	
	public int compareTo(Season another) {
		return number - another.number;
	}
}
