/*
 * Reduces a Smack presence packet to a numeric member id and a 1/2 online code.
 */
package com.mivovia.dto;

import org.jivesoftware.smack.util.StringUtils;

import java.io.Serializable;

public class Presence implements Serializable {
	private Integer from;
	/** 1 online, 2 offline */
	private int type;

	/** null when the sender is not a member id */
	public static Presence toTaonanPresence(org.jivesoftware.smack.packet.Presence presence) {
		Presence p = new Presence();
		try {
			// parseName keeps the part before '@', so "123@host/res" gives 123.
			p.from = Integer.valueOf(StringUtils.parseName(presence.getFrom()));
		} catch (NumberFormatException e) {
			return null;
		}
		p.type = presence.isAvailable() ? 1 : 2;
		return p;
	}

	public Integer getFrom() {
		return from;
	}

	public int getType() {
		return type;
	}
}
