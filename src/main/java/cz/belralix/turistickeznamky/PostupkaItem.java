/*
 * Holds one record of ten numbers plus a state, a note and dates, and converts it to and from an
 * XML element named by XML_TAG_ITEM. Records are filled either by the full constructor and setters
 * or by readFromXML on a parser positioned at a start tag. toXML writes every field back as
 * attributes of a self-closing element. The numbers are always written as a semicolon-joined cisla
 * attribute, so output read back takes the newer branch of readFromXML; the cisloPocatek branch
 * serves only input that lacks cisla.
 */
package cz.belralix.turistickeznamky;

import org.xmlpull.v1.XmlPullParser;

public class PostupkaItem extends XmlItem {
	private  long id;
	/**
	 * Read from XML as exactly ten entries, while toXML writes however many entries the array
	 * holds.
	 */
	private  int[] cisla;
	private long typ;
	private  int ziskano;
	private  long ziskanoDatum;
	private  String poznamka;
	private  long poznamkaDatum;
	private  int zolik;
	private int premiovka;
	
	private final static String XML_ATTR_ID = "id";
	private final static String XML_ATTR_CISLA = "cisla";
	private final static String XML_ATTR_POCATEK_CISLO = "cisloPocatek";
	private final static String XML_ATTR_KONEC_CISLO = "cisloKonec";
	private final static String XML_ATTR_TYP = "typ";
	private final static String XML_ATTR_ZISKANO = "ziskano";
	private final static String XML_ATTR_ZISKANO_DATUM = "ziskanoDatum";
	private final static String XML_ATTR_POZNAMKA = "poznamka";
	private final static String XML_ATTR_POZNAMKA_DATUM = "poznamkaDatum";
	private final static String XML_ATTR_ZOLIK = "zolikMistoCisla";
	private final static String XML_ATTR_PREMIOVKA = "premiovka";
	
	public final static String XML_TAG_ITEM = "postupka";
	public final static String XML_TAG_ROOT = "postupky";
	
	public PostupkaItem() {
		
	}
	
	public PostupkaItem(long id, int[] cisla, long typ, int ziskano, long ziskanoDatum,
			String poznamka, long poznamkaDatum, int zolik, int premiovka) {
		this.id = id;
		this.cisla = cisla;
		this.typ = typ;
		this.ziskano = ziskano;
		this.ziskanoDatum = ziskanoDatum;
		this.poznamka = poznamka;
		this.poznamkaDatum = poznamkaDatum;
		this.zolik = zolik;
		this.premiovka = premiovka;
	}
	
	public int[] getCisla() {
		return cisla;
	}
	
	public long getId() {
		return id;
	}
	
	public String getPoznamka() {
		return poznamka;
	}
	
	public long getPoznamkaDatum() {
		return poznamkaDatum;
	}
	
	public int getPremiovka() {
		return premiovka;
	}
	
	public long getTyp() {
		return typ;
	}
	
	public int getZiskano() {
		return ziskano;
	}
	
	public long getZiskanoDatum() {
		return ziskanoDatum;
	}
	
	public int getZolik() {
		return zolik;
	}
	
	/**
	 * Parses the attributes of the current start tag into this object and returns false if a
	 * required value is missing or not a number, since Integer.parseInt and Long.parseLong throw
	 * NumberFormatException on null or bad text. Fields are assigned one by one, so after a false
	 * result the object may hold a mix of new and old values.
	 */
	boolean readFromXML(XmlPullParser parser) {
		try {
			id = Long.parseLong(parser.getAttributeValue(null, XML_ATTR_ID));
			
			// Positions not supplied by the cisla attribute stay 0.
			cisla = new int[10];
			for (int i = 0; i < cisla.length; i++) {
				cisla[i] = 0;
			}
			
			String sCisla = parser.getAttributeValue(null, XML_ATTR_CISLA);
			if (sCisla == null) {
				// older format: consecutive numbers from the starting one
				int cisloPocatek = Integer.parseInt(parser.getAttributeValue(null, XML_ATTR_POCATEK_CISLO));
				for (int i = 0; i < cisla.length; i++) {
					cisla[i] = cisloPocatek + i;
				}
			} else {
				// For example, "3;7;12" gives 3, 7 and 12 followed by seven zeros; entries past
				// the tenth are ignored.
				String[] pozice = sCisla.split(";");
				for (int i = 0; i < pozice.length; i++) {
					if(i < 10) {
						cisla[i] = Integer.parseInt(pozice[i]);
					}
				}
			}

			
			// typ, ziskano and the two dates are required, while zolik and premiovka fall back to
			// 0 when absent.
			typ = Integer.parseInt(parser.getAttributeValue(null, XML_ATTR_TYP));
			ziskano = Integer.parseInt(parser.getAttributeValue(null, XML_ATTR_ZISKANO));
			ziskanoDatum = Long.parseLong(parser.getAttributeValue(null, XML_ATTR_ZISKANO_DATUM));
			
			poznamka = XmlItem.xmlUnescapeString(parser.getAttributeValue(null, XML_ATTR_POZNAMKA));
			poznamkaDatum = Long.parseLong(parser.getAttributeValue(null, XML_ATTR_POZNAMKA_DATUM));
			
			String s = parser.getAttributeValue(null, XML_ATTR_ZOLIK);
			zolik = (s == null) ? 0 : Integer.parseInt(s);
			
			s = parser.getAttributeValue(null, XML_ATTR_PREMIOVKA);
			premiovka =  (s == null) ? 0 : Integer.parseInt(s);
			
			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void setCisla(int[] cisla) {
		this.cisla = cisla;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public void setPoznamka(String poznamka) {
		this.poznamka = poznamka;
	}
	
	public void setPoznamkaDatum(long poznamkaDatum) {
		this.poznamkaDatum = poznamkaDatum;
	}
	
	public void setPremiovka(int premiovka) {
		this.premiovka = premiovka;
	}
	
	public void setTyp(int typ) {
		this.typ = typ;
	}
	
	public void setZiskano(int ziskano) {
		this.ziskano = ziskano;
	}
	
	
	public void setZiskanoDatum(long ziskanoDatum) {
		this.ziskanoDatum = ziskanoDatum;
	}
	
	public void setZolik(int zolik) {
		this.zolik = zolik;
	}

	@Override
	public String toXML() {
		// Joins the numbers with semicolons, so {3,7,12} becomes "3;7;12", which matches the split
		// in readFromXML.
		String sCisla = "";
		for (int i = 0; i < cisla.length; i++) {
			if(i > 0) {
				sCisla += ";";
			}
			sCisla += cisla[i];
		}
		return  "<" + XML_TAG_ITEM + " "
				+ XML_ATTR_ID + "=\"" + id + "\" "
				+ XML_ATTR_CISLA + "=\"" + sCisla + "\" "
				+ XML_ATTR_TYP + "=\"" + typ + "\" "
				+ XML_ATTR_ZISKANO + "=\"" + ziskano + "\" "
				+ XML_ATTR_ZISKANO_DATUM + "=\"" + ziskanoDatum + "\" "
				+ XML_ATTR_POZNAMKA + "=\"" + XmlItem.xmlEscapeString(poznamka) + "\" "
				+ XML_ATTR_POZNAMKA_DATUM + "=\"" + poznamkaDatum + "\" "
				+ XML_ATTR_ZOLIK + "=\"" + zolik + "\" "
				+ XML_ATTR_PREMIOVKA + "=\"" + premiovka + "\" "
				+ "/>";
	}
	
}
