/*
 * Row of the profile table, keyed by member id, holding a member's personal details as stored
 * columns: strings map to TEXT and the int codes to INTEGER. Besides the accessors, it turns the
 * gender code into a display word and the occupation code into a name through OptionsUtil, and it
 * makes copies for Account and Contact. Every field is a String, Integer or int, so the shallow
 * clone in copy already yields an independent object.
 */
package com.mivovia.domain;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.support.Column;
import com.mivovia.dao.support.Table;
import com.mivovia.utils.OptionsUtil;

@Table("profile")
public class Profile implements DomainObject, Cloneable {
	/**
	 * usrId is the only key, so update and delete match on it alone. It uses the same column name
	 * as Contact's member key.
	 */
	@Column(value = "tn_usrid", key = true)
	private Integer usrId;
	@Column("tn_netname")
	private String netname;
	@Column("tn_netnamepy")
	private String netnamepy;
	@Column("tn_gender")
	private int gender;
	/**
	 * Kept as plain text in a TEXT column, with no date parsing.
	 */
	@Column("tn_birthday")
	private String birthday;
	@Column("tn_height")
	private int height;
	@Column("tn_weight")
	private int weight;
	@Column("tn_occupation")
	private int occupation;
	@Column("tn_mobile")
	private String mobile;
	@Column("tn_headurl")
	private String headurl;
	@Column("tn_headstate")
	private int headState;
	@Column("tn_customurl")
	private String customurl;
	@Column("tn_mainurl")
	private String mainurl;
	@Column("tn_miniblog")
	private String miniblog;
	@Column("tn_about")
	private String about;
	@Column("tn_stateid")
	private int stateId;
	@Column("tn_cityid")
	private int cityId;
	@Column("tn_state")
	private String state;
	@Column("tn_city")
	private String city;
	@Column("tn_marital")
	private int marital;
	@Column("tn_incomestr")
	private String incomeStr;
	@Column("tn_chat")
	private int chat;

	public String getGenderString() {
		// Codes 1 and 2 give the two gender words, and any other value, including the default 0,
		// gives the third. Account.isFemale and Contact.isFemale test the same code 2.
		return gender == 1 ? "男" : gender == 2 ? "女" : "保密";
	}

	public String getOccupationName() {
		// Looks the code up in OptionsUtil.occupations. occupation has a setter but no getter, so
		// this is its only reader here.
		return OptionsUtil.toString(OptionsUtil.occupations, occupation);
	}

	public Profile copy() {
		try {
			// clone is usable because the class implements Cloneable, so the catch only satisfies
			// the checked exception.
			return (Profile) clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public Integer getUsrId() {
		return usrId;
	}

	public void setUsrId(Integer usrId) {
		this.usrId = usrId;
	}

	public String getNetname() {
		return netname;
	}

	public void setNetname(String netname) {
		this.netname = netname;
	}

	public String getNetnamepy() {
		return netnamepy;
	}

	public void setNetnamepy(String netnamepy) {
		this.netnamepy = netnamepy;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setOccupation(int occupation) {
		this.occupation = occupation;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public void setHeadState(int headState) {
		this.headState = headState;
	}

	public String getCustomurl() {
		return customurl;
	}

	public void setCustomurl(String customurl) {
		this.customurl = customurl;
	}

	public String getMainurl() {
		return mainurl;
	}

	public String getMiniblog() {
		return miniblog;
	}

	public void setMiniblog(String miniblog) {
		this.miniblog = miniblog;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public int getMarital() {
		return marital;
	}

	public String getIncomeStr() {
		return incomeStr;
	}

	public int getChat() {
		return chat;
	}

	public void setChat(int chat) {
		this.chat = chat;
	}
}
