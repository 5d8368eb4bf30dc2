// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base): OAuth tokens for the account signed in through GoogleSignIn.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.charset.StandardCharsets;

/**
 * The token is "standin-" followed by the URL-safe Base64 (no padding) of
 * "<e-mail> <scope>", so a stand-in server can tell the account and scope from it. Only the
 * signed-in account gets one; any other account gets a UserRecoverableAuthException whose intent
 * is the sign-in intent (GoogleSignIn.ACTION_SIGN_IN) naming that account.
 */
public final class GoogleAuthUtil {
    private static final String ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        Account account = new Account(accountName, ACCOUNT_TYPE);
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || !account.name.equals(signedIn.getEmail())) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_EMAIL, account.name));
        }
        String raw = account.name + " " + scope;
        return "standin-" + Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Tokens are derived, not cached, so there is nothing to forget.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
