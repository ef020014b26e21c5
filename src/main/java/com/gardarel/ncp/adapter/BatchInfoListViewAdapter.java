/*
 * Binds a list of wholesale orders to order_list_item rows, showing the status text, order code,
 * trade money, shop name and up to three goods thumbnails for each order. getView fills a recycled
 * row through a ListViewHolder. It puts the row's OrderList, or its order code, as the tag on each
 * clickable part and makes the adapter itself the click listener. onClick reads that tag back and
 * opens the price detail, goods list, shop page or delivery tracking screen through
 * Tools.changeActivity. addPage appends later pages to the same list the adapter was built with.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.DeliveryTrackActivity;
import com.gardarel.ncp.ui.activity.OrderGoodslistActivity;
import com.gardarel.ncp.ui.activity.ShopIndexActivity;
import com.gardarel.ncp.ui.activitydialog.OrderPriceDetailActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

import java.util.List;

/**
 * 批发个人中心订单ListView Adapter
 */
public class BatchInfoListViewAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Activity activity;
	private List<OrderList> list;
	private LayoutInflater layoutInflater;
	private String status = "";
	/**
	 * Holds the row being bound in each getView call. onClick does not read it: it takes each
	 * order from the clicked view's tag, because by click time this field holds whichever row was
	 * bound last.
	 */
	private OrderList orderlist;
	private Handler handler;
	private Bundle bundle;

	public BatchInfoListViewAdapter(Activity activity, List<OrderList> list,
			String status, Handler handler) {
		this.list = list;
		layoutInflater = LayoutInflater.from(activity);
		this.status = status;
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Appends into the caller's list in place and skips a page that ObjectUtil.isNotEmpty rejects.
	 * It does not call notifyDataSetChanged itself, so the caller must do that before the list
	 * shows the new rows.
	 */
	public void addPage(List<OrderList> list) {
		if (ObjectUtil.isNotEmpty(list)) {
			this.list.addAll(list);
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder = null;
		
		orderlist = list.get(position);
		// Only a freshly inflated row looks up its child views. Recycled rows reuse the holder
		// saved as their tag, so each findViewById runs once per row view.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_list_item, null);
			holder = new ListViewHolder();
			holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
			holder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
			holder.batchPrice = (TextView) convertView
					.findViewById(R.id.batch_price);
			holder.tvBuyNum = (TextView) convertView
					.findViewById(R.id.tv_buy_num);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.llMultiOrder = (LinearLayout) convertView
					.findViewById(R.id.ll_multi_order);
			// There are three fixed thumbnail slots, and the loop below stops at this length, so
			// an order with more goods shows only its first three.
			holder.imageView = new ImageView[3];
			holder.imageView[0] = (ImageView) convertView
					.findViewById(R.id.iv_goods_1);
			holder.imageView[1] = (ImageView) convertView
					.findViewById(R.id.iv_goods_2);
			holder.imageView[2] = (ImageView) convertView
					.findViewById(R.id.iv_goods_3);
			holder.ll_order_price = (LinearLayout) convertView
					.findViewById(R.id.ll_order_price);
			holder.ll_goods = (LinearLayout) convertView
					.findViewById(R.id.ll_goods);
			holder.ll_order_no = (LinearLayout) convertView
					.findViewById(R.id.ll_order_no);
			holder.ivArOrderNo = (ImageView) convertView
					.findViewById(R.id.iv_ar_order_no);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		// Maps the numeric order status to its label: 0 awaiting payment, 2 awaiting shipment, 3
		// shipped, 4 completed. Any other value, including 1, leaves the label empty, so only the
		// prefix string is shown.
		String orderstatusString = "";
		switch (orderlist.getOrderstatus()) {
		case 0:
			orderstatusString = "待付款";
			break;
		case 2:
			orderstatusString = "待发货";
			break;
		case 3:
			orderstatusString = "已发货";
			break;
		case 4:
			orderstatusString = "交易成功";
			break;
		default:
			break;
		}

		// Each clickable part carries its own OrderList tag, so onClick knows which order was
		// tapped even after this row view is recycled for another position.
		holder.ll_goods.setTag(orderlist);
		holder.ll_goods.setOnClickListener(this);
		holder.ll_order_price.setTag(orderlist);
		holder.ll_order_price.setOnClickListener(this);
		holder.shopName.setTag(orderlist);
		holder.shopName.setOnClickListener(this);
		// 设置订单的状态
		holder.orderStatus.setText(new StringBuilder(activity.getString(R.string.order_status)).append(orderstatusString).toString());
		// 设置订单的编号
		holder.orderNo.setText(new StringBuilder(activity.getString(R.string.order_no)).append(orderlist.getOrderscode()).toString());
		// 设置订单的总价
		holder.batchPrice.setText("¥" + ObjectUtil.formatPriceStr(orderlist.getTrademoney()));
		// 设置商铺名字
		holder.shopName.setText(orderlist.getShopname());
		// 配送单号
		if(orderlist.getOrderstatus() == 3 || orderlist.getOrderstatus() == 4){
			// Only shipped (3) or completed (4) orders get a tracking link. The tag here is the
			// order code string, not the OrderList, and the ll_order_no case in onClick calls
			// toString on it.
			holder.ll_order_no.setTag(orderlist.getOrderscode());
			holder.ll_order_no.setOnClickListener(this);
			holder.ivArOrderNo.setVisibility(View.VISIBLE);
		}else{
			// The listener is cleared explicitly because a recycled row may still carry the one
			// set while it showed a shipped order.
			holder.ll_order_no.setOnClickListener(null);
			holder.ivArOrderNo.setVisibility(View.GONE);
		}

		// 设置订单商品信息
		App.getInstance();
		// The goods count picks the layout. One item shows the goods name and the first image.
		// More than one shows the piece total and several images. Zero hides the goods area
		// entirely.
		int count = orderlist.getList().size();
		holder.ll_goods.setVisibility(View.VISIBLE);
		if (count == 1) {
			holder.llMultiOrder.setVisibility(View.GONE);
			holder.tvGoodsName.setVisibility(View.VISIBLE);
			holder.tvGoodsName
					.setText(orderlist.getList().get(0).getGoodsName());
			App.mImageWorker
					.loadBitmap("http://183.56.160.141:82/"
							+ orderlist.getList().get(0).getPic(),
							holder.imageView[0]);
		} else if (count > 1) {
			holder.tvGoodsName.setVisibility(View.GONE);
			holder.llMultiOrder.setVisibility(View.VISIBLE);
			holder.tvBuyNum.setText("(共" + orderlist.getOrdergoodscount() + "件)");
			// The third slot is hidden when there are two goods. For example, a count of 2 loads
			// slots 0 and 1, and a count of 5 fills all three. The piece total above comes from
			// getOrdergoodscount, not from the list size.
			holder.imageView[2].setVisibility(count <= 2 ? View.GONE
					: View.VISIBLE);
			// only as many images as there are image views
			for (int i = 0; i < count && i < holder.imageView.length; i++) {
				App.mImageWorker
						.loadBitmap("http://183.56.160.141:82/" + orderlist.getList().get(i).getPic(),
								holder.imageView[i]);
			}
		} else {
			holder.ll_goods.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ListViewHolder {
		TextView orderStatus, orderNo, batchPrice, tvBuyNum, tvGoodsName, shopName;
		LinearLayout llMultiOrder, ll_order_price, ll_goods, ll_order_no;
		ImageView[] imageView;
		ImageView ivArOrderNo;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked child view; getView sets this one listener on all
		// four targets.
		switch (v.getId()) {
		case R.id.ll_order_price:
			Bundle bndPrice = new Bundle();
			// The whole OrderList is passed as a Serializable extra under "orderlist".
			OrderList orderlist = (OrderList) v.getTag();
			bndPrice.putSerializable("orderlist", orderlist);
			Tools.changeActivity(activity, OrderPriceDetailActivity.class, bndPrice);
			break;
		case R.id.ll_goods:
			Bundle bndList = new Bundle();
			OrderList order = (OrderList) v.getTag();
			// The goods list is opened by order code, with "csstatus" fixed to "0".
			bndList.putString("orderid", order.getOrderscode());
			bndList.putString("csstatus", "0");
			Tools.changeActivity(activity, OrderGoodslistActivity.class, bndList);
			break;
		case R.id.shop_name:
			OrderList orderlist1 = (OrderList) v.getTag();
			// The shop page opens only when the order has a shop id; otherwise the tap does
			// nothing.
			if(ObjectUtil.isNotEmpty(orderlist1.getShopid())){
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop_id", orderlist1.getShopid());
				Tools.changeActivity(activity, ShopIndexActivity.class, bundle);
			}
			
			break;
		case R.id.ll_order_no:
			Bundle bundle = new Bundle();
			// The tag is the order code string that getView sets for shipped or completed orders.
			bundle.putString("orderid", v.getTag().toString());
			Tools.changeActivity(activity, DeliveryTrackActivity.class, bundle);
		default:
			break;
		}
	}
}
