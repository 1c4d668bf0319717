// Plain stand-in for Firebase Auth's AuthResult.
package com.google.firebase.auth;

public class AuthResult {
}
