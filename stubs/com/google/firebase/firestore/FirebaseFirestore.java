// Plain stand-in for Cloud Firestore (FirebaseFirestore). Documents
// are kept on the device in the app's SharedPreferences "firestore_stand_in", key
// "collection/document", value the document as JSON.
package com.google.firebase.firestore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firestore_stand_in", Context.MODE_PRIVATE);
    }
}
