/*
 * Checks Permission's black-list checks, which read two id lists kept by TaonanUtil: the user's
 * own black list and the list of users who have blocked the user. A refused check shows a toast
 * and finishes the given activity. Further tests cover one-way chat permission, the coin balance
 * and a first-use flag kept per user id.
 */
package com.mivovia.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivovia.AppTest;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.utils.TaonanUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PermissionTest extends AppTest {
	private static Contact member(int usrId) {
		Contact c = new Contact();
		c.setUsrId(usrId);
		return c;
	}

	@Test
	public void blockedMemberIsRefused() {
		// A real activity is set up so the check can show a toast and finish it.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TaonanUtil.addUidToBlackList(1002);
		// A member on the own black list makes check return false, show the own-list message and
		// finish the screen.
		assertFalse(Permission.check(screen, member(1002), false));
		assertEquals("对方在您的黑名单中", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void myListWinsThenTheirs() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TaonanUtil.addUidToBlockedList(1002);
		// With 1002 on both lists, the own-list message is returned in preference to the
		// blocked-list message.
		assertEquals("您在对方的黑名单中", Permission.checkBlackListReturnString(screen, member(1002)));
		TaonanUtil.addUidToBlackList(1002);
		assertEquals("对方在您的黑名单中", Permission.checkBlackListReturnString(screen, member(1002)));
		TaonanUtil.removeUidToBlackList(1002);
		// Once 1002 leaves the own list, checkBlackList returns true and toasts the blocked-list
		// message, the opposite sense to check's false.
		assertTrue(Permission.checkBlackList(screen, member(1002)));
		assertEquals("您在对方的黑名单中", ShadowToast.getTextOfLatestToast());
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// ids that end in 1003 are other members
		TaonanUtil.addUidToBlackList(11003);
		TaonanUtil.addUidToBlockedList(21003);
		assertNull(Permission.checkBlackListReturnString(other, member(1003)));
		assertTrue(Permission.check(other, member(1003), false));
		assertFalse(other.isFinishing());
	}

	@Test
	public void chatPermissionCoinsAndFirstUse() {
		Account me = new Account();
		me.setUsrId(1001);
		Account lina = new Account();
		lina.setUsrId(1002);
		// The mark works in one direction only: 1001 may chat with 1002, but 1002 gets no
		// permission toward 1001.
		Permission.markAllowChat(me, member(1002));
		assertTrue(Permission.checkAllowChat(me, member(1002)));
		assertFalse(Permission.checkAllowChat(lina, member(1001)));

		Permission.updateTaoYuan(1001, 5);
		assertEquals(5, Permission.getTaoYuan(1001));
		// After 5 and then -3, the balance is expected to be 0, not 2.
		Permission.updateTaoYuan(1001, -3);
		assertEquals(0, Permission.getTaoYuan(1001));

		// The flag is true only on the first call for each user id, and each id has its own flag.
		assertTrue(Permission.isFirstUse(1001));
		assertFalse(Permission.isFirstUse(1001));
		assertTrue(Permission.isFirstUse(1002));
	}
}
