/*
 * Connects to the Google Drive app data folder for one signed-in account and stores, finds,
 * downloads and deletes the app's XML backup files there. One shared instance comes from
 * getInstance. Callers set a MyDriveListener and then call connect, which builds the credential
 * and the Drive client and probes Drive on a background thread before reporting to the listener.
 * Later operations all use mDriveService: getZalohaFile finds a backup by title or creates an
 * empty one, and the update and delete methods build on it. handleException turns Drive errors
 * into listener failure codes.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveAppdataHelper {

    public static final String TAG = "DriveAppdataHelper";

    private static final String SELECTED_ACCOUNT_PREF = "selected_account";
    public static final String BACKUP_FILE_NAME_SBIRKA = "zaloha-sbirka.xml";
    public static final String BACKUP_FILE_NAME_POSTUPKY = "zaloha-postupky.xml";
    public static final String BACKUP_FILE_NAME_SETTINGS = "zaloha-settings.xml";
    public static final String BACKUP_FILE_NAME_BJZ = "zaloha-bjz.xml";

    private static final String BACKUP_FILE_MIME_TYPE = "text/xml";

    /**
     * Failure codes passed to MyDriveListener.onConnectionFailed together with an optional
     * recovery intent.
     */
    public static final int FAIL_NO_CONNECTION = 1;
    public static final int FAIL_SELECT_ACCOUNT = 2;
    public static final int FAIL_AUTHORIZATION = 3;

    // Singleton
    private static DriveAppdataHelper sInstance;
    private Context context;


    /**
     * Callbacks may run on a background thread, because connectDrive and deleteZalohaFiles call
     * into them from their own threads.
     */
    public interface MyDriveListener {
        void onDriveConnected();
        void onConnectionFailed(Intent recoverableIntent, int failType);
    }

    private Drive mDriveService;
    private MyDriveListener mOnExceptionListener;
    private GoogleAccountCredential credential;

    private DriveAppdataHelper() {

    }

    private DriveAppdataHelper(Context context) {
        this.context = context;
    }

    /**
     * Lists backup files once as a connection test. It runs on a new thread because the call
     * blocks on the network, and both success and failure are reported on that thread.
     */
    private void connectDrive() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    mDriveService.files().list()
                            .setQ("title contains '" + BACKUP_FILE_NAME_SBIRKA + "' and 'appdata' in parents")
                            .execute();
                    mOnExceptionListener.onDriveConnected();
                } catch (IOException e) {
                    handleException(e);
                }
            }
        };
        thread.start();
    }

    /**
     * Joins pocetZnamek and typZarizeni with a semicolon: 120 and "ABC" give "120;ABC", and an
     * empty backup gets "0;".
     */
    private String createZalohaDescription(int pocetZnamek, String typZarizeni) {
        return pocetZnamek + ";" + typZarizeni;
    }

    private boolean existsGoogleAccountName(String account) {
        if (account.equals("")) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * The "drive_url" preference can override the root URL; otherwise the library default is used.
     * The credential must already exist, so this runs only after connect has created it.
     */
    private Drive getDriveService() {

        Drive drive = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("drive_url", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(context.getResources().getString(R.string.app_name))
                .build();
        return drive;
    }

    /**
     * The first caller's context is kept. Later calls get the same instance, and the context they
     * pass is ignored.
     */
    public static DriveAppdataHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DriveAppdataHelper(context);
        }
        return sInstance;
    }

    private String getSelectedAccountPref() {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defPrefs.getString(SELECTED_ACCOUNT_PREF, "");
    }

    /**
     * For handling exceptions which may occur while interacting with drive service
     */
    private void handleException(Exception exception) {

        // Without a listener, errors are dropped silently.
        if (mOnExceptionListener == null) {
            return;
        }

        // An auth problem the user can resolve carries an intent for the consent screen and is
        // passed on as FAIL_AUTHORIZATION. Every other error becomes FAIL_NO_CONNECTION with no
        // intent.
        if (exception instanceof UserRecoverableAuthIOException) {
            // Recoverable exception. Start relevant intent for result.
            Intent recoverableIntent = ((UserRecoverableAuthIOException) exception).getIntent();
            mOnExceptionListener.onConnectionFailed(recoverableIntent, FAIL_AUTHORIZATION);
        } else {
            // Non recoverable exception occurred.
            exception.printStackTrace();
            mOnExceptionListener.onConnectionFailed(null, FAIL_NO_CONNECTION);
        }
    }

    /**
     * Puts the file in the hidden app data folder by naming "appdata" as its parent. Returns null
     * after reporting an IOException.
     */
    private File insertZalohaFile(String filename, String data, String description) {
        // Create a new File.
        File body = new File();
        body.setTitle(filename);
        body.setDescription(description);
        body.setParents(
                Arrays.asList(new ParentReference().setId("appdata")));

        // Convert content to an AbstractInputStreamContent instance.
        ByteArrayContent contentStream = ByteArrayContent.fromString(BACKUP_FILE_MIME_TYPE, data);

        try {
            File file = mDriveService.files().insert(body, contentStream).execute();
            return file;
        } catch (IOException e) {
            handleException(e);
            return null;
        }
    }

    private void putStringPref(String key, String selectedAccount) {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defPrefs.edit();
        // Calling remove and then put in the same editor leaves only the new value; apply writes
        // asynchronously.
        editor.remove(key);
        editor.putString(key, selectedAccount);
        editor.apply();
    }

    /**
     * Changes only the first TextView found among the button's direct children. If there is none,
     * the text stays as it was.
     */
    public static void setGooglePlusButtonText(SignInButton signInButton, int signInStringButtonId) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(signInStringButtonId);
                return;
            }
        }
    }

    private void setSelectedAccountPref(String selectedAccount) {
        putStringPref(SELECTED_ACCOUNT_PREF, selectedAccount);
    }

    /**
     * Sets the new description on the passed metadata object itself and uploads it with the new
     * content to the same file ID. Returns null after reporting an IOException.
     */
    private File updateZalohaFile(File gFile, String data, String description) {

        // Convert content to an AbstractInputStreamContent instance.
        ByteArrayContent contentStream = ByteArrayContent.fromString(BACKUP_FILE_MIME_TYPE, data);

        gFile.setDescription(description);

        try {
            File updatedFile = mDriveService.files().update(gFile.getId(), gFile, contentStream).execute();
            return updatedFile;
        } catch (IOException e) {
            handleException(e);
            return null;
        }
    }

    /**
     * The credential is created once with only the app data scope and then reused. An account is
     * assigned only when none is selected yet, so a different account passed later is ignored. The
     * listener must be set first, because both branches report to it.
     */
    public void connect(GoogleSignInAccount account) {
        if (credential == null) {
            List<String> scopes = new ArrayList<String>();
            scopes.add("https://www.googleapis.com/auth/drive.appdata");
            credential = GoogleAccountCredential.usingOAuth2(context, scopes);
        }

        if (credential.getSelectedAccount() == null) {
            credential.setSelectedAccount(account.getAccount());
        }

        mDriveService = getDriveService();
        boolean connected = NetworkConnectivity.isNetworkAvailable(context, false);
        if (connected) {
            connectDrive();
        } else {
            // When offline, failure is reported at once on the calling thread and Drive is not
            // tried.
            mOnExceptionListener.onConnectionFailed(null, FAIL_NO_CONNECTION);
        }
    }

    /**
     * Runs on its own thread and calls back there. The result is true when at least one of the
     * four deletes succeeds: a failed first delete sets it to false, but any later success sets it
     * to true again, and later failures never clear it.
     */
    public void deleteZalohaFiles(final DeleteResultCallback resultCallback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean result = false;

                // getZalohaFile creates an empty file when none is found, so a lookup returns null
                // only when the query or the creation fails.
                File gFileSbirka = getZalohaFile(BACKUP_FILE_NAME_SBIRKA);
                if (gFileSbirka != null) {
                    result = true;
                    try {
                        mDriveService.files().delete(gFileSbirka.getId()).execute();
                    }
                    catch (IOException e) {
                        handleException(e);
                        result = false;
                    }
                }

                File gFilePostupky = getZalohaFile(BACKUP_FILE_NAME_POSTUPKY);
                if (gFilePostupky != null) {
                    try {
                        mDriveService.files().delete(gFilePostupky.getId()).execute();
                        result = true;
                    }
                    catch (IOException e) {
                        handleException(e);
                    }
                }

                for (String name : new String[]{BACKUP_FILE_NAME_BJZ, BACKUP_FILE_NAME_SETTINGS}) {
                    File gFile = getZalohaFile(name);
                    if (gFile != null) {
                        try {
                            mDriveService.files().delete(gFile.getId()).execute();
                            result = true;
                        }
                        catch (IOException e) {
                            handleException(e);
                        }
                    }
                }

                resultCallback.onDeleted(result);
            }
        };
        thread.start();
    }

    /**
     * Clears the selected Google account.
     */
    public void disconnect() {
        // Clears both the stored preference and the credential's account name; the Drive client
        // built earlier stays in mDriveService.
        setSelectedAccountPref("");
        if (credential != null) {
            credential.setSelectedAccountName("");
        }
    }

    /**
     * Fetches the content through the client's authorized request factory, and the caller must
     * close the returned stream. Returns null when the file has no download URL or the request
     * fails, and these failures are not reported to the listener.
     */
    public InputStream downloadFile(File file) {

        if (file.getDownloadUrl() != null) {
            try {
                HttpResponse resp = mDriveService.getRequestFactory()
                        .buildGetRequest(new GenericUrl(file.getDownloadUrl()))
                        .execute();
                InputStream content = resp.getContent();
                return content;
            } catch (IOException e) {
                // An error occurred.
                e.printStackTrace();
                return null;
            }
        } else {
            // The file doesn't have any content stored on Drive.
            return null;
        }
    }

    /**
     * Blocks on network calls, so it must run off the main thread. Returns null until connect has
     * built the client.
     */
    public File getZalohaFile(String name) {

        if (mDriveService == null) {
            return null;
        }

        Drive.Files.List request = null;
        // "title contains" matches by substring and the first match is returned, so any title that
        // contains the name counts.
        final String query = new StringBuilder()
                .append("title contains '")
                .append(name)
                .append("' and 'appdata' in parents")
                .toString();

        try {
            request = mDriveService.files().list().setQ(query);

            FileList files = request.execute();
            if (files.getItems().size() > 0) {
                return files.getItems().get(0);
            }

            // Nebyl nalezen odpovídající soubor zálohy - vytvoříme prázdný soubor.
            File gFile = insertZalohaFile(name, "",
                    createZalohaDescription(0, ""));
            return gFile;

        } catch (IOException e) {
            handleException(e);
            return null;
        }

    }

    public void setListener(MyDriveListener listener) {
        this.mOnExceptionListener = listener;
    }

    /**
     * Requires connect to have created the credential first; the name is also saved to
     * preferences.
     */
    public void setSelectedAccountName(String name) {
        credential.setSelectedAccountName(name);
        setSelectedAccountPref(name);
    }

    /**
     * Finds or creates the named backup and replaces its content, and the description records
     * pocetZnamek with Build.MODEL. Returns null if the lookup, the creation or the upload fails.
     */
    public File updateZalohaFile(String name, String data, int pocetZnamek) {
        File gFile = getZalohaFile(name);

        if(gFile != null) {
            return updateZalohaFile(gFile, data,
                    createZalohaDescription(pocetZnamek, Build.MODEL));
        }
        else {
            return null;
        }
    }

    public interface DeleteResultCallback {
        void onDeleted(boolean result);
    }
}
