/*
 * Exercises ContactDao and AppDao against the local store that AppTest prepares. Contacts saved
 * with plain save are expected under owner 0, and contacts saved for an account under that
 * account's id, so both copies of one user can exist at once. The tests also cover groups,
 * presence updates and deletion, and check that AppDao updates are visible through ContactDao and
 * the session. Every test works through the shared instances returned by ContactDao.get() and
 * AppFactory.
 */
package com.mivovia.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivovia.AppTest;
import com.mivovia.domain.Account;
import com.mivovia.domain.Address;
import com.mivovia.domain.Contact;
import com.mivovia.domain.ContactGroup;
import com.mivovia.domain.Profile;
import com.mivovia.dto.Presence;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ContactDaoTest extends AppTest {
	/**
	 * The custom URL and profile name are built from the arguments, so a later lookup shows which
	 * save produced the row it found.
	 */
	private static Contact contact(int usrId, String netname) {
		Contact c = new Contact();
		c.setUsrId(usrId);
		c.setNetname(netname);
		c.setCustomurl("http://localhost/" + usrId + ".png");
		Profile p = new Profile();
		p.setNetname(netname);
		c.setProfile(p);
		return c;
	}

	@Test
	public void contactsAreStoredPerOwner() {
		Account me = new Account();
		me.setId(1001);
		me.setUsrId(1001);
		ContactDao dao = ContactDao.get();
		// This row is expected to be stored under owner 0, apart from the owned copy saved next
		// under account 1001.
		dao.save(contact(1002, "缓存李娜"));
		dao.saveTaonanContact(me, contact(1002, "李娜"));
		// The one-argument lookup returns the owned copy, while (0, 1002) still finds the owner-0
		// copy, so the second save did not overwrite the first.
		assertEquals("李娜", dao.findContactByUsrId(1002).getNetname());
		assertEquals("缓存李娜", dao.findContactByUsrId(0, 1002).getNetname());
		// Save is expected to fill the profile's pinyin from its name, giving "lina" for the owned
		// copy.
		assertEquals("lina", dao.findContactByUsrId(1001, 1002).getProfile().getNetnamepy());
		assertEquals("http://localhost/1002.png", dao.findCustomurlByUsrId(1002));
		assertEquals("李娜", dao.findNetNameByUsrId(1002));
		// An id that was never saved gives null, not an empty name.
		assertNull(dao.findNetNameByUsrId(1003));
		// Only one contact counts for owner 1001, so the owner-0 copy is not included.
		assertEquals(1, dao.findContacts(1001).size());
	}

	@Test
	public void groupsPresenceAndRemoval() {
		Account me = new Account();
		me.setId(1001);
		ContactDao dao = ContactDao.get();
		dao.saveTaonanContact(me, contact(1002, "李娜"));
		ContactGroup family = dao.findGroups(1001).get(1);
		assertEquals(1, dao.moveToGroup(dao.findContactByUsrId(1001, 1002), family));
		// Saving the same contact again must keep the group it was moved to, not reset it.
		dao.saveTaonanContact(me, contact(1002, "李娜2"));
		assertEquals(family.getId().intValue(), dao.findContactByUsrId(1001, 1002).getGroupId());
		assertEquals(3, dao.findGroups(1001).size());

		Presence online = new Presence();
		// The presence type is set by reflection because no setter for it is used here.
		ReflectionHelpers.setField(online, "type", 1);
		// The first save reports 1 changed row, the same presence again reports 0, and a contact
		// the owner lacks (1003) also reports 0.
		assertEquals(1, dao.saveOrUpdateContactPresence(1001, 1002, online));
		assertEquals(0, dao.saveOrUpdateContactPresence(1001, 1002, online));
		assertEquals(0, dao.saveOrUpdateContactPresence(1001, 1003, online));

		Contact c = dao.findContactByUsrId(1001, 1002);
		// Each delete reports one row; the profile is deleted before the contact, and afterwards
		// the one-argument lookup finds nothing.
		assertEquals(1, dao.delete(c.getProfile()));
		assertEquals(1, dao.delete(c));
		assertNull(dao.findContactByUsrId(1002));
	}

	@Test
	public void appDaoUpdatesAndAddresses() {
		AppDao dao = AppFactory.getAppDao();
		Account me = new Account();
		me.setId(1001);
		me.setUsrId(1001);
		Profile p = new Profile();
		p.setUsrId(1001);
		ProfileDao.get().save(p);
		p.setAbout("新的介绍");
		// The update made through AppDao is read back through ContactDao, so both must use the
		// same store.
		assertEquals(1, dao.update(p));
		assertEquals("新的介绍", ContactDao.get().findProfile(1001).getAbout());
		// Updating the account is expected to refresh the session's user id.
		dao.update(me);
		assertEquals(Integer.valueOf(1001), AppFactory.getSession().getUsrId());

		// Address 103's parentId leads to another address; parent id 0 lists six top-level
		// entries, and an unknown id gives null.
		Address city = dao.getAddressByAddressId(103);
		assertEquals("朝阳区", city.getName());
		assertEquals("北京", dao.getAddressByAddressId(city.getParentId()).getName());
		assertEquals(6, dao.findAddressesByParentId(0).size());
		assertNull(dao.getAddressByAddressId(999));
	}
}
