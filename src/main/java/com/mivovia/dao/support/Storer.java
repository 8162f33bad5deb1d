/*
 * Reflection helpers that turn annotated classes into SQL and row values: the table name comes
 * from @Table, and the columns and key come from @Column fields. The create statement, row values,
 * key where clause and key arguments all walk the same field list. Key placeholders and key
 * arguments therefore line up in the same order.
 */
package com.mivovia.dao.support;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Maps the @Column fields of a @Table class to the columns of its table.
 */
public class Storer {

	public static String getStoreAnnotationTableName(Class<?> clazz) {
		// The class must carry @Table; without it getAnnotation gives null and this throws.
		return clazz.getAnnotation(Table.class).value();
	}

	static ArrayList<Field> getColumnFields(Class<?> clazz) {
		ArrayList<Field> fields = new ArrayList<Field>();
		// Only fields declared on the class itself are seen, not inherited ones. setAccessible
		// lets private fields be read and written.
		for (Field f : clazz.getDeclaredFields()) {
			if (f.isAnnotationPresent(Column.class)) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String column(Field f) {
		return f.getAnnotation(Column.class).value();
	}

	public static String getCreateTableSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("create table if not exists ").append(getStoreAnnotationTableName(clazz)).append(" (");
		StringBuilder keys = new StringBuilder();
		for (Field f : getColumnFields(clazz)) {
			Class<?> t = f.getType();
			// String becomes TEXT, double or Double becomes REAL, and anything else becomes
			// INTEGER. For example, Address gives "create table if not exists address (id INTEGER,
			// parentid INTEGER, name TEXT, primary key(id))", with fields in declaration order.
			sql.append(column(f)).append(t == String.class ? " TEXT, " : t == double.class || t == Double.class ? " REAL, " : " INTEGER, ");
			if (f.getAnnotation(Column.class).key()) {
				keys.append(keys.length() > 0 ? "," : "").append(column(f));
			}
		}
		return sql.append("primary key(").append(keys).append("))").toString();
	}

	public static <T> T dbCursorToDomainObject(Cursor cursor, Class<T> clazz) {
		try {
			// The class needs an accessible no-argument constructor, and any reflection or cursor
			// exception is rethrown unchecked.
			T obj = clazz.newInstance();
			for (Field f : getColumnFields(clazz)) {
				int i = cursor.getColumnIndex(column(f));
				Class<?> t = f.getType();
				// A column that is absent from the cursor or holds SQL NULL leaves the field at
				// its default. Any type other than String, int, long or boolean, such as Double,
				// is read with getDouble.
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				if (t == String.class) {
					f.set(obj, cursor.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(obj, cursor.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(obj, cursor.getLong(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(obj, cursor.getInt(i) != 0);
				} else {
					f.set(obj, cursor.getDouble(i));
				}
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ContentValues toContentValues(Object obj) {
		ContentValues cvs = new ContentValues();
		for (Field f : getColumnFields(obj.getClass())) {
			Object v = get(f, obj);
			if (v instanceof Boolean) {
				// Booleans are turned into 1 or 0 first, so true is stored as "1". Every value is
				// then put as its toString text, or as null.
				v = ((Boolean) v) ? 1 : 0;
			}
			cvs.put(column(f), v == null ? null : v.toString());
		}
		return cvs;
	}

	/** "a=? and b=?" over the key columns */
	public static String getKeyWhere(Class<?> clazz) {
		StringBuilder where = new StringBuilder();
		for (Field f : getColumnFields(clazz)) {
			// Contact yields "tn_ownerid=? and tn_usrid=?". A class with no key field gives an
			// empty string.
			if (f.getAnnotation(Column.class).key()) {
				where.append(where.length() > 0 ? " and " : "").append(column(f)).append("=?");
			}
		}
		return where.toString();
	}

	public static String[] getKeyArgs(Object obj) {
		ArrayList<String> args = new ArrayList<String>();
		for (Field f : getColumnFields(obj.getClass())) {
			if (f.getAnnotation(Column.class).key()) {
				// String.valueOf turns a null key into the text "null".
				args.add(String.valueOf(get(f, obj)));
			}
		}
		return args.toArray(new String[args.size()]);
	}

	/** Gives a null Integer key the row id SQLite assigned. */
	public static void setGeneratedKey(Object obj, long rowId) {
		for (Field f : getColumnFields(obj.getClass())) {
			// Only a null key of type Integer is filled; int keys and keys already set are left
			// alone, and the long row id is narrowed to int.
			if (f.getAnnotation(Column.class).key() && f.getType() == Integer.class && get(f, obj) == null) {
				try {
					f.set(obj, (int) rowId);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private static Object get(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
