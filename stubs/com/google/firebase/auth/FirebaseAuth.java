// Plain stand-in for Firebase Auth (FirebaseAuth). The user is kept in the app's SharedPreferences
// "firebase_auth_stand_in"; the uid is derived from the account's email, so it never changes.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Succeeds only for a code the Google sign-in stand-in issued to the device's account. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String email = GoogleSignIn.redeemServerAuthCode(context, credential.serverAuthCode);
        if (email == null) {
            return Tasks.forException(new FirebaseException("The server auth code is not valid"));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        prefs().edit().putString("uid", uid).commit();
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        prefs().edit().remove("uid").commit();
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
    }
}
