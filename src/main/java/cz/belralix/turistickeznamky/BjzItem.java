/*
 * Immutable record for one XML element with the tag XML_TAG_ITEM. fromXML reads it from the
 * element's attributes and toXML writes it back under the same attribute names. id, cislo and typ
 * must be present, while the remaining attributes are optional and fall back to 0 or an empty
 * string. poznamka goes through XmlItem's unescape on read and its escape on write.
 */
package cz.belralix.turistickeznamky;

import org.xmlpull.v1.XmlPullParser;

public class BjzItem extends XmlItem {
    public static final String XML_TAG_ROOT = "bjz";
    public static final String XML_TAG_ITEM = "dukaz";

    private static final String XML_ATTR_ID = "id";
    private static final String XML_ATTR_CISLO = "cislo";
    private static final String XML_ATTR_TYP = "typ";
    private static final String XML_ATTR_ZISKANO_DATUM = "ziskanoDatum";
    private static final String XML_ATTR_POZNAMKA = "poznamka";
    private static final String XML_ATTR_POZNAMKA_DATUM = "poznamkaDatum";
    private static final String XML_ATTR_LAT= "lat";
    private static final String XML_ATTR_LNG = "lng";

    private final long id;
    private final int cislo;
    private final long typ;
    private final long ziskanoDatum;
    private final String poznamka;
    private final long poznamkaDatum;
    private final double lat;
    private final double lng;

    public BjzItem(long id, int cislo, long typ, long ziskanoDatum, String poznamka, long poznamkaDatum, double lat, double lng) {
        this.id = id;
        this.cislo = cislo;
        this.typ = typ;
        this.ziskanoDatum = ziskanoDatum;
        this.poznamka = poznamka;
        this.poznamkaDatum = poznamkaDatum;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads the attributes of the parser's current start tag. A missing or non-numeric id, cislo
     * or typ, or a malformed optional number, throws NumberFormatException, which is printed and
     * leaves the result null, so callers get null for that element. Example: an absent lat becomes
     * 0, which toXML later writes as "0.0".
     */
    static BjzItem fromXML(XmlPullParser xml) {
        BjzItem result = null;
        try {
            long id = Long.parseLong(xml.getAttributeValue(null, XML_ATTR_ID));
            int cislo = Integer.parseInt(xml.getAttributeValue(null, XML_ATTR_CISLO));
            long typ = Long.parseLong(xml.getAttributeValue(null, XML_ATTR_TYP));
            String ziskanoDatumS = xml.getAttributeValue(null, XML_ATTR_ZISKANO_DATUM);
            long ziskanoDatum = (ziskanoDatumS == null) ? 0 : Long.parseLong(ziskanoDatumS);
            String poznamkaS = xml.getAttributeValue(null, XML_ATTR_POZNAMKA);
            String poznamka = (poznamkaS == null) ? "" : XmlItem.xmlUnescapeString(poznamkaS);
            String poznamkaDatumS = xml.getAttributeValue(null, XML_ATTR_POZNAMKA_DATUM);
            long poznamkaDatum = (poznamkaDatumS == null) ? 0 : Long.parseLong(poznamkaDatumS);
            String latS = xml.getAttributeValue(null, XML_ATTR_LAT);
            double lat = (latS == null) ? 0 : Double.parseDouble(latS);
            String lngS = xml.getAttributeValue(null, XML_ATTR_LNG);
            double lng = (lngS == null) ? 0 : Double.parseDouble(lngS);
            result = new BjzItem(id, cislo, typ, ziskanoDatum, poznamka, poznamkaDatum, lat, lng);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getCislo() {
        return cislo;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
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

    public long getZiskanoDatum() {
        return ziskanoDatum;
    }

    /**
     * Numbers are written in Java's default string form, so a double such as 49.5 parses back to
     * the same value through Double.parseDouble; only poznamka is escaped, because the other
     * values are numeric.
     */
    @Override
    public String toXML() {
        return "<" + XML_TAG_ITEM
                + " " + XML_ATTR_ID + "=\"" + id + "\""
                + " " + XML_ATTR_CISLO + "=\"" + cislo + "\""
                + " " + XML_ATTR_TYP + "=\"" + typ + "\""
                + " " + XML_ATTR_ZISKANO_DATUM + "=\"" + ziskanoDatum + "\""
                + " " + XML_ATTR_POZNAMKA + "=\"" + xmlEscapeString(poznamka) + "\""
                + " " + XML_ATTR_POZNAMKA_DATUM + "=\"" + poznamkaDatum + "\""
                + " " + XML_ATTR_LAT + "=\"" + lat + "\""
                + " " + XML_ATTR_LNG + "=\"" + lng + "\""
                + " />";
    }
}
