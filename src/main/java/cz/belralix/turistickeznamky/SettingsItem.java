/*
 * Stores one preference as a type code, a resource-derived name and a string value, and reads and
 * writes it as a self-closing XML element. The public constructors resolve the name from a string
 * resource id and turn int and boolean values into text. parseXML walks a whole document: it
 * builds an item at each item start tag with fromXML and adds it to the caller's list at the
 * matching end tag.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsItem extends XmlItem {
	public final static int TYPE_STRING = 0;
	public final static int TYPE_BOOLEAN = 1;
	public final static int TYPE_INT = 2;
	
	private final int type;
	private final String resName;
	private final String value;
	
	private final static String XML_ATTR_TYPE = "type";
	private final static String XML_ATTR_RES_NAME = "resName";
	private final static String XML_ATTR_VALUE = "value";
	
	public final static String XML_TAG_ITEM = "pref";
	public final static String XML_TAG_ROOT = "settings";
	
	private SettingsItem(int type, String resName, String value) {
		this.type = type;
		this.resName = resName;
		this.value = value;
	}
	
	public SettingsItem(Context con, int resName, int value) {
		this(TYPE_INT, con.getString(resName), String.valueOf(value));
	}
	
	public SettingsItem(Context con, int resName, String value) {
		this(TYPE_STRING, con.getString(resName), value);
	}
	
	public SettingsItem(Context con, int resName, boolean value) {
		this(TYPE_BOOLEAN, con.getString(resName), String.valueOf(value));
	}
	
	private static SettingsItem fromXML(XmlPullParser parser) {
		try {
			String sType = parser.getAttributeValue(null, XML_ATTR_TYPE);
			// A missing type means TYPE_STRING, and a missing name or value becomes ""; a
			// non-numeric type makes this return null.
			int type = (sType == null) ? TYPE_STRING : Integer.parseInt(sType);
			
			String sResName = parser.getAttributeValue(null, XML_ATTR_RES_NAME);
			String resName = (sResName == null) ? "" : XmlItem.xmlUnescapeString(sResName);
			
			String sValue = parser.getAttributeValue(null, XML_ATTR_VALUE);
			String value = (sValue == null) ? "" : XmlItem.xmlUnescapeString(sValue);
			
			return new SettingsItem(type, resName, value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	// returns the number of items that could not be parsed
	public static int parseXML(XmlPullParser parser, ArrayList<SettingsItem> list) throws IOException, XmlPullParserException {
		// Starts from the parser's current event, so the parser must already be positioned, for
		// example at the start of the document.
		int eventType = parser.getEventType();
		SettingsItem item = null;
		
		int errors = 0;
		
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType){
			case XmlPullParser.START_TAG:
				if(parser.getName().equals(XML_TAG_ITEM)) {
					item = SettingsItem.fromXML(parser);
					if (item == null) {
						errors++;
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				// XmlPullParser reports a self-closing element as a start tag followed by an end
				// tag, so each item is added here. A failed parse set item to null, so nothing is
				// added for it.
				if(parser.getName().equalsIgnoreCase(XML_TAG_ITEM) && item != null) {
					list.add(item);
				}
				
				break;
			}
			
			eventType = parser.next();
		}
		
		return errors;
	}
	
	public String getResName() {
		return resName;
	}
	
	public int getType() {
		return type;
	}
	
	public String getValue() {
		return value;
	}
	

	@Override
	public String toXML() {
		return "<" + XML_TAG_ITEM + " "
				+ XML_ATTR_TYPE + "=\"" + type + "\" "
				+ XML_ATTR_RES_NAME + "=\"" + XmlItem.xmlEscapeString(resName) + "\" "
				+ XML_ATTR_VALUE + "=\"" + XmlItem.xmlEscapeString(value) + "\" "
				+ "/>";
	}
	
	
}
