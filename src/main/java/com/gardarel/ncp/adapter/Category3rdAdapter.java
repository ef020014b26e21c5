/*
 * Binds a list of third-level Category objects to single-text rows showing each category's name.
 * Row ids come from the category ids, so item clicks report the category id. Row views are reused
 * through a holder stored in the view tag.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.vo.Category;

import java.util.List;

public class Category3rdAdapter extends BaseAdapter {
	private List<Category> lCategory3;	
	private LayoutInflater layoutInflater;

	public Category3rdAdapter(Context context, List<Category> lCategory3) {
		layoutInflater = LayoutInflater.from(context);
		this.lCategory3 = lCategory3;
	}

	@Override
	public int getCount() {
		return lCategory3.size();
	}

	@Override
	public Object getItem(int position) {
		return lCategory3.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lCategory3.get(position).getCategoryId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		// Only a newly inflated row gets a fresh holder; the name is rebound below on every call,
		// which keeps recycled rows in step with their position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.category3rd_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		lvHolder.category_name.setText(lCategory3.get(position).getCategoryName());
		return convertView;
	}

	class ListViewHolder {
		TextView category_name;
	}
}
