/*
 * Shows a list of strings as radio-button rows, one string per row. The row count is read once
 * from the list size when the adapter is built, so later changes to the list don't change the
 * count. Each row stores its radio button as the row view's tag, so a recycled row skips the
 * lookup.
 */
package com.lorretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.lorretix.activity.R;

import java.util.List;

public class CenterListAdapter extends BaseAdapter {

	private RadioButton btn;
	private LayoutInflater listInflater;
	private int itemCount;
	private Context context;
	private List<String> listItems;

	public CenterListAdapter(Context context, List<String> listItems) {
		this.context = context;
		this.listItems = listItems;
		init();
	}
	
	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
 
		if (convertView == null) {
			convertView = listInflater.inflate(R.layout.acbuwa_list_item, null);
			btn = (RadioButton) convertView.findViewById(R.id.acbuwaRadio);
			convertView.setTag(btn);
		} else {
			// A recycled row already carries its button from the inflate branch above.
			btn = (RadioButton) convertView.getTag();
		}
		String text = listItems.get(position);
		btn.setText(text);

		return convertView;
	}
	
	/**
	 * Must run after both fields are set, since it reads listItems and context.
	 */
	private void init() {
		itemCount = listItems.size();
		listInflater = LayoutInflater.from(context);
	}
}
