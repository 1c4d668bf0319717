// Plain stand-in for Firestore's DocumentReference. set(Object) stores a bean as JSON: one field
// per public getter (getX / isX) and per public field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class DocumentReference {

    private final String key;

    DocumentReference(String key) {
        this.key = key;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(FirebaseFirestore.prefs().getString(key, null)));
    }

    public Task<Void> set(Object data) {
        try {
            FirebaseFirestore.prefs().edit().putString(key, toJson(data).toString()).commit();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static JSONObject toJson(Object bean) throws Exception {
        JSONObject json = new JSONObject();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            int start = name.startsWith("get") ? 3
                    : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
            if (start > 0 && name.length() > start && method.getParameterTypes().length == 0
                    && method.getReturnType() != void.class
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getDeclaringClass() != Object.class) {
                put(json, Character.toLowerCase(name.charAt(start)) + name.substring(start + 1),
                        method.invoke(bean));
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                put(json, field.getName(), field.get(bean));
            }
        }
        return json;
    }

    /** Null values are left out, so reading the document back keeps the bean's defaults. */
    private static void put(JSONObject json, String name, Object value) throws Exception {
        if (value == null) {
            return;
        }
        if (!(value instanceof Number || value instanceof Boolean || value instanceof String)) {
            // Firestore also stores lists, maps and nested objects; this stub throws for them
            // instead.
            throw new IllegalArgumentException("Stand-in stores only numbers, booleans and strings: " + name);
        }
        json.put(name, value);
    }
}
