// Plain stand-in for Google Sign-In's result reader (GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /** A null intent or one without an account is a cancelled sign-in (status 12501). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT);
        if (email == null) {
            return new GoogleSignInResult(new Status(12501, "Sign in cancelled"), null);
        }
        return new GoogleSignInResult(new Status(0), GoogleSignIn.signIn(email));
    }
}
