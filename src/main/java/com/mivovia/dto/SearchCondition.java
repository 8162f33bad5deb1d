/*
 * Member search filter (gender, age range, state, city), Java-serialisable so it can be stored in
 * preferences.
 */
package com.mivovia.dto;

import java.io.Serializable;

public class SearchCondition implements Serializable {
	private Integer uid;
	private int gender;
	private int minAge;
	private int maxAge;
	private int stateId;
	private int cityId;

	public void setUid(Integer uid) {
		this.uid = uid;
	}
}
