package com.mivovia.xmpp;

import com.mivovia.domain.Message;
import com.mivovia.dto.Presence;

/**
 * 接收消息，状态变化，错误通知
 */
public interface XmppListener {
	/**
	 * 接收到消息
	 */
	void receive(Message message);

	/**
	 * 在线状态变化
	 */
	void receive(Presence presence);

	/**
	 * 遇到错误
	 */
	void error(int code);
}
