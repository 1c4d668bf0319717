// Plain stand-in for Firestore's Source. All documents live on the device here, so every source
// reads the same data.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
