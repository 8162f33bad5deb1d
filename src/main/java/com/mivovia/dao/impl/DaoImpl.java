/*
 * SQLite helper that creates one table for each listed domain class when the database is first
 * created, then saves, updates or deletes single rows by their key. Table names, columns, key
 * clauses and row values all come from Storer, which reads the @Table and @Column annotations. A
 * class therefore needs those annotations to be stored. Each write reopens the writable database
 * before it runs.
 */
package com.mivovia.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.support.Storer;
import com.mivovia.domain.Address;
import com.mivovia.domain.Contact;
import com.mivovia.domain.ContactGroup;
import com.mivovia.domain.Message;
import com.mivovia.domain.Profile;
import com.mivovia.ui.ActivityGlobal;

public class DaoImpl extends SQLiteOpenHelper {
	/**
	 * onCreate builds tables only for these classes. It runs only when the database file is first
	 * created, so a class added here gets no table in an existing database.
	 */
	private static final Class<?>[] TABLES = { Message.class, Profile.class, Contact.class, ContactGroup.class, Address.class };

	protected SQLiteDatabase db;

	public DaoImpl(Context context, String dbName, int dbVersion) {
		// A null context falls back to the one ActivityGlobal supplies.
		super(context == null ? ActivityGlobal.getContext() : context, dbName, null, dbVersion);
		db = openDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : TABLES) {
			db.execSQL(Storer.getCreateTableSql(c));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	/** Inserts the row, replacing one with the same key. */
	public boolean save(DomainObject domain) {
		db = openDatabase();
		long rowId = db.insertWithOnConflict(Storer.getStoreAnnotationTableName(domain.getClass()), null, Storer.toContentValues(domain), SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 on failure, and the key is then left untouched. With
		// CONFLICT_REPLACE, a row with the same key is replaced rather than causing a failure.
		if (rowId == -1) {
			return false;
		}
		Storer.setGeneratedKey(domain, rowId);
		return true;
	}

	public int update(DomainObject domain) {
		db = openDatabase();
		Class<?> c = domain.getClass();
		return db.update(Storer.getStoreAnnotationTableName(c), Storer.toContentValues(domain), Storer.getKeyWhere(c), Storer.getKeyArgs(domain));
	}

	public int delete(DomainObject domain) {
		db = openDatabase();
		Class<?> c = domain.getClass();
		return db.delete(Storer.getStoreAnnotationTableName(c), Storer.getKeyWhere(c), Storer.getKeyArgs(domain));
	}
}
