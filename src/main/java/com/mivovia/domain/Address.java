/*
 * Row of the address table, keyed by id. parentId links a city to its province's id.
 */
package com.mivovia.domain;

import com.mivovia.dao.domain.DomainObject;
import com.mivovia.dao.support.Column;
import com.mivovia.dao.support.Table;

/** A province (parentId 0) or a city in it. */
@Table("address")
public class Address implements DomainObject {
	/**
	 * A null id is filled on save with the row id that SQLite returns. AddressPickerDialog also
	 * builds an unsaved Address with id 0.
	 */
	@Column(value = "id", key = true)
	private Integer addressId;
	@Column("parentid")
	private int parentId;
	@Column("name")
	private String name;

	public Integer getAddressId() {
		return addressId;
	}

	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
