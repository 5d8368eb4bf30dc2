// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth): the scopes and server client id a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder()
            .requestScopes(new Scope("openid"), new Scope("profile")).build();

    private final Set<String> scopeUris;
    private final String serverClientId;

    private GoogleSignInOptions(Set<String> scopeUris, String serverClientId) {
        this.scopeUris = Collections.unmodifiableSet(new LinkedHashSet<>(scopeUris));
        this.serverClientId = serverClientId;
    }

    ArrayList<String> getScopeUris() {
        return new ArrayList<>(scopeUris);
    }

    String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private final LinkedHashSet<String> scopeUris = new LinkedHashSet<>();
        private String serverClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopeUris.addAll(options.scopeUris);
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopeUris.add("email");
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            scopeUris.add(scope.getScopeUri());
            for (Scope s : scopes) scopeUris.add(s.getScopeUri());
            return this;
        }

        /**
         * Only stores the id for the sign-in intent; the library rejects an empty id or a second,
         * different one, while here any value is taken and the last call wins.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopeUris, serverClientId);
        }
    }
}
