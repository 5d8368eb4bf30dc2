/*
 * Refreshes leaderboards and achievements as background work for the last signed-in account, then
 * sends FINISHED to the caller's receiver. KEY_RESULT is true only when an account was found and
 * both helpers were called. With no account, nothing is updated and false is sent. An intent
 * without an action sends nothing.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.core.app.JobIntentService;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class WorkerGamesUpdate extends JobIntentService {
    public static final int FINISHED = 1051;
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String KEY_RESULT = "result";

    private static final String ACTION_UPDATE = "update";

    static final int JOB_ID = 1050;

    public static void enqueueGamesUpdate(Context context, WorkerResultReceiver receiver) {
        Intent intent = new Intent(context, WorkerGamesUpdate.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.setAction(ACTION_UPDATE);
        enqueueWork(context, WorkerGamesUpdate.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent data) {
        if (data.getAction() == null)
            return;

        // Stays false for an unknown action, which still gets a FINISHED reply.
        boolean result = false;
        switch (data.getAction()) {
            case ACTION_UPDATE:
                GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getBaseContext());
                if (acct != null) { //jen pro přihlášeného uživatele
                    (new GamesLeaderboardsHelper(getBaseContext(), acct)).updateLeaderboards();
                    (new GamesAchievementsHelper(getBaseContext(), acct)).updateAchievements();
                    result = true;
                }
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, result);
        ((ResultReceiver) data.getParcelableExtra(EXTRA_RECEIVER)).send(FINISHED, bundle);
    }
}
