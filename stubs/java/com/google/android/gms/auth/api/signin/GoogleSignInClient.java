// Stand-in for Google Play services' GoogleSignInClient (Google sign-in). There is no account
// chooser: signing in picks the device's one stand-in account and issues a fresh server auth code
// for it, which the server side resolves through GoogleSignIn.accountForServerAuthCode.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Signs in; fails when no server client id was asked for, since no code can be issued */
    public GoogleSignInResult signIn() {
        String clientId = options.getServerClientId();
        // Real sign-in still succeeds here, with a null server auth code.
        if (clientId == null || clientId.trim().length() == 0) {
            return new GoogleSignInResult(null);
        }
        String code = GoogleSignIn.issueCode(GoogleSignIn.DEVICE_ACCOUNT);
        return new GoogleSignInResult(new GoogleSignInAccount(GoogleSignIn.DEVICE_ACCOUNT, code));
    }
}
