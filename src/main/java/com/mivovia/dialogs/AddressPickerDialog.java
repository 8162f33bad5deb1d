/*
 * Two-step chooser over the address table. show lists the entries with parent id 0, tapping one
 * lists its children, and tapping a child reports the pair to the listener. The same title is used
 * at both steps. The listener is called without a null check, so it must be set before show.
 */
package com.mivovia.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivovia.domain.Address;
import com.mivovia.factory.AppFactory;

import java.util.ArrayList;

/**
 * Picks a province, then one of its cities.
 */
public class AddressPickerDialog {
	private Activity activity;
	private CharSequence title;
	private OnSelectedListener onSelectedListener;

	public AddressPickerDialog(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	public void show() {
		pick(null);
	}

	private void pick(final Address parent) {
		final ArrayList<Address> list = AppFactory.getAppDao().findAddressesByParentId(parent == null ? 0 : parent.getAddressId());
		// This path runs only at the second step, so an empty top level still opens an empty list.
		if (parent != null && list.isEmpty()) {
			// No cities: id 0 stands for the province as a whole
			Address all = new Address();
			all.setAddressId(0);
			all.setName(parent.getName());
			onSelectedListener.selected(parent, all);
			return;
		}
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getName();
		}
		new AlertDialog.Builder(activity).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (parent == null) {
					// Recurses one level down. list is final so the click handler can index into
					// it.
					pick(list.get(which));
				} else {
					onSelectedListener.selected(parent, list.get(which));
				}
			}
		}).show();
	}

	public interface OnSelectedListener {
		void selected(Address parent, Address address);
	}
}
