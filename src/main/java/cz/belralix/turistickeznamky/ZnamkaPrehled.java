/*
 * Holds one record's id, type, number, name and coordinates, filled either straight from values or
 * from the first row of a Cursor. After either value constructor nacteno() returns true; after the
 * Cursor constructor it returns true only when a first row could be read. int_id stays -1 unless
 * it is passed in or the row's type is one of the two TblTypZnamky sticker ids.
 */
package cz.belralix.turistickeznamky;

import android.database.Cursor;

import cz.belralix.turistickeznamky.db.TblTypZnamky;

public class ZnamkaPrehled
{
    private long id;
    private int int_id;
    private int typ;
    private int cislo;
    private String nazev;
    private double latitude, longitude;
    private boolean nacteno;

    public ZnamkaPrehled( long id, int typ, int cislo, String nazev, double latitude, double longitude ) {
        // -1 marks that no int_id was given; the Cursor constructor uses the same default.
        this.int_id = -1;

        this.id = id;
        this.typ = typ;
        this.cislo = cislo;
        this.nazev = nazev;
        this.latitude = latitude;
        this.longitude = longitude;
        this.nacteno = true;
    }

    public ZnamkaPrehled( long id, int typ, int cislo, String nazev, double latitude, double longitude, int int_id ) {
        this.id = id;
        this.typ = typ;
        this.cislo = cislo;
        this.nazev = nazev;
        this.latitude = latitude;
        this.longitude = longitude;
        this.int_id = int_id;
        this.nacteno = true;
    }

    public ZnamkaPrehled( Cursor curZnamka ) {
        // Start as not read, so a null or empty cursor leaves nacteno false, the numbers at 0 and
        // nazev null.
        this.nacteno = false;
        this.int_id = -1;

        if( curZnamka == null )
            return;

        // Only the first row is used; moveToFirst returns false for an empty cursor, skipping all
        // reads.
        if( curZnamka.moveToFirst() )
        {
            this.id = curZnamka.getLong( curZnamka.getColumnIndex( "_id" ) );
            this.typ = curZnamka.getInt( curZnamka.getColumnIndex( "TypZnamky" ) );
            // The int_id column is read only for these two types; every other type keeps -1.
            if( typ == TblTypZnamky.NALEPKA_CZ_ID || typ == TblTypZnamky.NALEPKA_SK_ID )
                int_id = curZnamka.getInt( curZnamka.getColumnIndex( "int_id" ) );

            this.cislo = curZnamka.getInt( curZnamka.getColumnIndex( "CisloZnamky" ) );
            this.nazev = curZnamka.getString( curZnamka.getColumnIndex( "NazevZnamky" ) );

            this.latitude = curZnamka.getDouble( curZnamka.getColumnIndex( "Latitude" ) );
            this.longitude = curZnamka.getDouble( curZnamka.getColumnIndex( "Longitude" ) );

            this.nacteno = true;
        }
    }

    public int getCislo() {
        return cislo;
    }

    public long getId() {
        return id;
    }

    public int getIntId() {
        return int_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNazev() {
        return nazev;
    }

    public int getTyp() {
        return typ;
    }

    public boolean nacteno() {
        return nacteno;
    }
}
