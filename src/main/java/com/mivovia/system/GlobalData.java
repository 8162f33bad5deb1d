/*
 * Keeps in-memory unread counts per sender under the class lock, and counts each message id at
 * most once.
 */
package com.mivovia.system;

import java.util.HashMap;
import java.util.HashSet;

/** Unread message counts per sender, kept while the app runs. */
public class GlobalData {
	public static int totalOfRcent;
	private static final HashMap<Integer, Integer> unread = new HashMap<Integer, Integer>();
	private static final HashSet<Integer> counted = new HashSet<Integer>();

	public static synchronized Integer get(Integer usrId) {
		return unread.get(usrId);
	}

	public static synchronized void receiveMessage(Integer senderId, Integer msgId, int count) {
		// A null id is always counted. A repeated id returns early, e.g. receiveMessage(7, 100, 1)
		// twice leaves sender 7 at 1.
		if (msgId != null && !counted.add(msgId)) {
			return;
		}
		Integer old = unread.get(senderId);
		unread.put(senderId, (old == null ? 0 : old) + count);
	}

	public static synchronized boolean delete(Integer usrId) {
		// True only if the sender had an entry.
		return unread.remove(usrId) != null;
	}

	public static synchronized int getRealTotalOfUnreadMessage() {
		int total = 0;
		for (Integer c : unread.values()) {
			total += c;
		}
		return total;
	}

	public static synchronized void clearMessage() {
		unread.clear();
		// Clearing the seen ids too means a message id seen before can be counted again
		// afterwards.
		counted.clear();
	}
}
