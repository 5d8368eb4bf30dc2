package cz.belralix.turistickeznamky.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * One database connection shared by the whole app. Every openDatabase needs its own
 * closeDatabase: the first open opens the connection, and the close that brings the count back to
 * zero closes it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static DatabaseHelper mDatabaseHelper;

    private int mOpenCounter = 0;
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call counts; later calls keep the helper given first.
     */
    public static synchronized void initializeInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
