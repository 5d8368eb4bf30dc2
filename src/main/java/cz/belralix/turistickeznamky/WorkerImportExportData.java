/*
 * Runs collection export and import in the background as a JobIntentService and reports a numeric
 * outcome through a ResultReceiver. The two static enqueue methods pack the receiver, the item
 * type, and either an extended-export flag or a source Uri into an intent. The intent's action
 * picks the branch in onHandleWork. Each branch opens the shared ZnamkyDB instance, calls its
 * export or import method, closes the database, and then sends FINISHED with the result code in
 * KEY_RESULT, plus the returned string in KEY_PATH for export.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.core.app.JobIntentService;

import cz.belralix.turistickeznamky.exceptions.EmptyCollectionException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WorkerImportExportData extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;

    private static final String ACTION_EXPORT = "export";
    private static final String ACTION_IMPORT = "import";

    public static final String EXTRA_RECEIVER = "receiver";
    public static final String EXTRA_TYP_PREDMETU = "typPredmetu";
    public static final String EXTRA_ROZSIRENY_EXPORT = "rozsirenyExport";
    public static final String EXTRA_URI = "uri";

    /**
     * Result code passed to receiver.send for both actions. The bundle carries no action, so a
     * receiver cannot tell an export result from an import result by the bundle alone.
     */
    public static final int FINISHED = 1001;

    public static final String KEY_RESULT = "result";
    public static final String KEY_PATH = "path";

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueExport(Context context, WorkerResultReceiver receiver, long typPredmetu, boolean rozsirenyExport) {
        Intent intent = new Intent(context, WorkerImportExportData.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_TYP_PREDMETU, typPredmetu);
        intent.putExtra(EXTRA_ROZSIRENY_EXPORT, rozsirenyExport);

        intent.setAction(ACTION_EXPORT);
        // Both actions are enqueued under the same JOB_ID, so JobIntentService handles them one at
        // a time in onHandleWork.
        enqueueWork(context, WorkerImportExportData.class, JOB_ID, intent);
    }

    public static void enqueueImport(Context context, WorkerResultReceiver receiver, long typPredmetu, Uri uri) {
        Intent intent = new Intent(context, WorkerImportExportData.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_TYP_PREDMETU, typPredmetu);
        intent.putExtra(EXTRA_URI, uri);

        intent.setAction(ACTION_IMPORT);
        enqueueWork(context, WorkerImportExportData.class, JOB_ID, intent);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        // An intent without an action is dropped without calling the receiver, so nothing is
        // reported back; both enqueue methods always set an action.
        if (intent.getAction() == null) return;

        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        // A missing type extra reads as 0.
        long typPredmetu = intent.getLongExtra(EXTRA_TYP_PREDMETU, 0);
        Bundle b = new Bundle();
        switch (intent.getAction()) {
            case ACTION_EXPORT:
                boolean rozsirenyExport = intent.getBooleanExtra(EXTRA_ROZSIRENY_EXPORT, false);

                ZnamkyDB db = ZnamkyDB.getInstance(getBaseContext());
                String export = null;
                // Export result codes are 1 when a string came back, -1 when exportSbirky returned
                // null, -2 on Resources.NotFoundException, and 0 when the collection is empty.
                // KEY_PATH is null in every case but 1.
                int vysledek = 0;
                try {
                    export = db.exportSbirky(typPredmetu, rozsirenyExport, BaseSimpleActivity.isUnlocked(getBaseContext()));
                    if (export != null) {
                        vysledek = 1;
                    } else {
                        vysledek = -1;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    vysledek = -2;
                } catch (EmptyCollectionException e) {
                    // vysledek zustane 0
                }
                // Both exceptions declared in the try are caught, so the database is closed after
                // success, a null result, a missing resource or an empty collection alike.
                db.closeDatabase();

                b.putInt(KEY_RESULT, vysledek);
                b.putString(KEY_PATH, export);
                if (receiver != null)
                    receiver.send(FINISHED, b);
                break;

            case ACTION_IMPORT:
                Uri uri = intent.getParcelableExtra(EXTRA_URI);
                // Import result is the count returned by importSbirky. It is 0 if no Uri was
                // given, and the database is then never opened. It is -3 when the content resolver
                // cannot open the Uri or returns no stream.
                int poctyImport = 0;
                if (uri != null) {
                    db = ZnamkyDB.getInstance(getBaseContext());
                    try {
                        InputStream fis = getBaseContext().getContentResolver().openInputStream(uri);
                        if (fis != null) {
                            InputStreamReader r = new InputStreamReader(fis);
                            poctyImport = db.importSbirky(r, typPredmetu);
                        } else poctyImport = -3;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        poctyImport = -3;
                    }

                    db.closeDatabase();
                }

                // No KEY_PATH is put for import, so only KEY_RESULT is meaningful here.
                b.putInt(KEY_RESULT, poctyImport);
                if (receiver != null)
                    receiver.send(FINISHED, b);
                break;
        }
    }
}
