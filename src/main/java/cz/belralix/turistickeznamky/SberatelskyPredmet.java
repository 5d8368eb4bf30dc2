/*
 * Represents one collectible item with its number, ownership state and name. It is built directly
 * or from the first row of a database cursor, and it maps the state to a list background drawable.
 */
package cz.belralix.turistickeznamky;

import android.database.Cursor;

public class SberatelskyPredmet {
	public final static int PREDMET_NENI = -1;
	public final static int PREDMET_PLANUJI = 0;
	public final static int PREDMET_VLASTNIM = 1;
	public final static int PREDMET_CHYBI = 2;
	public final static int PREDMET_MAM_NEBYL = 3;
	
	
	private int cislo;
	private int ziskano;
	private String nazev;
	
	public	SberatelskyPredmet(int cislo, int ziskano, String nazev) {
		this.cislo = cislo;
		this.ziskano = ziskano;
		this.nazev = nazev;
	}
	
	/**
	 * Only the first cursor row is read; an empty cursor or a null Ziskano column leaves the
	 * defaults, with state PREDMET_NENI.
	 */
	public	SberatelskyPredmet(Cursor c) {
		cislo = 0;
		ziskano = PREDMET_NENI;
		nazev = "";
		if(c.moveToFirst()) {
			cislo = c.getInt(c.getColumnIndex("CisloZnamky"));
			if(!c.isNull(c.getColumnIndex("Ziskano"))) {
				ziskano = c.getInt(c.getColumnIndex("Ziskano"));
			}
			nazev = c.getString(c.getColumnIndex("NazevZnamky"));
		}
	}
	
	public int getCislo() {
		return cislo;
	}
	
	public String getNazev() {
		return nazev;
	}
	
	public int getSbirkaViewBg() {
		switch (ziskano) {
		case PREDMET_PLANUJI:
			return R.drawable.znamky_seznam_list_item_plan;
		case PREDMET_VLASTNIM:
			return R.drawable.znamky_seznam_list_item_ziskano;
		case PREDMET_CHYBI:
			return R.drawable.znamky_seznam_list_item_chybi;
		}
		
		// PREDMET_NENI, PREDMET_MAM_NEBYL and any other value use the plain background.
		return R.drawable.znamky_seznam_list_item;
	}
	
	public int getZiskano() {
		return ziskano;
	}

}
