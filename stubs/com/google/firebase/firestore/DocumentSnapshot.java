// Plain stand-in for Firestore's DocumentSnapshot. toObject makes the bean with its no-argument
// constructor and fills it through setters (setX) or public fields.
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

public class DocumentSnapshot {

    private final String json;

    DocumentSnapshot(String json) {
        this.json = json;
    }

    /** Null when the document does not exist. */
    public <T> T toObject(Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            JSONObject data = new JSONObject(json);
            Iterator<String> names = data.keys();
            while (names.hasNext()) {
                String name = names.next();
                set(bean, name, data.get(name));
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException("Could not map document to " + type.getName(), e);
        }
    }

    private static void set(Object bean, String name, Object value) throws Exception {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(bean, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        try {
            Field field = bean.getClass().getField(name);
            field.set(bean, convert(value, field.getType()));
        } catch (NoSuchFieldException ignored) {
            // Like Firestore, a stored field with no matching property is skipped.
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            // Any number is cut down with intValue here, wrapping on overflow, while Firestore's
            // mapping rejects a fraction or an out-of-range value for an int.
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return value;
    }
}
