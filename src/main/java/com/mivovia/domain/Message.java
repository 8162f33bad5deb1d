/*
 * Row of the message table with sender, receiver, text, time and read state. id is the key and is
 * filled from the row id when saved while null. The helpers read content and names without null
 * errors: isMark is a substring test, and the getStrong getters turn null names into empty
 * strings.
 */
package com.mivovia.domain;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.support.Column;
import com.mivovia.dao.support.Table;
import com.mivovia.system.Config;

@Table("message")
public class Message implements DomainObject {
	@Column(value = "id", key = true)
	private Integer id;
	@Column("tn_senderid")
	private Integer senderId;
	@Column("tn_receiverid")
	private Integer receiverId;
	@Column("tn_sendername")
	private String senderName;
	@Column("tn_receivername")
	private String receiverName;
	@Column("tn_content")
	private String content;
	/**
	 * A long maps to an INTEGER column and is read back with getLong.
	 */
	@Column("tn_systime")
	private long sysTime;
	/** 2 unread, 3 read */
	@Column("state")
	private int state;

	public boolean isMark(String mark) {
		// For example, content "hi [x]" with mark "[x]" gives true, and null content gives false.
		return content != null && content.contains(mark);
	}

	public boolean isSystemMessage() {
		// equals is called on the constant, so a null senderId is accepted and gives false.
		return Config.JABBER_SYSTEM_ACCOUNT.equals(senderId);
	}

	public String getStrongSenderName() {
		return senderName == null ? "" : senderName;
	}

	public String getStrongReceiverName() {
		return receiverName == null ? "" : receiverName;
	}

	@Override
	public String toString() {
		return "Message[id=" + id + ", from=" + senderId + ", to=" + receiverId + ", content=" + content + "]";
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSenderId() {
		return senderId;
	}

	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}

	public Integer getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Integer receiverId) {
		this.receiverId = receiverId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSysTime() {
		return sysTime;
	}

	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
