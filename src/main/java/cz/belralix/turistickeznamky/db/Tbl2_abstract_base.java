/*
 * Downloads a CSV data set for one table and loads it into SQLite inside one non-exclusive
 * transaction. aktualizaceDatabaze optionally clears the table, skips two header lines and passes
 * each remaining line to the subclass's lineToDb, which parses and stores the row. The protected
 * helpers undo CSV escapes and build accent-free lowercase search keys.
 */
package cz.belralix.turistickeznamky.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.VerzeDat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;
import java.util.regex.Pattern;

public abstract class Tbl2_abstract_base {

    private final String tblName;
    private final String csvType;
    private final int updateNameRes;
    protected android.database.sqlite.SQLiteDatabase db;

    public Tbl2_abstract_base(android.database.sqlite.SQLiteDatabase db, String tblName, String csvType, int updateNameRes) {
        this.db = db;
        this.tblName = tblName;
        this.csvType = csvType;
        this.updateNameRes = updateNameRes;
    }

    public abstract String[] getAllColumns();


    /**
     * When true, the update deletes all rows first and runs VACUUM afterwards; when false, new
     * rows are added to the existing ones.
     */
    protected boolean emptyTable = true;


    private void emptyTable() {
        db.execSQL("DELETE FROM " + tblName + ";");

    }

    public int aktualizaceDatabaze(Context context) {

        db.beginTransactionNonExclusive();

        // smazat data
        if (emptyTable) emptyTable();
        String line;
        BufferedInputStream in = null;
        BufferedReader br = null;
        try {

            URL url = new URL(VerzeDat.getDownloadUrl(context, csvType));

            URLConnection connection = url.openConnection();
            connection.connect();

            in = new BufferedInputStream(connection.getInputStream());
            br = new BufferedReader(new InputStreamReader(in));

            int i = 0;
            while ((line = br.readLine()) != null) {
                i++;
                // přeskočit první dva řádky
                if (i < 3) continue;


                lineToDb(line);


                // When another thread is waiting, this commits the work so far and starts a new
                // transaction, so a later failure rolls back only the rows added since the last
                // yield.
                db.yieldIfContendedSafely();
            }

            db.setTransactionSuccessful();

        } catch (IOException e) {
            e.printStackTrace();
            // setTransactionSuccessful is not reached, so endTransaction in finally rolls back,
            // and this return also skips VACUUM; callers get -1 on failure and 0 on success.
            return -1;

        } finally {
            try {
                if (br != null) br.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            db.endTransaction();

        }

        // VACUUM cannot run inside a transaction in SQLite, so it runs after the transaction ends.
        if (emptyTable) db.execSQL("VACUUM;");

        return 0;


    }

    public abstract long lineToDb(String line);


    /**
     * For example, "a<semi>b<br>c" becomes "a;b", a newline, then "c".
     */
    protected String nahradZastupneZnaky(String s) {
        return s.replace("<br>", "\n")
                .replace("<semi>", ";");
    }


    public String getTableName() {
        return tblName;
    }

    public int getUpdateNameRes() {
        return updateNameRes;
    }


    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * NFD splits a letter such as "č" into "c" plus a combining caron, which the pattern removes,
     * so "Čeřovka" becomes "cerovka".
     */
    protected String retezecProVyhledavani(String retezec) {
        String nrm = Normalizer.normalize(retezec, Normalizer.Form.NFD);
        return DIACRITICS.matcher(nrm).replaceAll("").toLowerCase();
    }
}
