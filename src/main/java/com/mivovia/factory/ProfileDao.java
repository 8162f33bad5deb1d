/*
 * Stores profile rows through a single lazily created DaoImpl instance. Before saving, it fills in
 * the profile's netnamepy field from the netname when that field is empty.
 */
package com.mivovia.factory;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.impl.DaoImpl;
import com.mivovia.domain.Profile;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;

public class ProfileDao extends DaoImpl {
	private static ProfileDao dao;
	private ProfileDao(){
		super(ActivityGlobal.getContext(), Config.DB_NAME, Config.DB_VERSION);
	}
	public static ProfileDao get(){
		if(dao==null){
			dao = new ProfileDao();
		}
		return dao;
	}
	@Override
	public boolean save(DomainObject domain) {
		Profile profile = (Profile)domain;
		String netname = profile.getNetname();
		// Runs only when netname is non-blank and netnamepy is unset. It uses the pinyin when that
		// is non-empty, otherwise a lowercase, digit-free copy for letters-and-digits names
		// ("Bob42" gives "bob"), otherwise the empty pinyin.
		if (netname != null && netname.trim().length() > 0 && profile.getNetnamepy() == null) {
			String py = FilePinyinDao.toPinyin(netname.trim());
			if (py.length() > 0) {
				profile.setNetnamepy(py);
			}else if (netname.matches("[a-zA-Z0-9]+")){
				netname = netname.toLowerCase().replaceAll("[0-9]", "");
				profile.setNetnamepy(netname);
			}else {
				profile.setNetnamepy(py);
			}
		}
		super.save(profile);
		return true;
	}
	public void clearTaonanMobileContacts() {
		// Clears tn_mobile only on profile rows that have a tn_birthday value.
		String sql = "update profile set tn_mobile=null where tn_birthday is not null";
		db = openDatabase();
		db.execSQL(sql);
	}
}
