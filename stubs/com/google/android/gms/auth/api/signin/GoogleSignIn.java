// Plain stand-in for Google Sign-In (GoogleSignIn).
// The device's Google account, the signed-in state and whether its scopes are granted live in the
// app's SharedPreferences "google_sign_in_stand_in"; a device has no account until setAccountForTest
// adds one.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "stand_in_account";
    private static final String DEVICE = "device_account";
    private static final String SIGNED_IN = "signed_in_account";
    private static final String GRANTED = "scopes_granted";

    private static Context appContext;
    private static final Map<String, String> issuedCodes = new HashMap<>();

    /** Test hook: puts a Google account with this email on the device; null removes it. */
    public static void setAccountForTest(Context context, String email) {
        appContext = context.getApplicationContext();
        prefs().edit().putString(DEVICE, email).commit();
    }

    /** Test hook: the signed-in account no longer holds the scopes that its sign-in granted. */
    public static void revokeScopesForTest(Context context) {
        appContext = context.getApplicationContext();
        prefs().edit().remove(GRANTED).commit();
    }

    /** For the Firebase stand-in: the email a one-use code was issued to, if still on the device. */
    public static String redeemServerAuthCode(Context context, String code) {
        appContext = context.getApplicationContext();
        String email = issuedCodes.remove(code);
        return email != null && email.equals(deviceAccount()) ? email : null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String email = prefs().getString(SIGNED_IN, null);
        return email != null && email.equals(deviceAccount()) ? new GoogleSignInAccount(email, null) : null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && prefs().getBoolean(GRANTED, false);
    }

    static String deviceAccount() {
        return prefs().getString(DEVICE, null);
    }

    /** Marks the account signed in with the scopes granted and gives it a fresh server auth code. */
    static GoogleSignInAccount signIn(String email) {
        prefs().edit().putString(SIGNED_IN, email).putBoolean(GRANTED, true).commit();
        String code = "4/" + UUID.randomUUID();
        issuedCodes.put(code, email);
        return new GoogleSignInAccount(email, code);
    }

    static void signOut() {
        prefs().edit().remove(SIGNED_IN).commit();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
