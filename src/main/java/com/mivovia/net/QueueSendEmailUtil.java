package com.mivovia.net;

import com.mivovia.domain.Message;
import com.mivovia.factory.AppFactory;
import com.mivovia.xmpp.TnXmppException;

/** Sends a chat message as mail through the server, which pushes send_email to the receiver. */
public class QueueSendEmailUtil {

	public static void sendEmail(Message message) throws TnXmppException {
		NetResult<Boolean> result = NetAccess.sendEmail(AppFactory.getSession(), message.getReceiverId(), message.getContent());
		if (!result.isSuccess())
			throw new TnXmppException(result.getCode());
	}
}
