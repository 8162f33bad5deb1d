/*
 * Performs the HTTP POST behind every server call. Name/value pairs are encoded into a UTF-8 form
 * body and sent, and the JSON reply becomes a NetResult holding either the result or the server's
 * code. Any exception along the way, such as a connection failure, a timeout or an unparsable
 * reply, becomes NETWORK_ERROR.
 */
package com.mivovia.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import com.mivovia.domain.Account;
import com.mivovia.system.Config;

/** HTTP transport: POSTs form fields to Config.SERVER_URL + method, reads {"code":N,"result":...}. */
public class NetAccessImpl {

	public static boolean isCmwap = false;

	/**
	 * Local code for transport and parsing failures; it shares the code space that
	 * NetResult.getErrString maps to net_error_ strings.
	 */
	public static final int NETWORK_ERROR = 60005;

	/** kv: name, value, name, value...; null values are left out. The result is the raw JSON value. */
	static NetResult<Object> post(String method, Object... kv) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				// Pairs with a null value are skipped, and only values are URL-encoded, e.g.
				// ("a",1,"b",null,"c","x y") gives "a=1&c=x+y".
				if (kv[i + 1] == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.SERVER_URL + method).openConnection();
			// 15 s to connect, 30 s to read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			JSONObject json = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
			conn.disconnect();
			int code = json.getInt("code");
			// Code 0 is success; opt gives null when "result" is absent.
			return code == 0 ? new NetResult<Object>(json.opt("result")) : NetResult.<Object>error(code);
		} catch (Exception e) {
			return NetResult.error(NETWORK_ERROR);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads to end of stream and closes it.
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	public static NetResult<Boolean> accountUpdate(Account account, String login, String displayName, String newPassword) {
		// Goes through NetAccess.call so the account credentials are sent first.
		return NetAccess.call(Boolean.class, "accountUpdate", account, "login", login, "displayName", displayName,
				"newPassword", newPassword);
	}
}
