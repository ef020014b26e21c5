/*
 * Binds a list of top-level Category objects to rows showing each category's name and picture,
 * reusing row views through a holder stored in the view tag. Row ids are the category ids, and
 * pictures are fetched by the app-wide image worker into the row's ImageView.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.vo.Category;

import java.util.List;

public class Category1stAdapter extends BaseAdapter {
	private List<Category> lCategory;	
	private LayoutInflater layoutInflater;

	public Category1stAdapter(Context context, List<Category> lCategory) {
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
		// Uses the category id as the row id, so an item-click listener receives the category id
		// directly as its id argument.
		return lCategory.get(position).getCategoryId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.category1st_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			lvHolder.category_iv = (ImageView) convertView.findViewById(R.id.category_iv);
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		lvHolder.category_name.setText(lCategory.get(position).getCategoryName());
		App.getInstance();
		// The image URL joins a fixed server prefix, the category's relative image path and a
		// width query of 300; a path "a/b.jpg" gives the prefix followed by "a/b.jpg?w=300".
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + lCategory.get(position).getCategoryImgUrl() + "?w=300", lvHolder.category_iv);
		return convertView;
	}

	class ListViewHolder {
		TextView category_describe;
		TextView category_name;
		ImageView category_iv;
	}
}
