/*
 * In-memory account of the session user, not a stored table. isNew treats a null or 0 id as not
 * logged in, and isFemale checks for gender code 2 on the attached profile. copy clones the fields
 * and gives the copy its own Profile clone, so changing one account's profile leaves the other's
 * alone.
 */
package com.mivovia.domain;

import java.io.Serializable;

public class Account implements Serializable, Cloneable {
	/** local row id; the server gives it the value of usrId */
	private Integer id;
	private Integer usrId;
	private String login;
	private String password;
	private String displayName;
	private boolean authCert;
	private Profile profile;

	public boolean isNew() {
		return id == null || id.intValue() == 0;
	}

	public boolean isLogined() {
		return !isNew();
	}

	public boolean isFemale() {
		// Returns false when no profile is attached.
		return profile != null && profile.getGender() == 2;
	}

	public Account copy() {
		try {
			// Field-by-field copy. Strings and boxed ids are immutable, so only profile needs its
			// own copy.
			Account a = (Account) clone();
			if (profile != null) {
				a.profile = profile.copy();
			}
			return a;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUsrId() {
		return usrId;
	}

	public void setUsrId(Integer usrId) {
		this.usrId = usrId;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isAuthCert() {
		return authCert;
	}

	public void setAuthCert(boolean authCert) {
		this.authCert = authCert;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
