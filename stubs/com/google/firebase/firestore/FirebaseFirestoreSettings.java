// Plain stand-in for Firestore's settings (FirebaseFirestoreSettings). The stand-in always keeps
// documents on the device, so the settings change nothing.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static final class Builder {

        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
