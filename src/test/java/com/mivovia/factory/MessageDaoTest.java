/*
 * Checks MessageDao's conversation paging, state updates, grouping of received and sent messages
 * by peer, deletion of one conversation, and the contact list built from conversations. Every test
 * saves its messages through save(), which stamps each one with the next value of a per-test
 * counter, so the order of the saves fixes the order the DAO sees. The DAO is the shared
 * singleton, taken again before each test.
 */
package com.mivovia.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivovia.AppTest;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.dto.BoxMessage;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class MessageDaoTest extends AppTest {
	private MessageDao dao;
	/**
	 * The first message gets sys time 1000 and each later one a larger value, so ordering never
	 * depends on the clock.
	 */
	private long time = 1000;

	@Before
	public void open() {
		dao = MessageDao.get();
	}

	/**
	 * The saved message is returned so tests can use the id the DAO gives it.
	 */
	private Message save(int from, int to, String content, int state) {
		Message m = new Message();
		m.setSenderId(from);
		m.setReceiverId(to);
		m.setContent(content);
		m.setState(state);
		m.setSysTime(time++);
		dao.save(m);
		return m;
	}

	private static String contents(ArrayList<Message> list) {
		StringBuilder s = new StringBuilder();
		for (Message m : list)
			s.append(m.getContent());
		return s.toString();
	}

	@Test
	public void conversationPagesOldestFirst() {
		save(1001, 1002, "a", 2);
		save(1002, 1001, "b", 2);
		save(1003, 1001, "x", 2);
		save(1001, 1002, "c", 2);
		// The 1001–1002 thread holds a, b and c (x is with 1003); a page of 2 at offset 0 gives
		// the newest two, b and c, shown oldest first as "bc".
		assertEquals("bc", contents(dao.findConversaionMessages(1002, 1001, 2, 0)));
		// The two user ids are swapped here and the same thread is still found; offset 2 leaves
		// only "a".
		assertEquals("a", contents(dao.findConversaionMessages(1001, 1002, 2, 2)));
		// Offset 3 is past the thread's three messages, and the result is null rather than an
		// empty list.
		assertNull(dao.findConversaionMessages(1001, 1002, 2, 3));
		assertEquals("c", dao.findConversaionLastMessage(1001, 1002));
		// A pair with no messages gives null.
		assertNull(dao.findConversaionLastMessage(1002, 1004));
	}

	@Test
	public void stateUpdatesTouchOnlyTheirRows() {
		Message a = save(1002, 1001, "a", 2), b = save(1003, 1001, "b", 2), c = save(1001, 1002, "c", 2);
		// An empty id array returns -1 from both methods.
		assertEquals(-1, dao.updateMessageState(1001, new int[0], 3));
		assertEquals(-1, dao.updateMessages(1001, new int[0], "s", "r", 3));
		// Two ids are passed but a count of 1 is expected; afterwards only one sender still has
		// unread messages in the count map.
		assertEquals(1, dao.updateMessageState(1001, new int[] { a.getId(), c.getId() }, 3));
		assertEquals(1, dao.readUnReadMessageCount(1001).size());
		assertEquals(1, dao.updateMessageState(c.getId(), 3));
		assertEquals(1, dao.updateMessages(1001, new int[] { b.getId() }, "王芳", "张伟", 3));
		assertEquals("王芳", dao.findConversaionMessages(1001, 1003, 1, 0).get(0).getSenderName());
		assertEquals(0, dao.readUnReadMessageCount(1001).size());
		// Two rows go back to state 2, and sender 1002 again shows one unread message, so state 2
		// is what the count treats as unread.
		assertEquals(2, dao.updateMessagesState(1001, 2));
		assertEquals(Integer.valueOf(1), dao.readUnReadMessageCount(1001).get(1002));
	}

	@Test
	public void boxesGroupByPeerWithCounts() {
		save(1002, 1001, "a", 3);
		save(1002, 1001, "b", 2);
		save(1003, 1001, "c", 2);
		save(1001, 1004, "d", 2);
		// Messages from 1002 and 1003 form two boxes whose counts add up to 3; "d", sent to 1004,
		// belongs only to the sent box.
		ArrayList<BoxMessage> in = dao.findRecevedMessages(1001, 10, 0);
		assertEquals(2, in.size());
		int sum = 0;
		for (BoxMessage m : in)
			sum += m.getCount();
		assertEquals(3, sum);
		ArrayList<BoxMessage> out = dao.findSentMessages(1001, 10, 0);
		assertEquals(1, out.size());
		assertEquals("d", out.get(0).getLastMsg().getContent());
		// 1004 has sent nothing, and the result is null, not an empty list.
		assertNull(dao.findSentMessages(1004, 10, 0));
		// Only "b" (state 2) counts as unread from 1002; "a" was saved with state 3.
		assertEquals(Integer.valueOf(1), dao.readUnReadMessageCount(1001).get(1002));
		// Offset 2 is past both boxes, giving null.
		assertNull(dao.findRecevedMessages(1001, 10, 2));
	}

	@Test
	public void deleteAllMessageRemovesBothDirectionsOnly() {
		save(1001, 1002, "a", 2);
		save(1002, 1001, "b", 2);
		save(1003, 1001, "c", 2);
		Account me = new Account();
		me.setUsrId(1001);
		me.setId(1001);
		// Both directions with 1002 are removed, and the 1003 thread stays.
		dao.deleteAllMessage(me, new Contact(me, 1002));
		assertNull(dao.findConversaionMessages(1001, 1002, 10, 0));
		assertEquals("c", dao.findConversaionLastMessage(1001, 1003));
	}

	@Test
	public void conversationsContactsComeLocalOrFromServer() {
		Account me = new Account();
		me.setUsrId(1001);
		me.setId(1001);
		Contact local = new Contact();
		local.setUsrId(1003);
		local.setNetname("本地王芳");
		ContactDao.get().save(local);
		save(1002, 1001, "a", 2);
		save(1003, 1001, "b", 2);
		save(1001, 1004, "c", 2);
		// The messages involve three peers, but two contacts are expected: 1003 first with the
		// name saved locally, then 1002 with a name the local store never held.
		ArrayList<Contact> list = dao.getConversationsContact(me, 1, 10).getResult();
		assertEquals(2, list.size());
		assertEquals("本地王芳", list.get(0).getNetname());
		assertEquals("李娜", list.get(1).getNetname());
	}
}
