/*
 * Invite settings parsed from, and written back to, a JSON object with the keys msg, msmMsg,
 * downUrl, clickCount and sentCount.
 */
package com.mivovia.dto;

import org.json.JSONException;
import org.json.JSONObject;

/** Invite text and counts; toString() is the form cached in the TN prefs. */
public class InviteRule {
	private String msg;
	private String msmMsg;
	private String downUrl;
	private int clickCount;
	private int sentCount;

	public static InviteRule toInvateRule(String src) {
		if (src == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(src);
			InviteRule r = new InviteRule();
			// Missing keys read as "" or 0 rather than failing. Null input or malformed JSON gives
			// null.
			r.msg = o.optString("msg");
			r.msmMsg = o.optString("msmMsg");
			r.downUrl = o.optString("downUrl");
			r.clickCount = o.optInt("clickCount");
			r.sentCount = o.optInt("sentCount");
			return r;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		try {
			// org.json drops keys put with a null value, so a null msg is read back later as an
			// empty string.
			return new JSONObject().put("msg", msg).put("msmMsg", msmMsg).put("downUrl", downUrl)
					.put("clickCount", clickCount).put("sentCount", sentCount).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getMsg() {
		return msg;
	}

	public String getMsmMsg() {
		return msmMsg;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public int getClickCount() {
		return clickCount;
	}

	public int getSentCount() {
		return sentCount;
	}
}
