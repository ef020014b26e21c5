/*
 * Shows the buyer's saved delivery addresses as rows with name, phone, a delivery-fee description
 * and the address, and marks one row as selected. The selection lives in curSelect and is changed
 * through setSelectedPos, which redraws the list; getView shows the check mark only at that
 * position. getDeliveryInfo builds the delivery text from the free-shipping flag and the two fees
 * given to the constructor. Each row's edit button opens NewOrEditBuyerInfoActivity for a result
 * with request code 222, passing the same flag and fees plus the row's Buyer.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.ui.activity.NewOrEditBuyerInfoActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Buyer;

import java.io.Serializable;
import java.util.List;

/**
 * 买家地址Adapter
 */
public class BuyerInfoAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Buyer> lb;
	private LayoutInflater layoutInflater;
	/**
	 * Stays null until a position is selected, and no row shows the check mark while it is null.
	 */
	private Integer curSelect;
	private Context mContext;
	private boolean isFull99;
	private double sendToBuyerAdressMoney;
	private double sendToAreaMoney;

	public BuyerInfoAdapter(Context context, List<Buyer> lb, boolean isFull99, double sendToBuyerAdressMoney, double sendToAreaMoney) {
		layoutInflater = LayoutInflater.from(context);
		this.lb = lb;
		this.mContext = context;
		this.isFull99 = isFull99;
		this.sendToBuyerAdressMoney = sendToBuyerAdressMoney;
		this.sendToAreaMoney = sendToAreaMoney;
	}

	public void addPage(List<Buyer> list) {
		if (ObjectUtil.isNotEmpty(list)) {
			lb.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return lb.size();
	}

	@Override
	public Object getItem(int position) {
		return lb.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns null when nothing has been selected yet, so unboxing the result straight into an int
	 * would throw.
	 */
	public Integer getSelectedPos(){
		return curSelect;
	}
	
	/**
	 * Redraws at once so the check mark moves to the new row.
	 */
	public void setSelectedPos(Integer pos){
		curSelect = pos;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder = null;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_buyer_info, null);
			lvHolder = new ListViewHolder();

			lvHolder.buyerName = (TextView) convertView.findViewById(R.id.tv_buyerName);
			lvHolder.buyerMoblie = (TextView) convertView.findViewById(R.id.tv_buyerMobile);
			lvHolder.deliveryType = (TextView) convertView.findViewById(R.id.tv_delivery_type);
			lvHolder.detailAddress = (TextView) convertView.findViewById(R.id.tv_detail_address);
			lvHolder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			lvHolder.ibEdit = (ImageButton) convertView.findViewById(R.id.ib_edit);

			convertView.setTag(lvHolder);

		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}

		lvHolder.buyerName.setText(lb.get(position).getBuyerName());
		// Uses the mobile number, falling back to the landline phone when the mobile is empty.
		lvHolder.buyerMoblie.setText(ObjectUtil.isNotEmpty(lb.get(position).getMobile()) ? lb.get(position).getMobile() : lb.get(position).getPhone());
		lvHolder.deliveryType.setText(getDeliveryInfo(lb.get(position).getDeliveryType()));
		lvHolder.detailAddress.setText(lb.get(position).getBuyerAddress());
		// The isNotEmpty guard runs before the Integer is unboxed for the position comparison.
		if(ObjectUtil.isNotEmpty(curSelect) && position == curSelect) {
			lvHolder.ivSelected.setVisibility(View.VISIBLE);
		} else {
			lvHolder.ivSelected.setVisibility(View.GONE);
		}
		// The Buyer travels on the button tag, so onClick can pass it to the edit screen without
		// knowing the position.
		lvHolder.ibEdit.setTag(lb.get(position));
		lvHolder.ibEdit.setOnClickListener(this);

		return convertView;
	}
	
	/**
	 * Type 1 is delivery to the buyer's address, 2 a pickup point and 3 delivery to an area. Types
	 * 1 and 3 read as free when isFull99 is set; otherwise "加", the formatted fee and "元" are
	 * inserted at the template's placeholder. Any other type returns an empty string.
	 */
	private String getDeliveryInfo(int deliveryType){
		String sendInfo = "";
		switch(deliveryType) {
			case 1:
				sendInfo = isFull99 ? mContext.getString(R.string.send_to_buyer_address_free) : String.format(mContext.getString(R.string.send_to_buyer_address), "加"+ObjectUtil.formatDoubleHasPoint(sendToBuyerAdressMoney)+"元");
				break;
			case 2:
				sendInfo = mContext.getString(R.string.send_to_pickpoint);
				break;
			case 3:
				sendInfo = isFull99 ? mContext.getString(R.string.send_to_buyer_address_free) : String.format(mContext.getString(R.string.send_to_area), "加"+ObjectUtil.formatDoubleHasPoint(sendToAreaMoney)+"元");
				break;
		}
		
		return sendInfo;
	}

	class ListViewHolder {
		TextView buyerName, buyerMoblie, deliveryType, detailAddress;
		ImageView ivSelected;
		ImageButton ibEdit;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_edit:
				Bundle bundle = new  Bundle();
				bundle.putBoolean("isFull99", isFull99);
				bundle.putDouble("sendToAreaMoney", sendToAreaMoney);
				bundle.putDouble("sendToBuyerAdressMoney", sendToBuyerAdressMoney);
				bundle.putBoolean("isNew", false);
				bundle.putSerializable("buyer", (Serializable)v.getTag());
				// mContext is cast to Activity here, so the adapter must be built with an
				// Activity. Request code 222 lets the host tell this result apart from others.
				Tools.changeActivityForResult((Activity)mContext, NewOrEditBuyerInfoActivity.class, bundle, 222);
				break;
		}
	}
}
