// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth): sign-in intent, silent sign-in and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * An intent with action GoogleSignIn.ACTION_SIGN_IN that the host answers; the requested
     * scope URIs and server client id ride along as extras. See GoogleSignIn for the answer.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, options.getScopeUris())
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
    }

    /**
     * Succeeds with the stored account; fails with SIGN_IN_REQUIRED while nobody is signed in.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clearAccount(context);
        return Tasks.forResult(null);
    }
}
