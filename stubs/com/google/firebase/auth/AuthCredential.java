// Plain stand-in for Firebase Auth's AuthCredential: holds a Play Games server auth code.
package com.google.firebase.auth;

public class AuthCredential {

    final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
