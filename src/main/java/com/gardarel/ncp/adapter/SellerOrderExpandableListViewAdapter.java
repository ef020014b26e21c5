/*
 * Drives an expandable list of seller orders: each group row shows an order's code and creation
 * date, and its children come from that order's list. The last child of every group is drawn as a
 * total line using its price2 instead of as a goods line. Both levels share one Holder class, and
 * the child layout toggles between two sub-layouts. addPage appends further orders without
 * notifying the view.
 */
package com.gardarel.ncp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.DateUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

import java.util.List;

public class SellerOrderExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Handler handler;
	private LayoutInflater layoutInflater;
	private List<OrderList> list;
	private OrderList orderList;
	private Goods goods;

	public SellerOrderExpandableListViewAdapter(Handler handler, Activity activity,
			List<OrderList> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(activity);
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the full size of the order's list, including the last entry, which is
		// shown as the total line.
		return list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so an id carries no identity
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Appends a further page of orders and ignores pages that ObjectUtil.isNotEmpty rejects. The
	 * caller must call notifyDataSetChanged itself.
	 */
	public void addPage(List<OrderList> list) {
		if (ObjectUtil.isNotEmpty(list)) {
			this.list.addAll(list);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Holder holder;
		orderList = list.get(groupPosition);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.seller_order_group_item, null);
			holder = new Holder();
			holder.ordercode = (TextView) convertView.findViewById(R.id.order_no);
			holder.ordertime = (TextView) convertView.findViewById(R.id.order_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.ordercode.setText(orderList.getOrderscode());
		holder.ordertime.setText(orderList.getCreatedate());
		return convertView;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder;

		// Every child is cast to Goods, so each entry in an order's list, including the total
		// entry, has to be a Goods.
		goods = (Goods) list.get(groupPosition).getList().get(childPosition);
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.seller_order_child_item, null);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
			holder.rlayout = (LinearLayout) convertView.findViewById(R.id.linesummoney);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_buy_num);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_goods);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both kinds of child share one layout and holder, so each branch sets both sub-layout
		// visibilities. That way a view recycled from the other kind shows the correct part.
		if (isLastChild) {
			holder.rlayout.setVisibility(View.VISIBLE);
			holder.linearLayout.setVisibility(View.GONE);
			holder.summoney = (TextView) convertView
					.findViewById(R.id.summoney);
			SpannableString ss = new SpannableString("合计:¥"
					+ ObjectUtil.formatPriceStr(goods.getPrice2()));
			// The red span starts at index 3, just after the three characters "合计:", so only the
			// currency sign and the amount are coloured. For example, in "合计:¥25.00" the part
			// "¥25.00" turns red.
			ss.setSpan(new ForegroundColorSpan(Color.RED), 3,
					ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.summoney.setText(ss);
		} else {
			holder.linearLayout.setVisibility(View.VISIBLE);
			holder.rlayout.setVisibility(View.GONE);
			holder.tvGoodsName.setText(goods.getGoodsName());
			holder.price.setText("¥" + ObjectUtil.formatPriceStr(goods.getPrice()));
			holder.amount.setText("数量:" + goods.getAmount());
			// Each goods image view receives a fresh id from DateUtil.getTimeId every time it is
			// bound, before its picture is requested.
			holder.imageView.setId(DateUtil.getTimeId());
			App.getInstance();
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + goods.getPic(), holder.imageView);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Holder {
		TextView ordercode;
		TextView ordertime;
		ImageView imageView;
		TextView tvGoodsName;
		TextView price;
		TextView amount;
		TextView summoney;
		LinearLayout rlayout;
		LinearLayout layout;
		LinearLayout linearLayout;
	}
}
