/*
 * Lists the orders chosen for batch payment, one batchorder_item row per OrderList, showing its
 * order code and the getOrdersmoney amount with a yuan sign. getView inflates a row only when no
 * recycled view is supplied; otherwise it reuses the ListViewHolder stored as the view's tag.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.OrderList;

import java.util.List;

/**
 * 批量付款Adapter
 */
public class BatchOrdersAdapter extends BaseAdapter {
	private Handler handler;
	private Context context;
	private List<OrderList> list;
	private LayoutInflater inflater;

	public BatchOrdersAdapter(Handler handler, Context context, List<OrderList> list) {
		this.handler = handler;
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are read straight from the list by position, so the list must not shrink without a
		// notifyDataSetChanged, or position can run past its end.
		OrderList orderList = list.get(position);
		ListViewHolder lvHolder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.batchorder_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.ordercode = (TextView) convertView.findViewById(R.id.ordercode);
			lvHolder.ordermoney = (TextView) convertView.findViewById(R.id.ordermoney);
			convertView.setTag(lvHolder);
		}else{
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		
		lvHolder.ordercode.setText(orderList.getOrderscode());
		// Shows the per-order amount from getOrdersmoney, while the order-center adapter shows
		// getTrademoney.
		lvHolder.ordermoney.setText("¥" + ObjectUtil.formatPriceStr(orderList.getOrdersmoney()));
		
		return convertView;
	}
	
	class ListViewHolder{
		TextView ordercode, ordermoney, batchmoney;
	}
}
