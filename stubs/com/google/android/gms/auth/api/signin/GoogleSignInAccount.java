// Plain stand-in for Google Sign-In's account (GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Set on every sign-in here; the library gives null unless requestServerAuthCode was asked
     * for.
     */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
