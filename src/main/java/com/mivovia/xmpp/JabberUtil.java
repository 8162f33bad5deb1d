/*
 * Builds XMPP connections from Config settings and converts between user names and JIDs on
 * Config.JABBER_SERVER; toJID and fromJID are inverses, turning "42" into "42@" plus the server
 * and back.
 */
package com.mivovia.xmpp;

import com.mivovia.system.Config;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public class JabberUtil {
	public static XMPPConnection getConnection() {
		// Each call returns a new connection object that has not connected yet.
		return new XMPPConnection(new ConnectionConfiguration(Config.JABBER_HOST, Config.JABBER_PORT, Config.JABBER_SERVER));
	}

	public static String toJID(String user) {
		return user + "@" + Config.JABBER_SERVER;
	}

	/** The user part; a JID without one (the server's) throws IllegalArgumentException. */
	public static String fromJID(String jid) {
		if (jid == null)
			return null;
		int at = jid.indexOf('@');
		if (at < 0)
			throw new IllegalArgumentException("no user in " + jid);
		return jid.substring(0, at);
	}
}
