/*
 * Feeds a two-level list in which each group is an OrderList and its children are the Goods in
 * that order. getGroupView picks one action for the group's button from the adapter-wide status
 * and the order's own fields, storing the action code in the button id and the payload in its tag.
 * A click listener made on each bind dispatches on that id. It either opens OrderInfoActivity or
 * OrderBatchActivityDialog, or posts a Message to the constructor's handler, which then handles
 * confirm and cancel. getChildView shows one goods item with its name, price, amount and image.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.OrderInfoActivity;
import com.gardarel.ncp.ui.activitydialog.OrderBatchActivityDialog;
import com.gardarel.ncp.util.DateUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

import java.util.List;

/**
 * 我的订单适配器，二级列表
 */
public class MyOrderExpandableListViewAdapter extends BaseExpandableListAdapter {

	private List<OrderList> list=null;
	private String status="";
	private LayoutInflater layoutInflater;
	private Activity activity;
	private Bundle bundle;
	private Goods goods;
	/**
	 * Reassigned on every group bind; the click listener takes its order from the button tag, not
	 * from this field.
	 */
	private OrderList orderList;
	private Handler handler;	
	
	public MyOrderExpandableListViewAdapter(Activity context,List<OrderList> list,String status,Handler handler) {
		super();
		this.list=list;
		this.layoutInflater = LayoutInflater.from(context);
		this.status=status;
		this.activity=context;
		this.handler=handler;
	}
	

	@Override
	public int getGroupCount() {

		return list.size();
		
	}
	/**
	 * Appends in place to the constructor's list and skips a null or empty page; the view needs
	 * notifyDataSetChanged to show the new groups.
	 */
	public void addPage(List<OrderList> page){
		if(ObjectUtil.isNotEmpty(page)){
			list.addAll(page);
		}
	}
	@Override
	public int getChildrenCount(int groupPosition) {

			return list.get(groupPosition).getList().size();
		
		
	}

	@Override
	public Object getGroup(int groupPosition) {

		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return list.get(groupPosition).getList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Group ids are plain positions, in line with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the goods id narrowed to an int, then widened to the long return type.
		return list.get(groupPosition).getList()
				.get(childPosition).getGoodsId().intValue();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View VIEW,
			ViewGroup parent) {
		ListViewHolder lv = null;
		orderList=list.get(groupPosition);
		// Child views are looked up only on inflate; the holder keeps a direct reference to the
		// button, so later changes to its id do not break binds of a recycled group view.
		if (VIEW == null) {
			VIEW = layoutInflater.inflate(R.layout.order_group_item, null);
			lv = new ListViewHolder();
			lv.button = (Button) VIEW.findViewById(R.id.btn_pay_or_comment);
			lv.ordercode = (TextView) VIEW.findViewById(R.id.order_no);				
			lv.ordertime = (TextView) VIEW.findViewById(R.id.order_time);
			VIEW.setTag(lv);
		} else {
			lv = (ListViewHolder) VIEW.getTag();
		}
				
		// Checked in order, so the first match decides the button: status "4" with optionstatus 0
		// gets the fixed-text button under id 1001, while status "4" with optionstatus 1 or
		// missing falls through to the hidden case.
		if (status.equals("0")) { // 待付款,显示立即支付按钮
			lv.button.setTag(orderList.getBatchid());
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText(R.string.btn_pay_immediately);
			lv.button.setId(R.id.btn_pay_or_comment);
			
		}  else if (status.equals("2") && orderList.getPaytype().equals("1")) { // 显示取消订单按钮
			lv.button.setTag(orderList);
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText(R.string.btn_cancelorder);
			lv.button.setId(1003);
			
		}else if (status.equals("3")) { // 待收货,显示确认收货按钮
			lv.button.setTag(orderList);
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText(R.string.btn_confirmreceipt);
			lv.button.setId(1002);
			
		} else if (status.equals("4") && ObjectUtil.isNotEmpty(orderList.getOptionstatus())&&orderList.getOptionstatus()==0) { // 待评价
			lv.button.setTag(orderList);
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText("晒单");
			lv.button.setId(1001);
			
		}else if (status.equals("10")&&ObjectUtil.isNotEmpty(orderList.getOptionstatus2())&&orderList.getOptionstatus2()==0) { // 待评价
			// Status "10" reuses id 1001, so its click opens the same order info screen as status
			// "4".
			lv.button.setId(1001);
			lv.button.setText(R.string.comment);
			lv.button.setVisibility(View.VISIBLE);
			
			lv.button.setTag(orderList);
		} else {// 其他隐藏按钮
			// The id keeps whatever the last bind set, but a hidden button receives no clicks.
			lv.button.setVisibility(View.GONE);
			lv.button.setTag("3");
		}
				
		lv.ordercode.setText(orderList.getOrderscode());
		lv.ordertime.setText(orderList.getCreatedate());
		// A new listener is created on every bind; it reads status, activity and handler from the
		// adapter when clicked.
		lv.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 1001:
					bundle = new Bundle();
					// The order travels serialized under "orderinfo", together with sellerOrder
					// false and the adapter's status.
					bundle.putSerializable("orderinfo", (OrderList) v.getTag());
					bundle.putBoolean("sellerOrder", false);
					bundle.putString("status", status);
					Tools.changeActivityForResult(activity, OrderInfoActivity.class, bundle, 1001);
					break;
				case 1002:
					bundle = new Bundle();
					bundle.putSerializable("orderinfo", (OrderList) v.getTag());
					Message msg_confirm = Message.obtain();
					msg_confirm.setData(bundle);
					// The confirm-receipt button sends what 3 and the cancel button sends what 5,
					// each with the order under "orderinfo"; the handler decides what happens
					// next.
					msg_confirm.what=3;
					handler.sendMessage(msg_confirm);
					break;
				case 1003:
					bundle = new Bundle();
					bundle.putSerializable("orderinfo", (OrderList) v.getTag());
					Message msg_cancel = Message.obtain();
					msg_cancel.setData(bundle);
					msg_cancel.what=5;
					handler.sendMessage(msg_cancel);
					break;
				case R.id.btn_pay_or_comment:
					bundle= new Bundle();
					// The batch id goes in as a Serializable string under "batchid", with request
					// code 10.
					bundle.putSerializable("batchid", v.getTag().toString());
					Tools.changeActivityForResult(activity, OrderBatchActivityDialog.class,bundle,10);
					break;

				default:
					break;
				}
				
			}
		});
		

		return VIEW;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View VIEW, ViewGroup parent) {
		
		ListViewHolder lv = null;
		goods=list.get(groupPosition).getList()
				.get(childPosition);
		if (VIEW == null) {
			VIEW = layoutInflater.inflate(R.layout.order_child_item,null);
			lv = new ListViewHolder();
			lv.tvGoodsName = (TextView)VIEW.findViewById(R.id.goods_name);
			lv.price =(TextView) VIEW.findViewById(R.id.goods_price);
			lv.amount=(TextView) VIEW.findViewById(R.id.tv_buy_num);
			lv.imageView=(ImageView)  VIEW.findViewById(R.id.iv_goods);			
			VIEW.setTag(lv);
		} else{
			lv = (ListViewHolder) VIEW.getTag();
		}
		
		lv.tvGoodsName.setText(goods.getGoodsName());
		lv.price.setText("¥"+ObjectUtil.formatPriceStr(goods.getPrice()));
		lv.amount.setText("数量:"+goods.getAmount());
		// Each child bind gives the image view a fresh id from DateUtil.getTimeId before its image
		// is requested.
		lv.imageView.setId(DateUtil.getTimeId());	
		App.getInstance();
		App.mImageWorker.loadBitmap("http://203.0.113.1:82/"+goods.getPic(), lv.imageView);
		return VIEW;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every goods row can be selected.
		return true;
	}

	/**
	 * 二级列表
	 */
	class ListViewHolder {
		TextView ordercode; // 订单号
		TextView ordertime; // 下单时间	
		TextView tvGoodsName;//商品名
		TextView price;//价格		
		TextView amount;//数量
		ImageView imageView;
		Button button;
	}

	}
