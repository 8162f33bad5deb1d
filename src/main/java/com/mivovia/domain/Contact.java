/*
 * Row of the contact table, keyed by owner id and member id, plus two unstored fields: a message
 * total and an attached profile. Profile lookup goes from the attached object, to ContactDao's
 * stored row, to a network call. copy clones the contact together with its profile. Equality and
 * hash use only usrId, so the same member under two owners counts as one element in sets and maps.
 */
package com.mivovia.domain;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.support.Column;
import com.mivovia.dao.support.Table;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.net.NetAccess;
import com.mivovia.system.Config;

/** A member (or phone-book entry) in an owner's contact list; the profile lives in table profile. */
@Table("contact")
public class Contact implements DomainObject, Cloneable {
	/** Account.getId() of the owner, 0 for a cached member nobody added */
	@Column(value = "tn_ownerid", key = true)
	private int ownerId;
	@Column(value = "tn_usrid", key = true)
	private Integer usrId;
	@Column("tn_netname")
	private String netname;
	@Column("tn_customurl")
	private String customurl;
	@Column("tn_km")
	private String km;
	/**
	 * Starts at 0, so a new contact is stored as "0.0" rather than null.
	 */
	@Column("tn_distance")
	private Double distance = 0d;
	/** 1 online, 2 offline */
	@Column("tn_pretype")
	private int preType;
	@Column("tn_gender")
	private int gender;
	@Column("tn_favorite")
	private boolean favorite;
	@Column("tn_groupid")
	private int groupId;
	@Column("tn_property")
	private String property;
	private Integer totalOfMsg;
	private Profile profile;

	public Contact() {
	}

	public Contact(Account session, Integer usrId) {
		// Unboxes the session id into an int, so the session must have a non-null id.
		this.ownerId = session.getId();
		this.usrId = usrId;
	}

	public boolean isOnline() {
		return preType == 1;
	}

	public boolean isFemale() {
		return gender == 2;
	}

	public boolean isTaonanMember() {
		// A null id, or any id of 0 or below, returns false.
		return usrId != null && usrId.intValue() > 0;
	}

	public boolean hasMsg() {
		return totalOfMsg != null && totalOfMsg.intValue() > 0;
	}

	public Profile getDbProfile() {
		return ContactDao.get().findProfile(usrId);
	}

	/** Its own profile, else the stored one, else the one the server fills in. */
	public Profile tryAllWayToGetProfile() {
		if (profile != null) {
			return profile;
		}
		Profile p = getDbProfile();
		if (p == null) {
			// The call is given this contact, and profile is read back afterwards. The result is
			// whatever the call left there, which may be null.
			NetAccess.getMemberInfo(AppFactory.getSession(), Config.ITEM_PHOTO_WIDTH, Config.ITEM_PHOTO_HEIGHT, this);
			p = profile;
		}
		return p;
	}

	public Contact copy() {
		try {
			// clone copies the fields, and profile is then replaced by its own copy so edits to it
			// stay separate.
			Contact c = (Contact) clone();
			if (profile != null) {
				c.profile = profile.copy();
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two contacts with a null usrId are equal to each other.
		return o instanceof Contact && (usrId == null ? ((Contact) o).usrId == null : usrId.equals(((Contact) o).usrId));
	}

	@Override
	public int hashCode() {
		return usrId == null ? 0 : usrId.hashCode();
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public Integer getUsrId() {
		return usrId;
	}

	public void setUsrId(Integer usrId) {
		this.usrId = usrId;
	}

	public String getNetname() {
		// Falls back to the attached profile's name only when netname is null.
		return netname == null && profile != null ? profile.getNetname() : netname;
	}

	public void setNetname(String netname) {
		this.netname = netname;
	}

	public String getCustomurl() {
		return customurl;
	}

	public void setCustomurl(String customurl) {
		this.customurl = customurl;
	}

	public String getKm() {
		return km;
	}

	public Double getDistance() {
		return distance;
	}

	public int getPreType() {
		return preType;
	}

	public void setPreType(int preType) {
		this.preType = preType;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public Integer getTotalOfMsg() {
		return totalOfMsg;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
