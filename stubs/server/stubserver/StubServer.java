package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

import com.mivovia.system.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's HTTP API server: the methods NetAccess calls, on in-memory state seeded from
 * seed.json, on the port of Config.SERVER_URL; it pushes to users over XMPP as the system account. Files: GET /files/name.
 */
public class StubServer {

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super("code " + code);
			this.code = code;
		}
	}

	static HttpServer server;
	static XMPPConnection xmpp;
	public static JSONObject seed;
	public static final Map<Integer, JSONObject> users = new HashMap<>();
	/** "<kind>:<usrId>" -> ids, kinds: chat, black, collection, wink (who winked at), visit (who visited), online */
	public static final Map<String, List<Integer>> lists = new HashMap<>();
	public static final Map<Integer, JSONArray> mail = new HashMap<>();
	public static final Map<Integer, String> certCodes = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	public static final List<String> records = new ArrayList<>();
	static final Random random = new Random();
	/** profile-section keys held as Profile fields: key, field */
	static final String[][] PROFILE_KEYS = { { "birthday", "birthday" }, { "height", "height" }, { "weight", "weight" },
			{ "occupation", "occupation" }, { "r_city_id", "cityId" }, { "r_state_id", "stateId" }, { "phone_number", "mobile" } };
	static String filesUrl;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		users.clear();
		lists.clear();
		mail.clear();
		certCodes.clear();
		files.clear();
		records.clear();
		// -Dstub.port lets test runs that share this machine use their own port.
		if (System.getProperty("stub.port") != null)
			Config.SERVER_URL = "http://localhost:" + System.getProperty("stub.port") + "/";
		URI uri = URI.create(Config.SERVER_URL);
		filesUrl = Config.SERVER_URL + "files/";
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.getJSONObject(i);
			int id = u.getInt("usrId");
			JSONArray photos = u.getJSONArray("photos");
			for (int j = 0; j < photos.length(); j++)
				files.put(photos.getString(j), png(Color.decode(u.getString("color")), j));
			String head = filesUrl + photos.getString(0);
			u.put("authCert", false).put("more", u.optJSONObject("more") == null ? new JSONObject() : u.getJSONObject("more"));
			u.getJSONObject("profile").put("usrId", id).put("headurl", head).put("customurl", head).put("mainurl", head);
			JSONArray chats = u.getJSONArray("chats");
			for (int j = 0; j < chats.length(); j++)
				list("chat", id).add(chats.getInt(j));
			users.put(id, u);
		}
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("[stubserver] listening on " + Config.SERVER_URL);
	}

	public static void stop() {
		HttpServer s;
		synchronized (StubServer.class) {
			s = server;
			server = null;
			if (xmpp != null)
				xmpp.disconnect();
			xmpp = null;
		}
		// Outside the lock: stopping waits for requests that may be waiting for it.
		if (s != null)
			s.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	static void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("files/")) {
			String name = path.substring(6);
			out = files.get(name);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			type = URLConnection.guessContentTypeFromName(name);
		} else {
			String r;
			try {
				Map<String, String> p = new HashMap<>();
				for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
				Object result;
				synchronized (StubServer.class) {
					result = call(path, p);
				}
				r = new JSONObject().put("code", 0).put("result", result).toString();
			} catch (Fail e) {
				r = "{\"code\":" + e.code + "}";
			} catch (Exception e) {
				e.printStackTrace();
				r = "{\"code\":500}";
			}
			out = r.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static Object call(String method, Map<String, String> p) throws Exception {
		System.out.println("[stubserver] " + method + " usrid=" + p.get("usrid"));
		switch (method) {
		case "login": {
			JSONObject u = null;
			for (JSONObject x : users.values())
				if (x.getString("login").equals(p.get("login")))
					u = x;
			if (u == null)
				throw new Fail(20022);
			if (!u.getString("password").equals(p.get("password")))
				throw new Fail(20015);
			int id = u.getInt("usrId");
			if (!list("online", 0).contains(id))
				list("online", 0).add(id);
			return account(u);
		}
		case "accountUpdate": {
			JSONObject u = auth(p);
			if (p.get("login") != null)
				u.put("login", p.get("login"));
			if (p.get("displayName") != null)
				u.put("displayName", p.get("displayName"));
			if (p.get("newPassword") != null && p.get("newPassword").length() > 0) {
				XMPPConnection c = null;
				try {
					c = xmppLogin(u.getInt("usrId"), u.getString("password"));
					c.getAccountManager().changePassword(md5(p.get("newPassword")));
				} catch (Exception e) {
					System.out.println("[stubserver] XMPP password of " + u.getInt("usrId") + " not changed: " + e);
				}
				if (c != null)
					c.disconnect();
				u.put("password", p.get("newPassword"));
			}
			return true;
		}
		case "getUsrInfo":
			return auth(p).getJSONObject("profile");
		case "getMemberInfo":
			return contact(user(p.get("target")), p.get("usrid") == null ? null : auth(p));
		case "getProfileMore": {
			JSONObject u = user(p.get("target")), more = u.getJSONObject("more"), r = new JSONObject();
			for (String[] k : PROFILE_KEYS)
				r.put(k[0], u.getJSONObject("profile").opt(k[1]));
			for (Iterator<String> it = more.keys(); it.hasNext();) {
				String k = it.next();
				if (!k.startsWith("match_"))
					r.put(k, more.get(k));
			}
			return r;
		}
		case "editProfileMore": {
			JSONObject u = auth(p), data = new JSONObject(p.get("data")), profile = u.getJSONObject("profile");
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				String k = it.next(), pk = k;
				u.getJSONObject("more").put(k, data.getString(k));
				for (String[] m : PROFILE_KEYS)
					if (m[0].equals(k))
						pk = m[1];
				if (profile.has(pk) || !pk.equals(k))
					profile.put(pk, data.getString(k));
			}
			return true;
		}
		case "getMatchInfo": {
			auth(p);
			JSONObject more = user(p.getOrDefault("target", p.get("usrid"))).getJSONObject("more");
			if (p.get("fields") == null)
				return new JSONObject().put("minAge", more.optInt("match_age_min"))
						.put("maxAge", more.optInt("match_age_max")).put("stateId", more.optInt("match_r_state_id"))
						.put("cityId", more.optInt("match_r_city_id"));
			JSONObject r = new JSONObject();
			for (String k : p.get("fields").split(","))
				if (more.has(k))
					r.put(k, more.get(k));
			return r;
		}
		case "getAllPhoto": {
			auth(p);
			JSONArray photos = user(p.get("target")).getJSONArray("photos"), r = new JSONArray();
			List<Object> names = new ArrayList<>();
			for (int i = 0; i < photos.length(); i++)
				names.add(photos.get(i));
			for (Object name : page(names, p))
				r.put(new JSONObject().put("original", filesUrl + name));
			return r;
		}
		case "search": {
			JSONObject viewer = p.get("usrid") == null ? null : auth(p), c = new JSONObject(p.get("condition"));
			List<Object> found = new ArrayList<>();
			int year = Calendar.getInstance().get(Calendar.YEAR);
			for (JSONObject u : users.values()) {
				JSONObject pr = u.getJSONObject("profile");
				int id = u.getInt("usrId"), age = year - Integer.parseInt(pr.getString("birthday").substring(0, 4));
				if (c.has("uid") ? c.getInt("uid") == id
						: id != Config.JABBER_SYSTEM_ACCOUNT && (viewer == null || viewer != u)
								&& (c.optInt("gender") == 0 || c.optInt("gender") == pr.optInt("gender"))
								&& (c.optInt("minAge") == 0 || age >= c.optInt("minAge"))
								&& (c.optInt("maxAge") == 0 || age <= c.optInt("maxAge"))
								&& (c.optInt("stateId") == 0 || c.optInt("stateId") == pr.optInt("stateId"))
								&& (c.optInt("cityId") == 0 || c.optInt("cityId") == pr.optInt("cityId")))
					found.add(id);
			}
			return contacts(page(found, p), viewer);
		}
		case "getChatList": {
			JSONObject u = auth(p);
			return contacts(page(new ArrayList<Object>(list("chat", u.getInt("usrId"))), p), u);
		}
		case "setChatList": {
			List<Integer> chats = list("chat", auth(p).getInt("usrId"));
			Integer other = user(p.get("target")).getInt("usrId");
			chats.remove(other);
			if ("1".equals(p.get("op")))
				chats.add(0, other);
			return true;
		}
		case "checkOnlineUser": {
			JSONArray r = new JSONArray();
			for (String id : p.get("ids").split(","))
				if (id.length() > 0 && list("online", 0).contains(Integer.valueOf(id)))
					r.put(Integer.valueOf(id));
			return r;
		}
		case "setBlack":
		case "setCollection": {
			int me = auth(p).getInt("usrId");
			Integer other = user(p.get("target")).getInt("usrId");
			boolean add = "1".equals(p.get("op")), black = method.equals("setBlack");
			List<Integer> l = list(black ? "black" : "collection", me);
			l.remove(other);
			if (add)
				l.add(other);
			// black: content ends _<target>_<actor>--->; collection: the link's prof_id=<actor>& is whom to add to contacts
			push(other, black ? "<!---msg_type=" + (add ? "add_black" : "delete_black") + "--->_" + other + "_" + me + "--->"
					: "<!---msg_type=" + (add ? "add_cart" : "kick_cart") + "--->" + link(me) + (add ? "收藏了你" : "取消了对你的收藏"));
			return true;
		}
		case "sendWink": {
			int me = auth(p).getInt("usrId");
			Integer other = user(p.get("target")).getInt("usrId");
			List<Integer> l = list("wink", other);
			l.remove((Integer) me);
			l.add(0, me);
			if (list("wink", me).contains(other))
				push(other, "<!---msg_type=accept_wink--->" + link(me) + "回应了你的眨眼");
			else
				push(other, "<!---msg_type=send_wink--->" + name(me) + "向你眨了眨眼");
			return true;
		}
		case "visit": {
			int me = auth(p).getInt("usrId");
			Integer other = user(p.get("target")).getInt("usrId");
			List<Integer> l = list("visit", other);
			l.remove((Integer) me);
			l.add(0, me);
			push(other, "<!---msg_type=view_profile--->" + name(me) + "看了你的资料");
			return true;
		}
		case "getVisitors":
		case "getWinks": {
			JSONObject u = auth(p);
			return contacts(new ArrayList<Object>(list(method.equals("getWinks") ? "wink" : "visit", u.getInt("usrId"))), u);
		}
		case "reportAbuse":
			auth(p);
		case "sendFeedBack":
		case "submitBug":
			p.remove("password");
			records.add(method + " " + p);
			System.out.println("[stubserver] recorded " + method + " " + p);
			return true;
		case "getInviteCode": {
			JSONObject u = auth(p);
			JSONArray codes = new JSONArray();
			for (int i = 0; i < Integer.parseInt(p.get("count")); i++) {
				String code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
				codes.put(code);
				u.append("inviteCodes", code);
			}
			return codes;
		}
		case "recordInviteCodes":
			auth(p).append("invites", p.get("codes"));
			return true;
		case "recordSentCount": {
			JSONObject u = auth(p);
			u.put("sentCount", u.optInt("sentCount") + Integer.parseInt(p.get("count")));
			return true;
		}
		case "getInviteRewardRules": {
			JSONObject u = auth(p);
			return new JSONObject(seed.getJSONObject("inviteRule").toString()).put("sentCount", u.optInt("sentCount"))
					.put("clickCount", u.optInt("clickCount"));
		}
		case "sendCertCode": {
			JSONObject u = auth(p);
			String code = String.valueOf(100000 + random.nextInt(900000));
			certCodes.put(u.getInt("usrId"), p.get("mobile") + ":" + code);
			System.out.println("[stubserver] SMS to " + p.get("mobile") + ": 验证码 " + code);
			return true;
		}
		case "verifyCertCode": {
			JSONObject u = auth(p);
			if (!(p.get("mobile") + ":" + p.get("code")).equals(certCodes.get(u.getInt("usrId"))))
				return false;
			certCodes.remove(u.getInt("usrId"));
			u.put("authCert", true).getJSONObject("profile").put("mobile", p.get("mobile"));
			return true;
		}
		case "uploadAvatar": {
			JSONObject u = auth(p);
			byte[] b = Base64.getDecoder().decode(p.get("file"));
			String name = u.getInt("usrId") + "_" + System.currentTimeMillis() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
			files.put(name, b);
			u.getJSONArray("photos").put(name);
			String url = filesUrl + name;
			u.getJSONObject("profile").put("headurl", url).put("customurl", url).put("mainurl", url);
			return url;
		}
		case "getLatestVersion":
			return seed.getJSONObject("version");
		case "sendEmail": {
			JSONObject u = auth(p), to = user(p.get("target"));
			int toId = to.getInt("usrId");
			JSONObject m = new JSONObject().put("senderId", u.getInt("usrId")).put("receiverId", toId)
					.put("senderName", name(u.getInt("usrId"))).put("receiverName", name(toId))
					.put("content", p.get("content")).put("sysTime", System.currentTimeMillis()).put("state", 2);
			mail.computeIfAbsent(toId, k -> new JSONArray()).put(m);
			push(toId, "<!---msg_type=send_email--->");
			return true;
		}
		case "getEmails": {
			JSONArray m = mail.remove(auth(p).getInt("usrId"));
			return m == null ? new JSONArray() : m;
		}
		default:
			throw new Fail(404);
		}
	}

	static List<Integer> list(String kind, int usrId) {
		return lists.computeIfAbsent(kind + ":" + usrId, k -> new ArrayList<>());
	}

	static JSONObject user(String usrId) throws Exception {
		JSONObject u = usrId == null ? null : users.get(Integer.valueOf(usrId));
		if (u == null)
			throw new Fail(20022);
		return u;
	}

	static JSONObject auth(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("usrid"));
		if (!u.getString("password").equals(p.get("password")))
			throw new Fail(20015);
		return u;
	}

	static String name(int usrId) throws Exception {
		return users.get(usrId).getJSONObject("profile").getString("netname");
	}

	/** The member's name as a link whose target carries the prof_id=<id>& the app looks for; the shown text is the name. */
	static String link(int usrId) throws Exception {
		return "<a href=\"profile?prof_id=" + usrId + "&\">" + name(usrId) + "</a>";
	}

	static JSONObject account(JSONObject u) throws Exception {
		JSONObject a = new JSONObject(u, new String[] { "usrId", "login", "password", "authCert", "profile" });
		return a.put("id", u.getInt("usrId")).put("displayName", u.optString("displayName", name(u.getInt("usrId"))));
	}

	static JSONObject contact(JSONObject u, JSONObject viewer) throws Exception {
		JSONObject pr = u.getJSONObject("profile");
		int id = u.getInt("usrId");
		double d = 0;
		if (viewer != null) {
			double dy = (u.getDouble("lat") - viewer.getDouble("lat")) * 110540;
			double dx = (u.getDouble("lon") - viewer.getDouble("lon")) * 111320 * Math.cos(Math.toRadians(u.getDouble("lat")));
			d = Math.round(Math.hypot(dx, dy));
		}
		return new JSONObject().put("usrId", id).put("netname", pr.get("netname")).put("customurl", pr.get("customurl"))
				.put("gender", pr.optInt("gender")).put("preType", list("online", 0).contains(id) ? 1 : 2)
				.put("distance", d).put("km", String.format("%.1fkm", d / 1000))
				.put("favorite", viewer != null && list("collection", viewer.getInt("usrId")).contains(id)).put("profile", pr);
	}

	static JSONArray contacts(List<Object> ids, JSONObject viewer) throws Exception {
		JSONArray r = new JSONArray();
		for (Object id : ids)
			r.put(contact(users.get((Integer) id), viewer));
		return r;
	}

	/** page from 1, count per page */
	static List<Object> page(List<Object> all, Map<String, String> p) {
		int count = Integer.parseInt(p.getOrDefault("count", "20")), from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
		return from >= all.size() ? new ArrayList<>() : all.subList(Math.max(from, 0), Math.min(from + count, all.size()));
	}

	static byte[] png(Color color, int shade) throws Exception {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(shade == 0 ? color : color.darker());
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static XMPPConnection xmppLogin(int usrId, String password) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(Config.JABBER_HOST, Config.JABBER_PORT, Config.JABBER_SERVER));
		c.connect();
		try {
			c.login(String.valueOf(usrId), md5(password), "stubserver" + server.getAddress().getPort());
		} catch (Exception e) {
			c.disconnect();
			throw e;
		}
		return c;
	}

	/** Sends content (Base64) as a chat message from the system account; logs and goes on when the XMPP server is away. */
	static void push(int usrId, String content) {
		try {
			if (xmpp == null || !xmpp.isAuthenticated()) {
				if (xmpp != null)
					xmpp.disconnect();
				xmpp = xmppLogin(Config.JABBER_SYSTEM_ACCOUNT, users.get(Config.JABBER_SYSTEM_ACCOUNT).getString("password"));
			}
			Message m = new Message(usrId + "@" + Config.JABBER_SERVER, Message.Type.chat);
			m.setBody(Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
			xmpp.sendPacket(m);
			System.out.println("[stubserver] push to " + usrId + ": " + content);
		} catch (Exception e) {
			System.out.println("[stubserver] push to " + usrId + " failed: " + e);
		}
	}
}
