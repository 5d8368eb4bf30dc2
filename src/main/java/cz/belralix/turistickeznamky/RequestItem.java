/*
 * Describes one item to send as a JSON object, together with an action hash built from its fields
 * and the current UTC day. getJsonString assembles the JSON by hand from the key-value helpers and
 * leaves out lat, lng and the date keys when they are null or -1. It then strips the final comma
 * before wrapping the text in braces.
 */
package cz.belralix.turistickeznamky;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class RequestItem {
	private final String no;
	private final String country;
	private final String type;
	private final String lat;
	private final String lng;
	private final long date;
	private final String comment;
	private final long comment_date;
	
	/**
	 * Defaults to 1 and is used by neither equals nor getJsonString.
	 */
	private int ziskano = 1;
	
	
	private final static String ACTION_HASH_TEXT = "ZMobilniAplikace";
	
	
	
	/**
	 * null coordinates and -1 dates mark those parts as absent, so getJsonString omits them; the
	 * comment is "" and is still sent.
	 */
	public RequestItem(String no, String country, String type) {
		this(no, country, type, null, null, -1, "", -1);
	}
	
	public RequestItem(String no, String country, String type, String comment, long comment_date) {
		this(no, country, type, null, null, -1, comment, comment_date);
	}
	
	public RequestItem(String no, String country, String type, String lat, String lng, long date, String comment, long comment_date) {
		this.no = no;
		this.country = country;
		this.type = type;
		this.lat = lat;
		this.lng = lng;
		this.date = date;
		this.comment = comment;
		this.comment_date = comment_date;
	}
	
	/**
	 * Blank or null coordinates are replaced by "0" before hashing, and the result is Utils.md5
	 * applied twice to the concatenation, so the same item hashes differently after UTC midnight.
	 */
	private String getActionHash(String add_zapsal) {
		String aLat = "0";
		String aLng = "0";
		
		if(lat != null && !lat.equals("")) {
			aLat = lat;
		}
		
		if (lng != null &&!lng.equals("")) {
			aLng = lng;
		}
		
		// the hash includes the current UTC day
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String nowDate = sdf.format(new Date());
		
		return Utils.md5(Utils.md5(no + country + type + add_zapsal + aLat + aLng + ACTION_HASH_TEXT + nowDate));
	}
	
	
	/**
	 * Each helper returns a "key":value fragment with a trailing comma, or nothing for null.
	 */
	private String getJsonValString(String key, Integer val) {
		if(val == null) {
			return "";
		}
	
		return "\"" + key + "\":" + val +",";
	}
	
	private String getJsonValString(String key, String val) {
		if(val == null) {
			return "";
		}
		
		return "\"" + key + "\":\"" + val +"\",";
	}
	
	private String getJsonValStringComment(String key, String val) {
		if(val == null) {
			return "";
		}
		
		// JSONObject.quote adds the surrounding quotes and escapes the text, which the plain
		// string helper does not do.
		return "\"" + key + "\":" + JSONObject.quote(val) +",";
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
            return false;
        }
		
		if(o == this) {
			return true;
		}
		
		if(!(o instanceof RequestItem)) {
			return false;
		}
		
		RequestItem item = (RequestItem)o;
		
		return no.equals(item.getNo()) && country.equals(item.getCountry()) && type.equals(item.getType()) &&
				(lat == null ? item.getLat() == null : lat.equals(item.getLat())) &&
				(lng == null ? item.getLng() == null : lng.equals(item.getLng())) &&
				date == item.getDate() && comment.equals(item.getComment()) && comment_date == item.getCommentDate(); 
	}
	
	public String getComment() {
		return comment;
	}
	
	public long getCommentDate() {
		return comment_date;
	}
	
	public String getCountry() {
		return country;
	}
	
	public long getDate() {
		return date;
	}
	
	public String getJsonString(String add_zapsal) {
		String ret = "";
		
		// An empty number goes out as the string "no":"" rather than as a number; otherwise
		// Integer.valueOf, like the calls for country and type, throws NumberFormatException on
		// non-numeric text, and this method does not catch it.
		if(no.equals("")) {
			ret += getJsonValString("no", "");
		} else {
			ret += getJsonValString("no", Integer.valueOf(no));
		}
		

		ret += getJsonValString("country", Integer.valueOf(country));
		
		ret += getJsonValString("type", Integer.valueOf(type));
		
		ret += getJsonValString("action_hash", getActionHash(add_zapsal));
		
		ret += getJsonValString("lat", lat);
		ret += getJsonValString("lng", lng);
		
		if(date > -1) {
			ret += getJsonValString("date", Utils.formatujDatumCasPHP(date));
		}
		
		
		ret =  ret + getJsonValStringComment("comment", this.comment);
		
		if(comment_date > -1) {
			ret += getJsonValString("comment_date", Utils.formatujDatumCasPHP(comment_date));
		}
		
	
		// drop the trailing comma
		return "{" + ret.substring(0, ret.length() - 1) + "}";
	}
	
	public String getLat() {
		return lat;
	}
	
	public String getLng() {
		return lng;
	}
	
	public String getNo() {
		return no;
	}
	
	public String getType() {
		return type;
	}
	
	public int getZiskano() {
		return ziskano;
	}
	
	public void setZiskano(int ziskano) {
		this.ziskano = ziskano;
	}
}
