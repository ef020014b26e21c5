/*
 * Shows one row per order to pay, with order code, date, shop name and total price, reusing row
 * views through a ListViewHolder kept in the row tag.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.AndroidCartReulstData;

import java.util.List;

public class PayOrderListViewAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater layoutInflater;
	private List<AndroidCartReulstData> list;
	private AndroidCartReulstData data;
	
	
	public PayOrderListViewAdapter(Activity activity,List<AndroidCartReulstData> list){
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the shop id narrowed to int, so two orders from the same shop report the
		// same id.
		return list.get(position).getShopId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// data holds the order being bound; it is overwritten on each call and read only within
		// getView.
		data = list.get(position);
		ListViewHolder lv;
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.payorderlist_item, null);
			lv = new ListViewHolder();
			lv.ordercode = (TextView) convertView.findViewById(R.id.ordercode);
			lv.shopname = (TextView) convertView.findViewById(R.id.shopname);
			lv.price = (TextView) convertView.findViewById(R.id.price);
			lv.orderdate = (TextView) convertView.findViewById(R.id.orderdate);
			convertView.setTag(lv);
		}else{
			lv = (ListViewHolder) convertView.getTag();
		}
		lv.ordercode.setText(data.getOrdercode());
		lv.orderdate.setText(data.getOrderdate());
		lv.shopname.setText(data.getShopName());
		// The total is formatted by formatPriceStr and shown after the yen sign.
		lv.price.setText("¥"+ObjectUtil.formatPriceStr(data.getTotalprice()));
		return convertView;
	}

	class ListViewHolder{
		TextView ordercode;
		TextView orderdate;
		TextView shopname;
		TextView price;
	}
}
