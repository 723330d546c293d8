package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for afinal's FinalDb (the library is served by no registry): a small ORM on
 * android.database.sqlite, database "afinal.db", one instance per application.
 * - One table per entity class, named after the class with '.' as '_', made on first use.
 * - The key is the field "_id" or "id"; an int/Integer key is AUTOINCREMENT and left out of INSERT,
 *   and save does not write it back into the object.
 * - Columns are the fields of plain types (String, numbers, booleans); static and @Transient
 *   fields are left out. Booleans are stored as 1/0; null values are not written.
 * - Values are bound as parameters; the where clauses that callers pass are used as given.
 * - findAll reads in insertion order.
 */
public class FinalDb {
    /**
     * afinal also stores java.util.Date and java.sql.Date fields, while this set leaves them out,
     * so such fields get no column here and are neither saved nor read.
     */
    private static final Set<Class<?>> TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, short.class, Short.class, float.class, Float.class,
            double.class, Double.class, boolean.class, Boolean.class));
    private static FinalDb instance;

    private final Context context;
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private FinalDb(Context context) {
        this.context = context;
        db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized FinalDb create(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FinalDb(app);
        }
        return instance;
    }

    public void save(Object entity) {
        Class<?> c = checkTable(entity.getClass());
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        Field key = key(c);
        for (Field f : columns(c)) {
            Object v = value(f, entity);
            if (v != null && !(f.equals(key) && isNumber(f))) {
                names.add(f.getName());
                values.add(v);
            }
        }
        if (names.isEmpty()) {
            db.execSQL("INSERT INTO " + table(c) + " DEFAULT VALUES");
            return;
        }
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < names.size(); i++) {
            marks.append(",?");
        }
        db.execSQL("INSERT INTO " + table(c) + " (" + TextUtils.join(",", names) + ") VALUES (" + marks + ")", values.toArray());
    }

    public void update(Object entity) {
        Field key = key(entity.getClass());
        updateWhere(entity, key.getName() + " = ?", value(key, entity));
    }

    public void update(Object entity, String strWhere) {
        updateWhere(entity, strWhere);
    }

    private void updateWhere(Object entity, String where, Object... whereArgs) {
        Class<?> c = checkTable(entity.getClass());
        List<String> sets = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        Field key = key(c);
        for (Field f : columns(c)) {
            Object v = value(f, entity);
            if (v != null && !f.equals(key)) {
                sets.add(f.getName() + " = ?");
                values.add(v);
            }
        }
        if (sets.isEmpty()) {
            return;
        }
        values.addAll(Arrays.asList(whereArgs));
        db.execSQL("UPDATE " + table(c) + " SET " + TextUtils.join(", ", sets) + " WHERE " + where, values.toArray());
    }

    /** Deletes the row with the entity's key. */
    public void delete(Object entity) {
        Class<?> c = checkTable(entity.getClass());
        db.execSQL("DELETE FROM " + table(c) + " WHERE " + key(c).getName() + " = ?",
                new Object[]{value(key(c), entity)});
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        db.execSQL("DELETE FROM " + table(checkTable(clazz)) + " WHERE " + strWhere);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + table(checkTable(clazz)));
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, "SELECT * FROM " + table(checkTable(clazz)) + " WHERE " + strWhere);
    }

    private <T> List<T> query(Class<T> clazz, String sql) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            Constructor<T> make = clazz.getDeclaredConstructor();
            make.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = make.newInstance();
                for (Field f : columns(clazz)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(entity, read(cursor, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return "1".equals(cursor.getString(i));
        if (type == int.class || type == Integer.class) return cursor.getInt(i);
        if (type == long.class || type == Long.class) return cursor.getLong(i);
        if (type == short.class || type == Short.class) return cursor.getShort(i);
        if (type == float.class || type == Float.class) return cursor.getFloat(i);
        if (type == double.class || type == Double.class) return cursor.getDouble(i);
        return cursor.getString(i);
    }

    private synchronized Class<?> checkTable(Class<?> c) {
        if (tables.add(c)) {
            List<String> defs = new ArrayList<String>();
            Field key = key(c);
            for (Field f : columns(c)) {
                defs.add(!f.equals(key) ? f.getName()
                        : f.getName() + (isNumber(f) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY"));
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table(c) + " (" + TextUtils.join(", ", defs) + ")");
        }
        return c;
    }

    private static String table(Class<?> c) {
        return c.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && TYPES.contains(f.getType())
                        && !f.isAnnotationPresent(Transient.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field key(Class<?> c) {
        for (String name : new String[]{"_id", "id"}) {
            for (Field f : columns(c)) {
                if (f.getName().equals(name)) return f;
            }
        }
        throw new IllegalStateException(c.getName() + " has no id field");
    }

    private static boolean isNumber(Field f) {
        return f.getType() == int.class || f.getType() == Integer.class;
    }

    private static Object value(Field f, Object entity) {
        try {
            Object v = f.get(entity);
            return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : v;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
