/*
 * Holds one immutable collection record and converts it to and from a self-closing XML element
 * named by XML_TAG_ITEM. fromXML reads the attributes of the parser's current start tag and builds
 * a new instance. toXML writes all nine fields back as attributes, so a written element can be
 * read again. Unlike PostupkaItem, missing optional attributes get defaults instead of failing.
 */
package cz.belralix.turistickeznamky;

import org.xmlpull.v1.XmlPullParser;

public class SbirkaItem extends XmlItem {
	private final long id;
	private final int cislo;
	private final long typ;
	private final int ziskano;
	private final long ziskanoDatum;
	private final String poznamka;
	private final long poznamkaDatum;
	private final int hodnoceni;
	private final String verzeObr;
	
	private final static String XML_ATTR_ID = "id";
	private final static String XML_ATTR_CISLO = "cislo";
	private final static String XML_ATTR_TYP = "typ";
	private final static String XML_ATTR_ZISKANO = "ziskano";
	private final static String XML_ATTR_ZISKANO_DATUM = "ziskanoDatum";
	private final static String XML_ATTR_POZNAMKA = "poznamka";
	private final static String XML_ATTR_POZNAMKA_DATUM = "poznamkaDatum";
	private final static String XML_ATTR_HODNOCENI = "mojeHodnoceni";
	private final static String XML_ATTR_VERZE_OBR = "verzeObr";
	
	public final static String XML_TAG_ITEM = "predmet";
	public final static String XML_TAG_ROOT = "sbirka";
	
	public SbirkaItem(long id, int cislo, long typ, int ziskano, long ziskanoDatum, String poznamka, long poznamkaDatum, int hodnoceni, String verzeObr) {
		this.id = id;
		this.cislo = cislo;
		this.typ = typ;
		this.ziskano = ziskano;
		this.ziskanoDatum = ziskanoDatum;
		this.poznamka = poznamka;
		this.poznamkaDatum = poznamkaDatum;
		this.hodnoceni = hodnoceni;
		this.verzeObr = verzeObr;
	}
	
	/**
	 * id, cislo and typ are required: a missing or non-numeric value makes the parse throw
	 * NumberFormatException, which is caught and turned into a null result. The other attributes
	 * are optional and default to 0, or to "" for the two strings, so elements without them still
	 * load.
	 */
	static SbirkaItem fromXML(XmlPullParser parser) {
		try {
			long id = Long.parseLong(parser.getAttributeValue(null, XML_ATTR_ID));
			int cislo = Integer.parseInt(parser.getAttributeValue(null, XML_ATTR_CISLO));
			long typ = Long.parseLong(parser.getAttributeValue(null, XML_ATTR_TYP));
			
			String sZiskano = parser.getAttributeValue(null, XML_ATTR_ZISKANO);
			int ziskano = (sZiskano == null) ? 0 : Integer.parseInt(sZiskano);
			
			String sZiskanoDatum = parser.getAttributeValue(null, XML_ATTR_ZISKANO_DATUM);
			long ziskanoDatum = (sZiskanoDatum == null) ? 0 :  Long.parseLong(sZiskanoDatum);
			
			String sPoznamka = parser.getAttributeValue(null, XML_ATTR_POZNAMKA);
			// The note is unescaped only when present; a missing note becomes "" without calling
			// xmlUnescapeString.
			String poznamka = (sPoznamka == null) ? "" : XmlItem.xmlUnescapeString(sPoznamka);
			
			
			String sPoznamkaDatum = parser.getAttributeValue(null, XML_ATTR_POZNAMKA_DATUM);
			long poznamkaDatum = (sPoznamkaDatum == null) ? 0 : Long.parseLong(sPoznamkaDatum);
			
			String sHodnoceni = parser.getAttributeValue(null, XML_ATTR_HODNOCENI);
			int hodnoceni = (sHodnoceni == null) ? 0 : Integer.parseInt(sHodnoceni);
			
			String sVerzeObr = parser.getAttributeValue(null, XML_ATTR_VERZE_OBR);
			// verzeObr is taken as written, with no unescaping.
			String verzeObr = (sVerzeObr == null) ? "" : sVerzeObr;
			
			
			return new SbirkaItem(id, cislo, typ, ziskano, ziskanoDatum, poznamka, poznamkaDatum, hodnoceni, verzeObr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Reached only after a parse failure, so callers must check for null.
		return null;
	}
	
	public int getCislo() {
		return cislo;
	}
	
	public int getHodnoceni() {
		return hodnoceni;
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
	
	public long getTyp() {
		return typ;
	}
	
	public String getVerzeObr() {
		return verzeObr;
	}
	
	public int getZiskano() {
		return ziskano;
	}
	
	public long getZiskanoDatum() {
		return ziskanoDatum;
	}
	

	@Override
	public String toXML() {
		// The note passes through xmlEscapeString, mirroring the xmlUnescapeString call in
		// fromXML, and the numeric fields are written as plain decimal text.
		return  "<" + XML_TAG_ITEM + " "
				+ XML_ATTR_ID + "=\"" + id + "\" "
				+ XML_ATTR_CISLO + "=\"" + cislo + "\" "
				+ XML_ATTR_TYP + "=\"" + typ + "\" "
				+ XML_ATTR_ZISKANO + "=\"" + ziskano + "\" "
				+ XML_ATTR_ZISKANO_DATUM + "=\"" + ziskanoDatum + "\" "
				+ XML_ATTR_POZNAMKA + "=\"" + XmlItem.xmlEscapeString(poznamka) + "\" "
				+ XML_ATTR_POZNAMKA_DATUM + "=\"" + poznamkaDatum + "\" "
				+ XML_ATTR_HODNOCENI + "=\"" + hodnoceni + "\" "
				+ XML_ATTR_VERZE_OBR + "=\"" + verzeObr + "\" "
				+ "/>";
	}
	
}
