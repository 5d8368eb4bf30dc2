/*
 * Adds Google sign-in and Play Games achievements, leaderboards and game updates to activities.
 * Opt-in flags and the last games update time are kept in default shared preferences. When an
 * action lacks an account or the games opt-in, it is recorded in doAfterConnect and an interactive
 * sign-in with the games scope starts. onActivityResult passes the result to handleSignInResult,
 * which reports the account through onSignInAction, turns the games flag on and re-runs the
 * recorded action. tryAutoConnect is loaded from the auto-login preference in onCreate.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;

public abstract class BaseGameActivity extends BaseSimpleActivity {

    /**
     * Request code for the achievements and leaderboards screens; onActivityResult handles only
     * RC_SIGN_IN, so their results are ignored.
     */
    private static final int RC_UNUSED = 5006;
    private static final int RC_SIGN_IN = 2245;

    private static final String GOOGLE_AUTO_LOGIN_PREF = "googleAutoLogin";
    private static final String CONNECT_GAMES_PREF = "connectGames";
    private static final String LAST_GAMES_UPDATE_PREF = "lastGamesUpdate";

    protected boolean tryAutoConnect = false;
    /**
     * Holds one of the DO_ constants: set before an interactive sign-in and reset to DO_NONE when
     * an action runs directly.
     */
    private int doAfterConnect = 0;
    private static final int DO_NONE = 0;
    private static final int DO_SHOW_ACHIEVEMENTS = 1;
    private static final int DO_SHOW_LEADERBOARDS = 2;
    private static final int DO_UPDATE_GAMES = 3;

    protected BaseGameActivity(ActivityConfig config) {
        super(config);
    }

    public static boolean connectGames(Context context) {
        return getBooleanPref(context, CONNECT_GAMES_PREF, false);
    }

    public static boolean getAutoLogin(Context context) {
        return getBooleanPref(context, GOOGLE_AUTO_LOGIN_PREF, false);
    }

    public static boolean getBooleanPref(Context context, String pref, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(pref, defaultValue);
    }

    /**
     * The games scope is requested only when connectGames is true, so a plain sign-in does not ask
     * for games access.
     */
    private GoogleSignInOptions getGoogleSignInOptions(boolean connectGames) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail();
        if (connectGames) {
            builder.requestScopes(Games.SCOPE_GAMES_LITE);
        }
        return builder.build();
    }

    /**
     * Returns 0 when nothing is stored, so the first updateGames call always passes the time
     * check.
     */
    private long getLastGamesUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(LAST_GAMES_UPDATE_PREF, 0);
    }

    /**
     * getResult throws ApiException when sign-in fails; onSignInAction then gets null and the
     * recorded action does not run. On success the games flag is set before the action re-runs, so
     * the called method takes its direct branch instead of starting another sign-in.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            onSignInAction(account);
            switch (doAfterConnect) {
                case DO_SHOW_ACHIEVEMENTS:
                    setConnectGames(context, true);
                    showAchievements();
                    break;
                case DO_SHOW_LEADERBOARDS:
                    setConnectGames(context, true);
                    showLeaderboards();
                    break;
                case DO_UPDATE_GAMES:
                    setConnectGames(context, true);
                    updateGames();

                    break;
            }
        } catch (ApiException e) {
            Log.w("BaseGameActivity", "signInResult:failed code=" + e.getStatusCode());
            onSignInAction(null);
        }
    }

    /**
     * apply updates the in-memory values at once and writes them to disk asynchronously.
     */
    public static void putBooleanPref(Context context, String pref, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(pref);
        editor.putBoolean(pref, value);
        editor.apply();
    }

    /**
     * Writes only when the stored value differs; setConnectGames below works the same way.
     */
    public static void setAutoLogin(Context context, boolean value) {
        if (getAutoLogin(context) != value) {
            putBooleanPref(context, GOOGLE_AUTO_LOGIN_PREF, value);
        }
    }

    public static void setConnectGames(Context context, boolean value) {
        if (connectGames(context) != value) {
            putBooleanPref(context, CONNECT_GAMES_PREF, value);
        }
    }

    private void updateLastGamesUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(LAST_GAMES_UPDATE_PREF);
        editor.putLong(LAST_GAMES_UPDATE_PREF, Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only sign-in results are handled; other request codes go no further than super.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tryAutoConnect = BaseGameActivity.getAutoLogin(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected abstract void onSignInAction(GoogleSignInAccount account);

    /**
     * Needs both a last signed-in account and the games flag. Otherwise it records
     * DO_SHOW_ACHIEVEMENTS and starts sign-in, and the screen opens later from handleSignInResult.
     */
    protected void showAchievements() {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleAccount != null && connectGames(context)) {
            doAfterConnect = DO_NONE;
            // The screen opens only in the success listener; if getting the intent fails, nothing
            // is shown.
            Games.getAchievementsClient(context, googleAccount).getAchievementsIntent()
                    .addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED));
        } else {
            doAfterConnect = DO_SHOW_ACHIEVEMENTS;
            startSignInIntent(true);
        }
    }

    /**
     * Same flow as showAchievements, with DO_SHOW_LEADERBOARDS as the recorded action.
     */
    protected void showLeaderboards() {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleAccount != null && connectGames(context)) {
            doAfterConnect = DO_NONE;
            Games.getLeaderboardsClient(context, googleAccount).getAllLeaderboardsIntent()
                    .addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED));
        } else {
            doAfterConnect = DO_SHOW_LEADERBOARDS;
            startSignInIntent(true);
        }
    }

    /**
     * Signs in without UI; only success calls onSignInAction, and a failure leaves everything
     * unchanged.
     */
    protected void signInSilently(boolean connectGames) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, getGoogleSignInOptions(connectGames));
        signInClient.silentSignIn().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                onSignInAction(account);
            }
        });
    }

    protected void signOut() {
        // onSignInAction(null) runs once sign-out completes, whether or not it succeeded.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, getGoogleSignInOptions(true));
        signInClient.signOut().addOnCompleteListener(this, task -> onSignInAction(null));
    }

    protected void startSignInIntent(boolean connectGames) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, getGoogleSignInOptions(connectGames));
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Does nothing unless the games flag is on and more than 1 * 60 * 1000 = 60000 ms have passed
     * since the last successful update. With the last update stored at T, a call at T+30 s is
     * skipped and one at T+61 s proceeds. Without an account, it records DO_UPDATE_GAMES and
     * starts sign-in.
     */
    protected void updateGames() {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (connectGames(context) &&
                Calendar.getInstance().getTimeInMillis() > getLastGamesUpdate() + (1 * 60 * 1000)) {
            if (googleAccount != null) {
                doAfterConnect = DO_NONE;
                // new Handler() binds to the calling thread's looper, so the receiver callback
                // runs on that thread.
                WorkerResultReceiver receiver = new WorkerResultReceiver(new Handler());
                receiver.setReceiver((resultCode, resultData) -> {
                    // Only WorkerGamesUpdate.FINISHED with result true stores a new timestamp, so a failed
                    // update can be retried at once.
                    if (resultCode == WorkerGamesUpdate.FINISHED) {
                        boolean updated = resultData != null && resultData.getBoolean("result");
                        if (updated) {
                            updateLastGamesUpdate();
                        }
                    }
                });

                WorkerGamesUpdate.enqueueGamesUpdate(context, receiver);
            } else {
                doAfterConnect = DO_UPDATE_GAMES;
                startSignInIntent(true);
            }
        }
    }

}
