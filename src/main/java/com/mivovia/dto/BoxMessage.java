package com.mivovia.dto;

import com.mivovia.domain.Message;

/** The last message of one mailbox conversation and how many it holds. */
public class BoxMessage {
	private Message lastMsg;
	private int count;
	private String customurl;

	public BoxMessage(Message lastMsg, int count) {
		this.lastMsg = lastMsg;
		this.count = count;
	}

	public Message getLastMsg() {
		return lastMsg;
	}

	public int getCount() {
		return count;
	}

	public String getCustomurl() {
		return customurl;
	}

	public void setCustomurl(String customurl) {
		this.customurl = customurl;
	}
}
