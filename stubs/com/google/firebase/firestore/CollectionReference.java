// Plain stand-in for Firestore's CollectionReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }

    /** Every document of the collection, ordered by document id. */
    public Task<QuerySnapshot> get(Source source) {
        // The source is ignored here, while Firestore chooses between server and cache by it.
        Map<String, ?> sorted = new TreeMap<>(FirebaseFirestore.prefs().getAll());
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sorted.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                documents.add(new DocumentSnapshot((String) entry.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
