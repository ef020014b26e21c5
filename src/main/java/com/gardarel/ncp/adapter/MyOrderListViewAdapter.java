/*
 * Binds OrderList records to order rows in the batch row layout, showing time, total, shop name
 * and up to three goods thumbnails. getView picks the row button's action from the adapter-wide
 * status and the order's fields, writing an action code into the button id and the order into its
 * tag. The adapter's onClick dispatches on that id. It either opens OrderGoodslistActivity or
 * posts a confirm or cancel Message to the constructor's handler. For orders awaiting review,
 * getView also records on the OrderList whether a comment or a show is due, and onClick passes
 * that on.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.OrderGoodslistActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.OrderList;

import java.util.List;

/**
 * @Description: 我的订单适配器
 */
public class MyOrderListViewAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	
	
	private String status = "";
	/**
	 * Overwritten on each getView call; clicks take the order from the button tag instead.
	 */
	private OrderList orderlist;
	private List<OrderList> list;
	private LayoutInflater layoutInflater;
	/**
	 * <ul>
	 * <li>属性说明：消息处理</li>
	 * </ul>
	 */
	private Handler handler;
	
	
	private Activity activity;
	private Bundle bundle;
	public MyOrderListViewAdapter(Activity context,List<OrderList> list,String status,Handler handler) {
		super();
		this.list = list;
		layoutInflater = LayoutInflater.from(context); 
		this.status = status;
		this.handler=handler;
		activity=context;
	}
	
	/**
	 * Appends in place to the constructor's list and ignores a null or empty page; rows appear
	 * after notifyDataSetChanged.
	 */
	public void addPage(List<OrderList> page){
		if(ObjectUtil.isNotEmpty(page)){
			list.addAll(page);
		}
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		ListViewHolder lv = null;
		orderlist = list.get(position);
		// Only a new row looks up its child views; recycled rows reuse the holder, so every widget
		// below is set on each bind.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_batch_list_item,
					null);
			lv = new ListViewHolder();
			lv.ordertime = (TextView)convertView.findViewById(R.id.order_time);
			lv.batchPrice = (TextView) convertView.findViewById(R.id.batch_price);
			lv.tvBuyNum=(TextView)  convertView.findViewById(R.id.tv_buy_num);
			lv.tvGoodsName=(TextView)  convertView.findViewById(R.id.goods_name);
			lv.shopName = (TextView)  convertView.findViewById(R.id.shop_name);
			lv.llMultiOrder = (LinearLayout) convertView.findViewById(R.id.ll_multi_order);
			lv.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
			lv.imageView = new ImageView[3];
			lv.imageView[0]=(ImageView)  convertView.findViewById(R.id.iv_goods_1);
			lv.imageView[1]=(ImageView)  convertView.findViewById(R.id.iv_goods_2);
			lv.imageView[2]=(ImageView)  convertView.findViewById(R.id.iv_goods_3);
			lv.button = (Button) convertView.findViewById(R.id.btn_pay_or_comment);			
			convertView.setTag(lv);
		} else {
			lv = (ListViewHolder) convertView.getTag();
		}
		
		lv.ordertime.setText(orderlist.getCreatedate());
		lv.batchPrice.setText("¥"+ObjectUtil.formatPriceStr(orderlist.getTrademoney()));
		lv.shopName.setText("店铺："+orderlist.getShopname());
		
		// Cancel is offered only for status "2" with paytype "1"; status "0" has no case here, so
		// those rows hide the button.
		if (status.equals("2") && orderlist.getPaytype().equals("1")) { // 待发货,显示取消订单按钮
			lv.button.setTag(orderlist);
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText(R.string.btn_cancelorder);
			lv.button.setId(1003);
		}  else if (status.equals("3")) { // 待收货,显示确认收货按钮
			lv.button.setTag(orderlist);
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText(R.string.btn_confirmreceipt);
			lv.button.setId(1002);
			
		} else if (status.equals("4")&&(ObjectUtil.isNotEmpty(orderlist.getOptionstatus())&&orderlist.getOptionstatus()==0||(ObjectUtil.isNotEmpty(orderlist.getOptionstatus2())&&orderlist.getOptionstatus2()==0))) { // 待评价
			// optionstatus2 takes priority, so an order with both at 0 is marked "1". The else
			// branch needs no null check: reaching it means the outer test passed through
			// optionstatus being present and 0, which marks "2".
			if(ObjectUtil.isNotEmpty(orderlist.getOptionstatus2())&&orderlist.getOptionstatus2()==0){
				orderlist.setCommentOrShow("1");
			}else if(orderlist.getOptionstatus()==0){
				orderlist.setCommentOrShow("2");
			}
			lv.button.setTag(orderlist);
			lv.button.setVisibility(View.VISIBLE);
			lv.button.setText("评价/晒单");
			lv.button.setId(1001);
			
		} else {// 其他隐藏按钮
			// The id keeps its last value, but the hidden button gets no clicks.
			lv.button.setVisibility(View.GONE);
			lv.button.setTag("3");
		}
		// One listener serves every row, so the clicked order is recovered only from the tag.
		lv.button.setOnClickListener(this);
		
		App.getInstance();
		int length = orderlist.getList().size();
		// Each branch sets the goods area's visibility itself, so a recycled row that was hidden
		// for an empty order becomes visible again.
		if(length==1){
			lv.ll_goods.setVisibility(View.VISIBLE);
			lv.llMultiOrder.setVisibility(View.GONE);
			lv.tvGoodsName.setVisibility(View.VISIBLE);
			lv.tvGoodsName.setText(orderlist.getList().get(0).getGoodsName());
			App.mImageWorker.loadBitmap("http://203.0.113.1:82/"+orderlist.getList().get(0).getPic(), lv.imageView[0]);
		}else if(length>1){
			lv.ll_goods.setVisibility(View.VISIBLE);
			lv.tvGoodsName.setVisibility(View.GONE);
			lv.llMultiOrder.setVisibility(View.VISIBLE);
			// The count comes from getOrdergoodscount, not the list size. A four-item list with a
			// count of 7 shows "7" and loads thumbnails into slots 0 to 2 only.
			lv.tvBuyNum.setText("(共"+orderlist.getOrdergoodscount()+"件)");
			lv.imageView[2].setVisibility(length>2?View.VISIBLE:View.GONE);
			// only as many images as there are slots in the item
			for(int i=0;i<length&&i<lv.imageView.length;i++){
				App.mImageWorker.loadBitmap("http://203.0.113.1:82/"+orderlist.getList().get(i).getPic(), lv.imageView[i]);
			}	
		}else{
			lv.ll_goods.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ListViewHolder {
		TextView ordertime; // 下单时间
		TextView tvGoodsName;//商品名		
		TextView batchPrice;//多件总价格
		TextView shopName;//店铺名字
		TextView tvBuyNum;
		ImageView[] imageView;
		Button button;
		LinearLayout llMultiOrder,ll_goods;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1001:
			bundle = new Bundle();
			bundle.putString("orderid", ((OrderList) v.getTag()).getOrderscode());
			// csstatus falls back to "0" when the order's commentOrShow is empty; otherwise it
			// carries the "1" or "2" set in getView.
			bundle.putString("csstatus", ObjectUtil.isNotEmpty(((OrderList) v.getTag()).getCommentOrShow())?((OrderList) v.getTag()).getCommentOrShow():"0");
			bundle.putString("status", status);
			Tools.changeActivityForResult(activity, OrderGoodslistActivity.class, bundle, 1001);
			break;
		case 1002:
			bundle = new Bundle();
			bundle.putSerializable("orderinfo", (OrderList) v.getTag());
			Message msg_confirm = Message.obtain();
			msg_confirm.setData(bundle);
			// The confirm-receipt button sends what 3 and the cancel button sends what 5, each
			// with the order serialized under "orderinfo".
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
			

		default:
			break;
		}
		
		
	}

}
