/*
 * Reads and writes contacts, their profiles and contact groups in the app database through one
 * lazily created instance. A generic query helper turns rows of any stored class into objects, and
 * contact lookups then attach each contact's profile with a further query per row. Saving a
 * contact first saves its profile through ProfileDao. An owner with no groups gets three default
 * groups the first time they are listed.
 */
package com.mivovia.factory;

import android.content.ContentValues;
import android.database.Cursor;

import com.mivovia.dao.impl.DaoImpl;
import com.mivovia.dao.support.Storer;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.ContactGroup;
import com.mivovia.domain.Profile;
import com.mivovia.dto.Presence;
import com.mivovia.system.Config;

import java.util.ArrayList;

/**
 * Table contact holds an owner's contacts (owner = Account.getId()) and, under owner 0, members
 * cached from the server; their profiles are in table profile.
 */
public class ContactDao extends DaoImpl {
	private static ContactDao dao;

	/**
	 * Creates the single instance on first call.
	 */
	public static ContactDao get() {
		if (dao == null) {
			dao = new ContactDao();
		}
		return dao;
	}

	private ContactDao() {
		super(null, Config.DB_NAME, Config.DB_VERSION);
	}

	/**
	 * SQLite selection arguments are strings, so each argument is converted with String.valueOf;
	 * e.g. query(Profile.class, "tn_usrid=?", null, 42) binds {"42"}. The table name comes from
	 * the class's store annotation, so clazz must carry one.
	 */
	private <T> ArrayList<T> query(Class<T> clazz, String where, String orderBy, Object... args) {
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			selectionArgs[i] = String.valueOf(args[i]);
		}
		db = openDatabase();
		Cursor cursor = db.query(Storer.getStoreAnnotationTableName(clazz), null, where, selectionArgs, null, null, orderBy);
		try {
			ArrayList<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				list.add(Storer.dbCursorToDomainObject(cursor, clazz));
			}
			return list;
		} finally {
			cursor.close();
		}
	}

	/**
	 * One extra profile query per contact; the profile stays null when none is stored.
	 */
	private ArrayList<Contact> findContacts(String where, String orderBy, Object... args) {
		ArrayList<Contact> list = query(Contact.class, where, orderBy, args);
		for (Contact contact : list) {
			contact.setProfile(findProfile(contact.getUsrId()));
		}
		return list;
	}

	/** The owner's contacts, by group */
	public ArrayList<Contact> findContacts(Integer ownerId) {
		// Ordered by group id, then by net name.
		return findContacts("tn_ownerid=?", "tn_groupid, tn_netname", ownerId);
	}

	public Contact findContactByUsrId(Integer usrId) {
		// Ordering by owner id descending puts a row under a positive owner id ahead of the cached
		// row under owner 0, whichever the first one is.
		ArrayList<Contact> list = findContacts("tn_usrid=?", "tn_ownerid desc", usrId);
		return list.isEmpty() ? null : list.get(0);
	}

	public Contact findContactByUsrId(Integer ownerId, Integer usrId) {
		ArrayList<Contact> list = findContacts("tn_ownerid=? and tn_usrid=?", null, ownerId, usrId);
		return list.isEmpty() ? null : list.get(0);
	}

	public Profile findProfile(Integer usrId) {
		ArrayList<Profile> list = query(Profile.class, "tn_usrid=?", null, usrId);
		return list.isEmpty() ? null : list.get(0);
	}

	public String findCustomurlByUsrId(Integer usrId) {
		// Uses the owner-free lookup, so the value may come from the cached member row.
		Contact contact = findContactByUsrId(usrId);
		return contact == null ? null : contact.getCustomurl();
	}

	public String findNetNameByUsrId(Integer usrId) {
		Contact contact = findContactByUsrId(usrId);
		return contact == null ? null : contact.getNetname();
	}

	/** Saves the contact and its profile. */
	public boolean save(Contact contact) {
		Profile profile = contact.getProfile();
		if (profile != null) {
			// Forces the profile's user id to the contact's so that findProfile finds it again.
			profile.setUsrId(contact.getUsrId());
			ProfileDao.get().save(profile);
		}
		return super.save(contact);
	}

	/** Adds the member to the session's contacts, keeping the group it had (0 = no group). */
	public boolean saveTaonanContact(Account session, Contact contact) {
		// The contact is re-owned by the session account; a group set earlier for that owner is
		// copied over. With no earlier row, the caller's group id is kept.
		Contact old = findContactByUsrId(session.getId(), contact.getUsrId());
		contact.setOwnerId(session.getId());
		if (old != null) {
			contact.setGroupId(old.getGroupId());
		}
		return save(contact);
	}

	/** Sets the contact's online state; returns the number of contacts whose state changed. */
	public int saveOrUpdateContactPresence(int accountId, int userId, Presence presence) {
		ContentValues cvs = new ContentValues();
		cvs.put("tn_pretype", presence.getType());
		db = openDatabase();
		// The tn_pretype<>? term leaves rows already in this state untouched, so the count
		// returned only covers real changes; 0 means no change or no such contact.
		return db.update("contact", cvs, "tn_ownerid=? and tn_usrid=? and tn_pretype<>?",
				new String[] { String.valueOf(accountId), String.valueOf(userId), String.valueOf(presence.getType()) });
	}

	/** The owner's groups by sort; the first call makes the default ones. */
	public ArrayList<ContactGroup> findGroups(Integer ownerId) {
		// Groups are ordered by sort value, then by id.
		ArrayList<ContactGroup> groups = query(ContactGroup.class, "tn_ownerid=?", "tn_sort, id", ownerId);
		if (groups.isEmpty()) {
			String[] names = { "好友", "家人", "同事" };
			for (int i = 0; i < names.length; i++) {
				ContactGroup group = new ContactGroup();
				group.setOwnerId(ownerId);
				group.setName(names[i]);
				group.setSort(i + 1);
				// Each default group gets sort 1 to 3 in array order and is also added to the
				// returned list, so the caller does not need a second query.
				save(group);
				groups.add(group);
			}
		}
		return groups;
	}

	public int updateGroupSort(ContactGroup group) {
		return update(group);
	}

	public int moveToGroup(Contact contact, ContactGroup group) {
		// Changes the passed contact in place before its row is updated.
		contact.setGroupId(group.getId());
		return update(contact);
	}
}
