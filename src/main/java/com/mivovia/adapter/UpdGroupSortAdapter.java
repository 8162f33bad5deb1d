/*
 * Shows each ContactGroup from a list as one row holding its name in a TextView and its sort value
 * in an EditText. getView recycles rows by keeping a holder in each row's tag, so the child views
 * are looked up only once per row.
 */
package com.mivovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.mivovia.R;
import com.mivovia.domain.ContactGroup;

import java.util.List;

public class UpdGroupSortAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the adapter shows the list's current contents each time a row is
	 * built.
	 */
	private List<ContactGroup> groups;
	private LayoutInflater mInflater;

	public UpdGroupSortAdapter(Context context, List<ContactGroup> list) {
		groups = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdGroupSortHolder holder;
		// A null convertView means there is no recycled row: inflate one and cache its children in
		// a holder kept in the tag, which the else branch reads back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_update_groups_sort,
					null);
			holder = new UpdGroupSortHolder();
			holder.name = convertView
					.findViewById(R.id.list_update_group_name);
			holder.sort = convertView
					.findViewById(R.id.list_update_group_sort);
			convertView.setTag(holder);
		} else {
			holder = (UpdGroupSortHolder) convertView.getTag();
		}
		ContactGroup group = groups.get(position);
		holder.name.setText(group.getName());
		// The sort value is turned into text with String.valueOf before it goes into the EditText.
		holder.sort.setText(String.valueOf(group.getSort()));
		return convertView;
	}

	static class UpdGroupSortHolder {
		TextView name;
		EditText sort;
	}
}
