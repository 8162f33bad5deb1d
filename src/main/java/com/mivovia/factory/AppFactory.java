/*
 * Holds process-wide state: the lazily created AppDao and the logged-in Account. The account is
 * cached in memory and also stored in the TN preferences as Base64 text of its Java serialisation.
 * getSession reads that text on every call and deserialises only when it differs from the cached
 * copy, so the object written by saveSession is handed back unchanged. Search conditions are
 * stored in the same encoding, under one key per user id.
 */
package com.mivovia.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.mivovia.domain.Account;
import com.mivovia.dto.SearchCondition;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppFactory {
	private static AppDao appDao;
	private static Account session;
	private static String sessionSrc;

	/** Opens the database (and fills the address table on first start). */
	public static void init() {
		getAppDao();
	}

	/**
	 * Synchronized so that concurrent first callers build only one AppDao and the address table is
	 * seeded once.
	 */
	public static synchronized AppDao getAppDao() {
		if (appDao == null) {
			appDao = new AppDao();
		}
		return appDao;
	}

	public static SharedPreferences getTNSharedPreferences() {
		return ActivityGlobal.getContext().getSharedPreferences(Config.TN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The logged-in account, or a new Account when nobody is logged in. */
	public static synchronized Account getSession() {
		String src = getTNSharedPreferences().getString("account", null);
		// If the stored text equals sessionSrc, the cached object is returned. When no account is
		// stored, src is null and a fresh empty Account is made on every call.
		if (session == null || src == null || !src.equals(sessionSrc)) {
			sessionSrc = src;
			session = src == null ? new Account() : (Account) fromString(src);
		}
		return session;
	}

	public static synchronized void saveSession(Account account) {
		session = account;
		// Keeping the exact text that is written makes the next getSession match and return this
		// same object instead of a deserialised copy.
		sessionSrc = toString(account);
		// commit writes synchronously. Beside the full serialised account, a few fields get their
		// own keys, e.g. "netname", which QueueReadEmailUtil.getReciverName reads; a null profile
		// stores an empty netname.
		getTNSharedPreferences().edit().putInt("userid", account.getUsrId()).putInt("id", account.getId())
				.putString("password", account.getPassword())
				.putString("netname", account.getProfile() == null ? "" : account.getProfile().getNetname())
				.putString("account", sessionSrc).commit();
	}

	public static String getPhotoCompress() {
		return getTNSharedPreferences().getString("photo_compress", null);
	}

	public static void setPhotoCompress(Integer compress) {
		// String.valueOf turns a null Integer into the text "null".
		getTNSharedPreferences().edit().putString("photo_compress", String.valueOf(compress)).commit();
	}

	/** There is no Weibo login in this build. */
	public static boolean getWeiboLoginStatus() {
		return false;
	}

	public static void saveSearchCondition(Account account, SearchCondition condition) {
		getTNSharedPreferences().edit().putString("search_condition_" + account.getUsrId(), toString(condition)).commit();
	}

	private static String toString(Serializable o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			// NO_WRAP keeps the text on one line; fromString must decode with the same flag.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object fromString(String src) {
		try {
			// Any decode or class failure becomes a RuntimeException, so a damaged stored account
			// makes getSession throw.
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(src, Base64.NO_WRAP))).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
