/*
 * Opens the app database through DaoImpl and, on construction, fills the address table from a raw
 * text resource inside one transaction. Lookups by id or parent id share one query helper that
 * maps rows to Address objects in id order. Account updates go to the session kept by AppFactory,
 * not to a table.
 */
package com.mivovia.factory;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mivovia.R;
import com.mivovia.dao.impl.DaoImpl;
import com.mivovia.dao.support.Storer;
import com.mivovia.domain.Account;
import com.mivovia.domain.Address;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppDao extends DaoImpl {

	/**
	 * Package-private, so instances come from AppFactory.getAppDao; the first such call therefore
	 * does the seeding.
	 */
	AppDao() {
		super(ActivityGlobal.getContext(), Config.DB_NAME, Config.DB_VERSION);
		loadAddresses();
	}

	/** Fills the address table from res/raw/address.txt ("id,parentId,name" lines) when it is empty. */
	private void loadAddresses() {
		// A non-empty table means an earlier start already loaded it, so the file is read at most
		// once per database.
		if (DatabaseUtils.queryNumEntries(db, "address") > 0) {
			return;
		}
		// All inserts are committed together. If reading fails, endTransaction runs without
		// setTransactionSuccessful and rolls back, so the next start finds the table empty and
		// tries again.
		db.beginTransaction();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(ActivityGlobal.getContext().getResources().openRawResource(R.raw.address), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] v = line.trim().split(",");
				// Lines that do not split into exactly three fields are skipped. A non-numeric id
				// throws NumberFormatException, which the IOException catch does not take, but the
				// finally block still ends the transaction without committing.
				if (v.length == 3) {
					Address address = new Address();
					address.setAddressId(Integer.valueOf(v[0]));
					address.setParentId(Integer.parseInt(v[1]));
					address.setName(v[2]);
					save(address);
				}
			}
			in.close();
			db.setTransactionSuccessful();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** The account is kept as the session, not in the database. */
	public void update(Account account) {
		AppFactory.saveSession(account);
	}

	public Address getAddressByAddressId(int addressId) {
		ArrayList<Address> list = findAddresses("id=?", addressId);
		// Null when no row has that id.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The provinces (parentId 0) or the cities of one province. */
	public ArrayList<Address> findAddressesByParentId(int parentId) {
		return findAddresses("parentid=?", parentId);
	}

	private ArrayList<Address> findAddresses(String where, int arg) {
		// Refreshes the inherited db field before querying; the cursor is closed in finally even
		// if mapping a row throws.
		db = openDatabase();
		Cursor cursor = db.query("address", null, where, new String[] { String.valueOf(arg) }, null, null, "id");
		try {
			ArrayList<Address> list = new ArrayList<Address>();
			while (cursor.moveToNext()) {
				list.add(Storer.dbCursorToDomainObject(cursor, Address.class));
			}
			return list;
		} finally {
			cursor.close();
		}
	}
}
