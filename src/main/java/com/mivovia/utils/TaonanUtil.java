/*
 * Gathers session-related helpers: hashing, age and bit-flag math, two locally stored block lists,
 * the chat check, menu-entry steps, per-user certification values, UI-refresh broadcasts, and
 * small intent and text helpers. Both lists are strings of comma-terminated ids in the
 * SharedPreferences from AppFactory. addToList, removeFromList and inList all keep that format,
 * and allowChat checks both lists before anything else.
 */
package com.mivovia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.mivovia.activity.PhotoActivity;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Profile;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.MessageDao;
import com.mivovia.factory.Permission;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;
import com.mivovia.system.GlobalData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class TaonanUtil {
	private static final String BLACK_LIST = "tainyourblacklist";
	private static final String BLOCKED_LIST = "youintablacklist";

	/** Lower-case hex, as ImageLoader names its files. */
	public static String md5(String src) {
		try {
			StringBuffer buf = new StringBuffer();
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// it.
			for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes())) {
				// OR-ing in 0x100 forces three hex digits and substring(1) drops the leading 1,
				// giving two digits per byte: 0x0a becomes 10a, then 0a.
				buf.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** Age in years for a "yyyy-MM-dd" birthday, 0 when it cannot be read. */
	public static int formatAgeWithBirthday(String birthday) {
		try {
			Calendar born = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Both sides use the 0-based Calendar.MONTH, and month * 100 + day orders dates within
			// a year. Month index 2, day 1 gives 201, which is below 715 for month index 7, day
			// 15, so a birthday not yet reached this year takes one year off.
			if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH))
				age--;
			return age;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The values of the set bits, e.g. 5 gives [1, 4]. */
	public static Vector<Integer> decompositionNumber(int number) {
		Vector<Integer> vals = new Vector<Integer>();
		// Tests bits 0 to 30 only, so the sign bit is never returned; 0 gives an empty list and 12
		// gives [4, 8].
		for (int i = 0; i < 31; i++) {
			if ((number & (1 << i)) != 0)
				vals.add(1 << i);
		}
		return vals;
	}

	public static void addUidToBlackList(int uid) {
		addToList(BLACK_LIST, uid);
	}

	public static void removeUidToBlackList(int uid) {
		removeFromList(BLACK_LIST, uid);
	}

	public static void addUidToBlockedList(int uid) {
		addToList(BLOCKED_LIST, uid);
	}

	public static void removeUidFromBlockedList(int uid) {
		removeFromList(BLOCKED_LIST, uid);
	}

	// The lists are "<id>," entries.
	private static boolean inList(String key, Integer uid) {
		// The leading comma lets the first entry match too: ",12,34," contains ",12," and ",34,",
		// while ",2," matches neither.
		return ("," + AppFactory.getTNSharedPreferences().getString(key, "")).contains("," + uid + ",");
	}

	private static void addToList(String key, int uid) {
		SharedPreferences sp = AppFactory.getTNSharedPreferences();
		// Appends "uid," only when it is absent, so an id is never stored twice; commit writes
		// synchronously.
		if (!inList(key, uid))
			sp.edit().putString(key, sp.getString(key, "") + uid + ",").commit();
	}

	private static void removeFromList(String key, int uid) {
		SharedPreferences sp = AppFactory.getTNSharedPreferences();
		// "12,34," becomes ",12,34,"; removing 12 leaves ",34,", and substring(1) stores "34,". An
		// absent id leaves the list unchanged.
		String list = ("," + sp.getString(key, "")).replace("," + uid + ",", ",");
		sp.edit().putString(key, list.substring(1)).commit();
	}

	/**
	 * Chat needs no block either way and, as chat is paid, a bought permission, a wink the
	 * member accepted (profile chat 1) or a conversation already held.
	 */
	public static boolean allowChat(Account self, Contact contact) {
		// Block checks come first and the MessageDao query comes last, so the conversation is only
		// looked up when no cheaper condition already allows chat.
		if (!self.isLogined() || inList(BLACK_LIST, contact.getUsrId()) || inList(BLOCKED_LIST, contact.getUsrId()))
			return false;
		Profile p = contact.getProfile();
		// With Config.NEED_PAY false, every logged-in user who is on neither list may chat.
		return !Config.NEED_PAY || Permission.checkAllowChat(self, contact) || (p != null && p.getChat() == 1)
				|| MessageDao.get().findConversaionLastMessage(self.getUsrId(), contact.getUsrId()) != null;
	}

	/** Chat or wink: with any other member, not with oneself or the system account. */
	public static boolean allowInteraction(Account self, Contact contact) {
		return !contact.getUsrId().equals(self.getUsrId()) && !Config.JABBER_SYSTEM_ACCOUNT.equals(contact.getUsrId());
	}

	/** The push service logs in to XMPP with the session now entering the menu. */
	public static void beforeInMenu(Activity activity) {
		activity.sendBroadcast(new Intent(TaonanAction.ACTION_LOGIN_XMPP));
	}

	/** Loads the stored unread counts into GlobalData and refreshes the badge. */
	public static void afterInMenu(Activity activity) {
		// Starts from an empty GlobalData, so it ends up holding only the stored counts; the
		// system account's count is left out.
		GlobalData.clearMessage();
		for (Map.Entry<Integer, Integer> e : MessageDao.get().readUnReadMessageCount(AppFactory.getSession().getUsrId()).entrySet()) {
			if (!Config.JABBER_SYSTEM_ACCOUNT.equals(e.getKey()))
				GlobalData.receiveMessage(e.getKey(), null, e.getValue());
		}
		Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
		intent.putExtra("action", 4);
		activity.sendBroadcast(intent);
	}

	public static void showNewUserTips(Activity activity) {
		if (Permission.isFirstUse(AppFactory.getSession().getUsrId()))
			Toast.makeText(activity, "欢迎加入！完善资料能让更多人认识你。", Toast.LENGTH_LONG).show();
	}

	public static String getCertificationMobile(Integer usrId) {
		// Keys are per user, "cert_mobile_" or "cert_status_" plus the id; with nothing stored,
		// the mobile is null and the status is false.
		return AppFactory.getTNSharedPreferences().getString("cert_mobile_" + usrId, null);
	}

	public static void setCertificationMobile(Integer usrId, String mobile) {
		AppFactory.getTNSharedPreferences().edit().putString("cert_mobile_" + usrId, mobile).commit();
	}

	public static boolean getCertificationMobileStatus(Integer usrId) {
		return AppFactory.getTNSharedPreferences().getBoolean("cert_status_" + usrId, false);
	}

	public static void setCertificationMobileStatus(Integer usrId, boolean passed) {
		AppFactory.getTNSharedPreferences().edit().putBoolean("cert_status_" + usrId, passed).commit();
	}

	/** Moves the member to the top of the recent chats (MenuSecondPanel_1, UPDATE_UI action 3). */
	public static void markRecentChatUser(Context context, Integer usrId) {
		Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
		intent.putExtra("action", 3);
		intent.putExtra("contact", new Contact(AppFactory.getSession(), usrId));
		context.sendBroadcast(intent);
	}

	public static ProgressDialog getRrogressDialog(Context context, String message) {
		// The dialog is only configured here; the caller shows and dismisses it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	public static Intent getTakePhotoIntent(Activity activity) {
		return new Intent(activity, PhotoActivity.class);
	}

	public static boolean isUrl(String url) {
		// The whole string must match: http or https, then :// and at least one non-space
		// character.
		return url != null && url.matches("https?://\\S+");
	}

	/** Opens the site's login page in the browser. */
	public static void loginToTaonan(Activity activity) {
		Account sessionCopy = AppFactory.getSession().copy();
		String url = "http://www.portal.example/index.php?"
				+ "handler=login&page_key=YOUR_PAGE_KEY&"
				+ "page=login&action=do_login&route_to=&base64_encode=&domain=portal.example&"
				+ "username=" + sessionCopy.getLogin() + "&password="
				+ sessionCopy.getPassword() + "&check_submit=%E7%99%BB%E5%BD%95%E6%B7%98%E7%94%B7";
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
