/*
 * Tracks per-id version numbers of the app's data and images by comparing versions stored in
 * shared preferences with a version list read from the data server. The constructor loads the
 * stored versions and the set of collected ids. If the network is available, it then reads the
 * server list, recording server versions and the ids whose stored data or image version differs.
 * Callers query the flags and sums, and after an update they write server versions back through
 * the ulozVerziDat methods. Stored versions take the form id-version joined by semicolons, with
 * one key for data and one for images.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class VerzeDat {

	/**
	 * Sent as the v parameter in every server URL built here.
	 */
	private static final int WWW_DATABASE_VERSION = 7; //verze databáze ve formatu csv

	/**
	 * Server row id whose version is the newest app version code, not an item version.
	 */
	private static final int VERZE_APP_ID = 9999;

	private static final String VERZE_DAT_PREF = "verze_dat";
	private static final String VERZE_DAT_OBR_PREF = "verze_dat_obr";

	private static final String CSV_EXPORT_URL = "https://data-server.example/csvZnamky.php";
	private static final String DATA_SERVER_URL_PREF = "data_server_url";

	/**
	 * Stays 0 when the list was not read, so jeTrebaAktualizovatApp then returns false.
	 */
	private int	verzeAppWeb = 0;
	/**
	 * Stored and server versions are keyed by item id; the Rozdil lists hold the ids needing an
	 * update, in server list order.
	 */
	private final SparseIntArray verzeDatApp;
	private final SparseIntArray verzeDatWeb;
	private final SparseIntArray verzeObrApp;
	private final SparseIntArray verzeObrWeb;
	private final ArrayList<Integer> verzeRozdil;
	private final ArrayList<Integer> verzeObrRozdil;
	/**
	 * Collected ids are mapped to themselves; key 0 means every id is collected, and an empty map
	 * means none.
	 */
	private final SparseIntArray sbiram;

	private final Context context;

	/**
	 * apply updates the in-memory preferences at once and writes to disk asynchronously.
	 */
	private static void setPref(final Context context, String key, String data) {
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.remove(key);
		prefEditor.putString(key, data);
		prefEditor.apply();
	}

	private void setPref(String key, String data) {
		setPref(context, key, data);
	}

	/**
	 * The stored "0" has no dash and yields no entries on the next read, so every collected id
	 * read from the server then counts as changed.
	 */
	public static void vymazVerziDatPref(final Context context) {
		setPref(context, VERZE_DAT_PREF, "0");
	}

	public static void vymazVerziObrPref(final Context context) {
		setPref(context, VERZE_DAT_OBR_PREF, "0");
	}

	/**
	 * Parses id-version pairs, e.g. "3-12;7-4" gives {3:12, 7:4}; an entry without a dash is
	 * skipped, but a non-numeric part throws NumberFormatException out of the constructor.
	 */
	private void nactiPref() {
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String verze_dat_pref = sharedPref.getString(VERZE_DAT_PREF, "0");
		for (String verze_dat : verze_dat_pref.split(";")) {
			String[] vd = verze_dat.split("-");
			if (vd.length > 1)
				verzeDatApp.put(Integer.parseInt(vd[0]), Integer.parseInt(vd[1]));
		}

		verze_dat_pref = sharedPref.getString(VERZE_DAT_OBR_PREF, "0");
		for (String verze_dat : verze_dat_pref.split(";")) {
			String[] vd = verze_dat.split("-");
			if (vd.length > 1)
				verzeObrApp.put(Integer.parseInt(vd[0]), Integer.parseInt(vd[1]));
		}

		// An empty entry means nothing is collected and stops the loop.
		for (String ktera : SettingsActivity.getKtereZnamkySbiram(context).split(";")) {
			if (ktera.equals("")) { //nic se nesbírá
				sbiram.clear();
				break;
			}

			sbiram.put(Integer.parseInt(ktera), Integer.parseInt(ktera));
		}
	}

	/**
	 * Treats the first two lines as headers and each later line as id;version. Any exception, from
	 * the connection or from a malformed line, is logged and ends reading, and rows read before it
	 * stay recorded.
	 */
	private void nactiUlozeneVerzeWeb() {
		if (sbiram.size() == 0) //nic se nesbírá z databáze
			return;

		try {
			URL url = new URL(getVerzeUrl());
			URLConnection conection = url.openConnection();
			conection.connect();

			// download the file
			InputStream input = new BufferedInputStream(conection.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
			try {
				String line;
				int cisloRadku = 0;
				while ((line = bufferedReader.readLine()) != null) {
					cisloRadku++;
					if (cisloRadku < 3) //verze jsou až od 3. řádky
						continue;

					String[] split = line.split(";");
					int poradi = Integer.parseInt(split[0]);
					int verze = Integer.parseInt(split[1]);

					if (poradi == VERZE_APP_ID) {
						verzeAppWeb = verze;
						continue;
					}
					// Without key 0, only ids present in sbiram are recorded.
					if (sbiram.indexOfKey(0) < 0) {
						if (sbiram.indexOfKey(poradi) < 0)
							continue; //tuto známku nesbírá
					}

					//Znamky
					verzeDatWeb.put(poradi, verze);

					//Obrazky
					verzeObrWeb.put(poradi, verze);

					// An id missing from the stored map counts as changed, e.g. with stored {4:2},
					// server rows 4;3 and 9;1 both add their id.
					if ((verzeDatApp.indexOfKey(poradi) < 0) || (verzeDatApp.get(poradi) != verze))
						verzeRozdil.add(poradi);

					if ((verzeObrApp.indexOfKey(poradi) < 0) || (verzeObrApp.get(poradi) != verze))
						verzeObrRozdil.add(poradi);
				}
			} finally {
				bufferedReader.close();
				input.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("VerzeDat", "ERROR ON DOWNLOADING FILE: " + e);
		}
	}

	/**
	 * False when the fetch failed, the network was down or nothing is collected.
	 */
	public boolean nacteno() {
		return verzeDatWeb.size() > 0;
	}

	public boolean jeTrebaAktualizovatApp() {
		int verzeApp = getVerzeApp();
		return verzeAppWeb > verzeApp;
	}

	/**
	 * Returns 0 when the package lookup fails, so any server app version above 0 then counts as
	 * newer.
	 */
	private int getVerzeApp() {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		return 0;
	}

	public boolean jeTrebaAktualizovatData() {
		return !verzeRozdil.isEmpty();
	}

	public boolean jeTrebaAktualizovatObr() {
		return !verzeObrRozdil.isEmpty();
	}

	public ArrayList<Integer> ktereJeTrebaAktualizovatObr() {
		return verzeObrRozdil;
	}

	/**
	 * Sums the stored versions into one number, e.g. {2:5, 8:6} gives 11; an empty map gives 0.
	 */
	public int getVerzeDatApp() {
		int v = 0;
		for (int i = 0; i < verzeDatApp.size(); i++) {
			v += verzeDatApp.valueAt(i);
		}

		return v;
	}

	public int getVerzeDatAppObr() {
		int v = 0;
		for (int i = 0; i < verzeObrApp.size(); i++) {
			v += verzeObrApp.valueAt(i);
		}

		return v;
	}

	public int getVerzeDatWeb() {
		int v = 0;
		if (nacteno())
			for (int i = 0; i < verzeDatWeb.size(); i++) {
				v += verzeDatWeb.valueAt(i);
			}

		return v;
	}

	public int getVerzeDatWebObr() {
		int v = 0;
		if (nacteno())
			for (int i = 0; i < verzeObrWeb.size(); i++) {
				v += verzeObrWeb.valueAt(i);
			}

		return v;
	}

	/**
	 * Does network I/O when a connection is available, so it is built off the main thread, as the
	 * workers do in onHandleWork.
	 */
	public VerzeDat(Context context) {
		this.context = context;
		sbiram = new SparseIntArray();
		verzeDatApp = new SparseIntArray();
		verzeDatWeb = new SparseIntArray();
		verzeRozdil = new ArrayList<>();
		verzeObrApp = new SparseIntArray();
		verzeObrWeb = new SparseIntArray();
		verzeObrRozdil = new ArrayList<>();
		nactiPref();

		if (NetworkConnectivity.isNetworkAvailable(context, false))
			nactiUlozeneVerzeWeb();
	}

	private String getVerzeUrl() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(DATA_SERVER_URL_PREF, CSV_EXPORT_URL) + "?v=" + WWW_DATABASE_VERSION + "&t=verze";
	}

	/**
	 * Uses the same base URL and format version as getVerzeUrl, adding the requested type and the
	 * app language.
	 */
	public static String getDownloadUrl(Context context, String type) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(DATA_SERVER_URL_PREF, CSV_EXPORT_URL) + "?v=" + WWW_DATABASE_VERSION + "&t=" + type + "&l=" + SettingsActivity.getAppLangString(context);
	}

	/*
	ukládá vybrané a sbírané, které nebylo třeba aktualizovat
	 */
	public void ulozVerziDat(ArrayList<Integer> vybrane) {
		// A null or empty selection returns without writing and keeps the previous stored
		// versions.
		if ((vybrane == null) || (vybrane.size() == 0))
			return;

		// Built only from server ids, so stored versions of ids not read from the server are
		// dropped. For example, server {1:3, 2:4} with rozdil [2], vybrane [2] and sbiram {1}
		// gives "1-3;2-4".
		String verze_dat_pref = "";
		for (int i = 0; i < verzeDatWeb.size(); i++) {
			int id = verzeDatWeb.keyAt(i);
			// An id is kept if it was selected, or if it is collected (key 0 collects all) and
			// needs no update. Every other id is left out of the new pref string.
			if (vybrane.contains(id) || (((sbiram.indexOfKey(0) >= 0) || (sbiram.get(id) > 0)) && !verzeRozdil.contains(id))) {
				if (!verze_dat_pref.equals(""))
					verze_dat_pref += ";";

				verze_dat_pref += id + "-" + verzeDatWeb.valueAt(i);
			}
		}

		setPref(VERZE_DAT_PREF, verze_dat_pref);
	}

	/**
	 * Stores every server version regardless of selection; when nothing was read, the written
	 * string holds no entries.
	 */
	public void ulozVerziDat() {
		String ulozPref = "";
		for (int i = 0; i < verzeDatWeb.size(); i++) {
			int id = verzeDatWeb.keyAt(i);
			if (!ulozPref.equals(""))
				ulozPref += ";";

			ulozPref += id + "-" + verzeDatWeb.valueAt(i);
		}

		setPref(VERZE_DAT_PREF, ulozPref);
	}

	/*
	ukládá vybrané a sbírané, které nebylo třeba aktualizovat
	 */
	public void ulozVerziDatObr(ArrayList<Integer> vybrane) {
		if ((vybrane == null) || (vybrane.size() == 0))
			return;

		String verze_dat_obr_pref = "";
		for (int i = 0; i < verzeObrWeb.size(); i++) {
			int id = verzeObrWeb.keyAt(i);
			if (vybrane.contains(id) || (((sbiram.indexOfKey(0) >= 0) || (sbiram.get(id) > 0)) && !verzeObrRozdil.contains(id))) {
				if (!verze_dat_obr_pref.equals(""))
					verze_dat_obr_pref += ";";

				verze_dat_obr_pref += id + "-" + verzeObrWeb.valueAt(i);
			}
		}

		setPref(VERZE_DAT_OBR_PREF, verze_dat_obr_pref);
	}

	/**
	 * Image counterpart of ulozVerziDat(), writing every server version under the image key.
	 */
	public void ulozVerziDatObr() {
		String ulozPref = "";
		for (int i = 0; i < verzeObrWeb.size(); i++) {
			int id = verzeObrWeb.keyAt(i);
			if (!ulozPref.equals(""))
				ulozPref += ";";

			ulozPref += id + "-" + verzeObrWeb.valueAt(i);
		}

		setPref(VERZE_DAT_OBR_PREF, ulozPref);
	}
}
