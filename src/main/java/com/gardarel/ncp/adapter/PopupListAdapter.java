/*
 * Backs a popup list of categories. Each row shows one category name, and its row id is the
 * category id. changeData swaps the list contents in place and then asks the bound view to redraw.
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

public class PopupListAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private List<Category> lCategory;
	
	public PopupListAdapter(Context context,List<Category> datas) {
		layoutInflater = LayoutInflater.from(context);
		lCategory = datas;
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
		// A row is inflated, and its name view cached in a holder stored as the view's tag, only
		// when no recycled row is passed in. Otherwise the holder is read back from the tag, so
		// findViewById runs once per inflated row.
		ListViewHolder lvHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.popupwindow_search_type_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		lvHolder.category_name.setText(lCategory.get(position).getCategoryName());
		return convertView;
	}
	
	class ListViewHolder {
		TextView category_name;
	}
	
	/**
	 * 动态刷新适配器
	 * @param mlCategory
	 */
	public void changeData(List<Category> mlCategory) {
		// The contents are copied into the same list the adapter was built with, so getCount and
		// getItem see the new data before notifyDataSetChanged triggers the redraw.
		lCategory.clear();
		lCategory.addAll(mlCategory);
		notifyDataSetChanged();
	}
}
