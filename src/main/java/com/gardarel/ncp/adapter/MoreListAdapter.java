/*
 * Turns an array of string resource ids into list rows, each inflated from more_listitem and
 * labelled with its string. getItem resolves the id to text, while getView binds the id directly.
 * Rows are recycled through convertView.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;

/**
 * 说明：“更多”页面的列表适配器，每个字符串资源一行
 */
public class MoreListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/** 各行文字的字符串资源id */
	private int[] itemName;

	public MoreListAdapter(Context context, int[] itemName) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemName = itemName;
	}

	@Override
	public int getCount() {
		return itemName.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resolved text, while getView passes the raw resource id to setText.
		return context.getString(itemName[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with the parent so the row gets proper layout params, but with attachToRoot
			// false because the ListView attaches the row itself.
			convertView = layoutInflater.inflate(R.layout.more_listitem, parent, false);
		}
		TextView tvItem = (TextView) convertView.findViewById(R.id.tv_more_item);
		tvItem.setText(itemName[position]);
		return convertView;
	}
}
