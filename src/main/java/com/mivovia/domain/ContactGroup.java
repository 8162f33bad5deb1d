/*
 * Row of the contact_group table: a named group with an owner id and a sort value. id is the key,
 * and a null id is filled from the row id on save.
 */
package com.mivovia.domain;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.support.Column;
import com.mivovia.dao.support.Table;

@Table("contact_group")
public class ContactGroup implements DomainObject {
	@Column(value = "id", key = true)
	private Integer id;
	/**
	 * A plain column, not part of the key.
	 */
	@Column("tn_ownerid")
	private int ownerId;
	@Column("tn_name")
	private String name;
	@Column("tn_sort")
	private int sort;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
