// Plain stand-in for Google Sign-In's client (GoogleSignInClient).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** Fails with status 4 (sign-in required) when the device has no Google account. */
    public Task<GoogleSignInAccount> silentSignIn() {
        String email = GoogleSignIn.deviceAccount();
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(4, "Sign in required")));
        }
        return Tasks.forResult(GoogleSignIn.signIn(email));
    }

    /** Carries the device's account, if any: sent back as the result it signs in; null cancels. */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        String email = GoogleSignIn.deviceAccount();
        if (email != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT, email);
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
