package com.mivovia.xmpp;

import org.jivesoftware.smack.XMPPException;

import java.io.IOException;

/** The code names the string net_error_<code>; 60002 = login refused. */
public class TnXmppException extends Exception {
	public static final int NETWORK_NO_AVALIABLE = 60003;
	public static final int XMPP_SERVER_NO_CONNECT = 60004;
	public static final int OTHER_USER_LOGINED = 60006;

	private final int code;

	public TnXmppException(int code) {
		super("XMPP error " + code);
		this.code = code;
	}

	/** A failed connect wraps an IOException; any other failure is a refused login. */
	public TnXmppException(XMPPException e) {
		super(e.getMessage(), e);
		code = e.getWrappedThrowable() instanceof IOException ? XMPP_SERVER_NO_CONNECT : 60002;
	}

	public int getCode() {
		return code;
	}
}
