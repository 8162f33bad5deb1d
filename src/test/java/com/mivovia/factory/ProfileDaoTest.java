/*
 * Checks that ProfileDao.save fills the pinyin field from the netname, which is read back through
 * ContactDao, and that clearing mobile contacts clears only some profiles' mobile numbers.
 */
package com.mivovia.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivovia.AppTest;
import com.mivovia.domain.Profile;

import org.junit.Test;

public class ProfileDaoTest extends AppTest {
	/**
	 * The saved profile is read back through ContactDao, so assertions see the stored values
	 * rather than the object passed in.
	 */
	private static Profile saved(int usrId, String netname, String mobile, String birthday) {
		Profile p = new Profile();
		p.setUsrId(usrId);
		p.setNetname(netname);
		p.setMobile(mobile);
		p.setBirthday(birthday);
		ProfileDao.get().save(p);
		return ContactDao.get().findProfile(usrId);
	}

	@Test
	public void saveFillsPinyinOfTheName() {
		// Spaces around the name are trimmed before conversion.
		assertEquals("zhangwei", saved(1001, " 张伟 ", null, null).getNetnamepy());
	}

	@Test
	public void latinNamesKeepLettersOnly() {
		// Digits are dropped and letters lowercased, yet a name with an inner space gives "" and a
		// blank name gives null.
		assertEquals("tomx", saved(1, "Tom2X", null, null).getNetnamepy());
		assertEquals("", saved(2, "Tom Lee", null, null).getNetnamepy());
		assertNull(saved(3, " ", null, null).getNetnamepy());
	}

	@Test
	public void clearTaonanMobileContactsKeepsPhoneBookNumbers() {
		// Only profile 1, which has a birthday, loses its mobile; profile 2, with a null birthday,
		// keeps it.
		saved(1, "甲", "13800000001", "1990-01-01");
		saved(2, "乙", "13800000002", null);
		ProfileDao.get().clearTaonanMobileContacts();
		assertNull(ContactDao.get().findProfile(1).getMobile());
		assertEquals("13800000002", ContactDao.get().findProfile(2).getMobile());
	}
}
