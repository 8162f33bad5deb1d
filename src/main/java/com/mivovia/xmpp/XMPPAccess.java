/*
 * Operations of an XMPP session: login and logout, re-login, sending messages or raw packets, and
 * reacting to network changes; login and send failures surface as TnXmppException.
 */
package com.mivovia.xmpp;

import android.net.NetworkInfo;

import org.jivesoftware.smack.packet.Packet;

public interface XMPPAccess {
	void login(String username, String password) throws TnXmppException;

	void logout();

	void reLogin();

	void sendMessage(com.mivovia.domain.Message message) throws TnXmppException;

	void sendPacket(Packet packet) throws TnXmppException;

	void onReceive(NetworkInfo netInfo);
}
