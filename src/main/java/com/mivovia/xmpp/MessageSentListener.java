/*
 * Callback that receives a message once it has been sent.
 */
package com.mivovia.xmpp;

import com.mivovia.domain.Message;

public interface MessageSentListener {
	void sent(Message message);
}
