// Stand-in for Realm Java (io.realm): Realm's native engine can't run on a JVM. A small working store that keeps
// each RealmObject's fields by its @PrimaryKey, one table a class, in the configured file under the app's files
// directory (JSON, unencrypted). Only the members that LocalStorage and UserSettingsRealm use.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm implements Closeable {
    private static File directory;
    private static File file;
    private static Map<String, Map<String, Map<String, Object>>> tables;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        file = new File(directory, configuration.name);
        tables = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (tables == null) tables = load();
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
            save();
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Map<String, Object> row = new LinkedHashMap<>();
        String key = null;
        for (Field field : fields(object.getClass())) {
            try {
                Object value = field.get(object);
                row.put(field.getName(), value);
                if (field.isAnnotationPresent(PrimaryKey.class)) key = String.valueOf(value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        table(object.getClass()).put(key, row);
        object.valid = true;
        return object;
    }

    public void deleteAll() {
        tables.clear();
    }

    @Override
    public void close() {
    }

    Map<String, Map<String, Object>> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getName(), name -> new LinkedHashMap<>());
    }

    <E extends RealmObject> E toObject(Class<E> clazz, Map<String, Object> row) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) field.set(object, row.get(field.getName()));
            object.valid = true;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Iterable<Field> fields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            fields.put(field.getName(), field);
        }
        return fields.values();
    }

    private static Map<String, Map<String, Map<String, Object>>> load() {
        Map<String, Map<String, Map<String, Object>>> loaded = new LinkedHashMap<>();
        if (!file.exists()) return loaded;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject rows = json.getJSONObject(name);
                Map<String, Map<String, Object>> table = new LinkedHashMap<>();
                for (Iterator<String> keys = rows.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject row = rows.getJSONObject(key);
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        values.put(column, row.isNull(column) ? null : row.get(column));
                    }
                    table.put(key, values);
                }
                loaded.put(name, table);
            }
            return loaded;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Map<String, Map<String, Object>>> table : tables.entrySet()) {
                JSONObject rows = new JSONObject();
                for (Map.Entry<String, Map<String, Object>> row : table.getValue().entrySet()) {
                    rows.put(row.getKey(), new JSONObject(row.getValue()));
                }
                json.put(table.getKey(), rows);
            }
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
