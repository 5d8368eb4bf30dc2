/*
 * Town table of id and name, filled from ';'-separated lines in the same way as the category
 * table. getDostupnaMesta joins it to another table chosen by the caller to list the towns that
 * table references. Unlike the static category queries, it uses the instance's database field, so
 * it needs a constructed object.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.Mesto;

import java.util.ArrayList;

public class Tbl2Mesto extends Tbl2_abstract_base {

    //region konstanty
    public static final String TBL_NAME = "Mesto";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_NAZEV = "Nazev";
    //endregion

    public Tbl2Mesto(SQLiteDatabase db) {
        super(db, TBL_NAME, "mesto", R.string.aktualizace_db_mesta);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        String TBL_CREATE =
                "CREATE TABLE " + TBL_NAME + " ("
                        + COL_ID + " INTEGER PRIMARY KEY, "
                        + COL_NAZEV + " TEXT NOT NULL"
                        + ");";
        db.execSQL(TBL_CREATE);
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{
                COL_ID, COL_NAZEV
        };
    }

    @Override
    public long lineToDb(String line) {
        String[] data = line.split(";");
        ContentValues cv = new ContentValues();
        //_id;Nazev
        cv.put(COL_ID, Integer.valueOf(data[0]));
        // A line like "12;" has only one element after split, so the name becomes "". Otherwise
        // the name passes through nahradZastupneZnaky.
        cv.put(COL_NAZEV, data.length > 1 ? nahradZastupneZnaky(data[1]) : "");
        return db.insert(TBL_NAME, null, cv);
    }

    /**
     * The table and column names and id are placed directly into the SQL text, so callers
     * must pass identifiers from code. Returns each town referenced by rows of filterTable whose
     * filterCol equals id, sorted by name.
     */
    public ArrayList<FilterDataItem> getDostupnaMesta(String filterTable, String filterTableJoinCol, String filterCol, long id) {
        ArrayList<FilterDataItem> list = new ArrayList<>();
        // The WHERE on p discards unmatched towns, and DISTINCT merges repeats. For example, if
        // the matching rows reference towns 7, 7 and 9, two entries result, ordered by name.
        String sql = "SELECT DISTINCT me." + COL_ID + ", me." + COL_NAZEV
                + " FROM " + TBL_NAME + " AS me"
                + " LEFT JOIN " + filterTable + " AS p ON me." + COL_ID + "=p." + filterTableJoinCol
                + " WHERE p." + filterCol + "=" + id
                + " ORDER BY me." + COL_NAZEV + ";";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(new Mesto(cursor.getLong(0), cursor.getString(1)));
            }
        }
        cursor.close();
        return list;
    }
}
