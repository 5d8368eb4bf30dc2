// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth): the signed-in account, kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in intent (GoogleSignInClient.getSignInIntent) is answered by the host with a result
 * Intent carrying EXTRA_EMAIL and EXTRA_DISPLAY_NAME; getSignedInAccountFromIntent then stores
 * that account, which stays signed in (across restarts) until GoogleSignInClient.signOut. An
 * answer without an e-mail is a cancelled sign-in.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = AccountManager.KEY_ACCOUNT_NAME;
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS_NAME = "com.google.android.gms.signin";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DISPLAY_NAME = "displayName";

    /** Like the real storage, one per process: the newest application context seen. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        String email = prefs.getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email, prefs.getString(KEY_DISPLAY_NAME, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty() || appContext == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
        prefs(appContext).edit()
                .putString(KEY_EMAIL, account.getEmail())
                .putString(KEY_DISPLAY_NAME, account.getDisplayName())
                .commit();
        return Tasks.forResult(account);
    }

    static void clearAccount(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
