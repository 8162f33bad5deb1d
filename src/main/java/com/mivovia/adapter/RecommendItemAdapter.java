/*
 * Sets out the list operations that the contact adapters share, so callers can fill, sort, update
 * and mark contacts online without knowing the concrete adapter.
 */
package com.mivovia.adapter;

import android.widget.BaseAdapter;

import com.mivovia.domain.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class RecommendItemAdapter extends BaseAdapter {

	public abstract ArrayList<Contact> getContacts();

	public abstract void sort();

	/**
	 * 设置是否在线
	 * 
	 * @param onlineIds
	 * @return 是否改变
	 */
	public abstract boolean markOnline(HashSet<Integer> onlineIds);

	public abstract void addItems(ArrayList<Contact> adds);

	public abstract void setContacts(ArrayList<Contact> newContacts);

	public abstract HashSet<Integer> getContactUserIds();

	public abstract boolean update(Contact contact);
	
	/**
	 * These setters and release() do nothing here; a subclass overrides the ones it supports.
	 */
	public void setShowDistance(boolean b){};//是否显示距离

	public void setShowMoreBtn(boolean b){}

	public void setShowArrow(boolean b){}
	 
	
	public void release(){}
}
