/*
 * Binds a list of second-level Category objects to rows showing each category's name and
 * description, reusing row views through a holder kept in the view tag. Row ids are the category
 * ids, so item clicks report the category id.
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

public class Category2seAdapter extends BaseAdapter {
	private List<Category> lCategory;	//2级分类集合
	private LayoutInflater layoutInflater;

	public Category2seAdapter(Context context, List<Category> lCategory) {
		layoutInflater = LayoutInflater.from(context);
		this.lCategory = lCategory;
	}

	@Override
	public int getCount() {
		return lCategory.size();
	}

	@Override
	public Object getItem(int position) {
		return lCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lCategory.get(position).getCategoryId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		// Inflates the row and caches its two text views only when no recycled view is passed; a
		// recycled view already carries its holder in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.category2se_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.category_describe = (TextView) convertView.findViewById(R.id.category_describe);
			lvHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		lvHolder.category_name.setText(lCategory.get(position).getCategoryName());
		// Both texts are rewritten on every bind so a recycled row matches its new position; a
		// null description is shown as an empty string.
		lvHolder.category_describe.setText(lCategory.get(position).getCategoryDesc()==null?"":lCategory.get(position).getCategoryDesc());
		return convertView;
	}
	
	class ListViewHolder {
		TextView category_describe;
		TextView category_name;
	}
}
