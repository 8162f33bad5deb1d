/*
 * Each server method is a typed static wrapper around call(). call() puts the account's usrid and
 * password ahead of the caller's name/value pairs, posts them through NetAccessImpl.post and
 * converts the raw JSON result by reflection. convert turns arrays into ArrayLists, JSON null into
 * null, and passes plain values through. A JSON object becomes a HashMap of strings, or a new
 * instance whose fields fill sets by name; toJson goes the other way for request values. A failure
 * after a successful post is reported as NETWORK_ERROR, so callers only deal with codes.
 */
package com.mivovia.net;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import android.text.TextUtils;
import android.util.Base64;

import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.domain.Photo;
import com.mivovia.domain.Profile;
import com.mivovia.dto.InviteRule;
import com.mivovia.dto.SearchCondition;

/** The server's API. Domain objects travel as JSON objects keyed by their Java field names. */
public class NetAccess {

	/** Posts kv (after the account's usrid/password when given) and maps the result: arrays to ArrayLists of type, objects to type. */
	@SuppressWarnings("unchecked")
	static <T> NetResult<T> call(Class<?> type, String method, Account account, Object... kv) {
		// The four leading slots hold the credentials. With a null account their values are null
		// and post drops them, so methods that pass usrid and password in kv send each only once.
		// E.g. login("a","b") yields {"usrid",null,"password",null,"login","a","password","b"} and
		// the body "login=a&password=b".
		Object[] args = new Object[kv.length + 4];
		args[0] = "usrid";
		args[1] = account == null ? null : account.getUsrId();
		args[2] = "password";
		args[3] = account == null ? null : account.getPassword();
		// kv must alternate name and value; with an odd length post reads past the end and reports
		// NETWORK_ERROR.
		System.arraycopy(kv, 0, args, 4, kv.length);
		NetResult<Object> r = NetAccessImpl.post(method, args);
		if (!r.isSuccess())
			return NetResult.error(r.getCode());
		try {
			// For list results type names the element class, e.g. Photo.class gives an ArrayList
			// of Photo. Because T is erased, a shape that differs from the declared one is not
			// caught here but where the caller uses the result.
			return new NetResult<T>((T) convert(r.getResult(), type));
		} catch (Exception e) {
			return NetResult.error(NetAccessImpl.NETWORK_ERROR);
		}
	}

	/**
	 * Nested arrays are converted with the same element type.
	 */
	static Object convert(Object json, Class<?> type) throws Exception {
		if (json instanceof JSONArray) {
			JSONArray a = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				list.add(convert(a.get(i), type));
			return list;
		}
		if (json == JSONObject.NULL)
			return null;
		if (!(json instanceof JSONObject))
			return json;
		JSONObject o = (JSONObject) json;
		// Every value is read with getString, so numbers become text, e.g. 5 becomes "5".
		if (type == HashMap.class) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, o.getString(k));
			}
			return map;
		}
		// The target type needs an accessible no-argument constructor.
		return fill(o, type.newInstance());
	}

	static <T> T fill(JSONObject o, T obj) throws Exception {
		// Walks up to Object so inherited fields are filled too. toJson reads only the concrete
		// class's own fields.
		for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String n = f.getName();
				Class<?> t = f.getType();
				// Fields that are missing or null in the JSON keep their current value;
				// getMemberInfo relies on this to overlay a reply onto an existing contact.
				if (Modifier.isStatic(f.getModifiers()) || o.isNull(n))
					continue;
				Object v;
				// org.json's getters coerce where they can, e.g. "12" read by getInt gives 12.
				// Other field types are converted recursively with the declared field type.
				if (t == int.class || t == Integer.class)
					v = o.getInt(n);
				else if (t == long.class || t == Long.class)
					v = o.getLong(n);
				else if (t == boolean.class || t == Boolean.class)
					v = o.getBoolean(n);
				else if (t == double.class || t == Double.class)
					v = o.getDouble(n);
				else if (t == String.class)
					v = o.getString(n);
				else
					v = convert(o.get(n), t);
				// Needed because domain fields are private.
				f.setAccessible(true);
				f.set(obj, v);
			}
		}
		return obj;
	}

	static JSONObject toJson(Object obj) {
		JSONObject o = new JSONObject();
		try {
			for (Field f : obj.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					// Values are put as they are; JSONObject.put removes the key for null, so e.g.
					// a SearchCondition with a null uid is sent without "uid".
					o.put(f.getName(), f.get(obj));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	public static NetResult<Account> login(String login, String password) {
		return call(Account.class, "login", null, "login", login, "password", password);
	}

	public static NetResult<SearchCondition> getMatchInfo(Account account) {
		return call(SearchCondition.class, "getMatchInfo", account);
	}

	public static NetResult<HashMap<String, String>> getMatchInfo(Integer usrId, String password, String fields, int targetUsrId) {
		// Passes no account because the credentials are supplied here as pairs.
		return call(HashMap.class, "getMatchInfo", null, "usrid", usrId, "password", password, "fields", fields, "target", targetUsrId);
	}

	/** Also fills the given contact from the reply; the list holds that contact. */
	public static NetResult<ArrayList<Contact>> getMemberInfo(Account account, int photoWidth, int photoHeight, Contact contact) {
		// Posts directly so the reply fills the caller's contact instead of a new object; a reply
		// that is not an object fails the cast and gives NETWORK_ERROR.
		NetResult<Object> r = NetAccessImpl.post("getMemberInfo", "usrid", account.getUsrId(), "password", account.getPassword(),
				"target", contact.getUsrId(), "width", photoWidth, "height", photoHeight);
		if (!r.isSuccess())
			return NetResult.error(r.getCode());
		try {
			fill((JSONObject) r.getResult(), contact);
		} catch (Exception e) {
			return NetResult.error(NetAccessImpl.NETWORK_ERROR);
		}
		ArrayList<Contact> list = new ArrayList<Contact>();
		list.add(contact);
		return new NetResult<ArrayList<Contact>>(list);
	}

	public static NetResult<Profile> getUsrInfo(Account account, int photoWidth, int photoHeight, int quality) {
		return call(Profile.class, "getUsrInfo", account, "width", photoWidth, "height", photoHeight, "quality", quality);
	}

	public static NetResult<HashMap<String, String>> getProfileMore(int usrId, String password, String section) {
		return call(HashMap.class, "getProfileMore", null, "target", usrId, "password", password, "section", section);
	}

	public static NetResult<Boolean> editProfileMore(Account account, HashMap<String, String> data) {
		return call(Boolean.class, "editProfileMore", account, "data", new JSONObject(data));
	}

	public static NetResult<ArrayList<Photo>> getAllPhoto(Account account, Integer usrId, int type, int album, int width, int height, int page, int count) {
		return call(Photo.class, "getAllPhoto", account, "target", usrId, "width", width, "height", height, "page", page, "count", count);
	}

	public static NetResult<ArrayList<Contact>> getChatList(Account account, int page, int pageCount) {
		return call(Contact.class, "getChatList", account, "page", page, "count", pageCount);
	}

	/** op 1 add, 2 delete */
	public static NetResult<Boolean> setChatList(Integer usrId, String password, Integer otherUsrId, int op) {
		return call(Boolean.class, "setChatList", null, "usrid", usrId, "password", password, "target", otherUsrId, "op", op);
	}

	public static NetResult<HashSet<Integer>> checkOnlineUser(HashSet<Integer> usrIds) {
		// Ids are sent comma-joined, e.g. {3, 7} as "3,7", in the set's iteration order.
		NetResult<ArrayList<Integer>> r = call(Integer.class, "checkOnlineUser", null, "ids", TextUtils.join(",", usrIds));
		// The explicit type argument is needed for the error branch.
		return r.isSuccess() ? new NetResult<HashSet<Integer>>(new HashSet<Integer>(r.getResult())) : NetResult.<HashSet<Integer>>error(r.getCode());
	}

	public static NetResult<ArrayList<Contact>> search(Account account, int photoWidth, int photoHeight, int page, int count, SearchCondition condition) {
		// post sends the condition as the text of its JSON object.
		return call(Contact.class, "search", account, "width", photoWidth, "height", photoHeight, "page", page, "count", count,
				"condition", toJson(condition));
	}

	/** op 1 add, 2 remove */
	public static NetResult<Boolean> setBlack(Account account, Integer usrId, int op) {
		return call(Boolean.class, "setBlack", account, "target", usrId, "op", op);
	}

	/** op 1 add, 2 remove */
	public static NetResult<Boolean> setCollection(Account account, Integer usrId, int op) {
		return call(Boolean.class, "setCollection", account, "target", usrId, "op", op);
	}

	public static NetResult<Boolean> sendWink(Account account, Integer usrId) {
		return call(Boolean.class, "sendWink", account, "target", usrId);
	}

	public static NetResult<Boolean> visit(Account account, Integer usrId) {
		return call(Boolean.class, "visit", account, "target", usrId);
	}

	public static NetResult<Boolean> reportAbuse(Account account, Integer aboutUsrId, Integer reasonId, String content) {
		return call(Boolean.class, "reportAbuse", account, "target", aboutUsrId, "reason", reasonId, "content", content);
	}

	public static NetResult<Boolean> sendFeedBack(Integer usrId, String content) {
		return call(Boolean.class, "sendFeedBack", null, "usrid", usrId, "content", content);
	}

	public static void submitBug(String html) {
		// The result is ignored.
		call(Boolean.class, "submitBug", null, "content", html);
	}

	public static NetResult<Boolean> recordSentCount(Integer usrId, String password, int count) {
		return call(Boolean.class, "recordSentCount", null, "usrid", usrId, "password", password, "count", count);
	}

	public static NetResult<ArrayList<String>> getInviteCode(Integer usrId, String password, int count) {
		return call(String.class, "getInviteCode", null, "usrid", usrId, "password", password, "count", count);
	}

	/** mobileCode: "<mobile>_<code>" */
	public static NetResult<Boolean> recordInviteCodes(Integer usrId, String password, String mobileCode) {
		return call(Boolean.class, "recordInviteCodes", null, "usrid", usrId, "password", password, "codes", mobileCode);
	}

	public static NetResult<InviteRule> getInviteRewardRules(Integer usrId, String password) {
		return call(InviteRule.class, "getInviteRewardRules", null, "usrid", usrId, "password", password);
	}

	public static NetResult<Boolean> sendCertCode(Account account, String mobile) {
		return call(Boolean.class, "sendCertCode", account, "mobile", mobile);
	}

	public static NetResult<Boolean> verifyCertCode(Account account, String mobile, String code) {
		return call(Boolean.class, "verifyCertCode", account, "mobile", mobile, "code", code);
	}

	public static NetResult<ArrayList<Contact>> getVisitors(Account account) {
		return call(Contact.class, "getVisitors", account);
	}

	public static NetResult<ArrayList<Contact>> getWinks(Account account) {
		return call(Contact.class, "getWinks", account);
	}

	/** Returns the URL of the stored image. */
	public static NetResult<String> uploadAvatar(Account account, String filePath) {
		String file;
		try {
			// The whole file is read into memory and Base64-encoded without line breaks; readAll
			// closes the stream, and a read failure is reported as NETWORK_ERROR.
			file = Base64.encodeToString(NetAccessImpl.readAll(new FileInputStream(filePath)), Base64.NO_WRAP);
		} catch (Exception e) {
			return NetResult.error(NetAccessImpl.NETWORK_ERROR);
		}
		return call(String.class, "uploadAvatar", account, "file", file);
	}

	/** keys "version", "url" */
	public static NetResult<HashMap<String, String>> getLatestVersion() {
		return call(HashMap.class, "getLatestVersion", null);
	}

	public static NetResult<Boolean> sendEmail(Account account, Integer toUsrId, String content) {
		return call(Boolean.class, "sendEmail", account, "target", toUsrId, "content", content);
	}

	/** The mail waiting for the user; the server hands each mail out once. */
	public static NetResult<ArrayList<Message>> getEmails(Account account) {
		return call(Message.class, "getEmails", account);
	}
}
