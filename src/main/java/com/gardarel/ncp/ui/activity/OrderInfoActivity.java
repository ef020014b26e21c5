/*
 * Shows one order passed in the launching intent under "orderinfo": the order code, date, star
 * coins, paid amount and its goods in a list whose footer holds a total price. The list adapter
 * gets this activity's handler, so taps inside list rows come back as GOTOCOMMENT or SHOWBUY
 * messages in handleMessage. Each of those starts a child screen with request code 1001. When that
 * screen returns, onActivityResult finds the matching goods entry in the same OrderList the
 * adapter shows, flips a status flag and refreshes the list.
 */
package com.gardarel.ncp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.OrderGoodsListAdapter;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

public class OrderInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private OrderGoodsListAdapter orderGoodsListAdapter;
	private Handler handler;
	private TextView totalprice, tvStarCoin, tvPayedMoney;
	private TextView ordercode, orderdate;
	private LinearLayout llStarcoin;
	private RelativeLayout rl;
	/**
	 * Message codes the adapter posts through handler; for both, msg.obj must be a Bundle, which
	 * handleMessage extends and forwards.
	 */
	public static final int GOTOCOMMENT = 3;
	public static final int SHOWBUY = 4;
	private OrderList orderList;
	private String orderId;
	/**
	 * Stays true only when the intent has no extras; otherwise it is read from "sellerOrder" and
	 * chooses the title bar colour and the adapter's mode.
	 */
	private boolean sellerOrder = true;
	private String status= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		listView = (ListView) findViewById(R.id.listView1);
		View footerView = LayoutInflater.from(this).inflate(R.layout.orderinfo_footer, null);
		listView.addFooterView(footerView);
		totalprice = (TextView) footerView.findViewById(R.id.totalprice);
		llStarcoin = (LinearLayout) findViewById(R.id.ll_starcoin);
		tvStarCoin = (TextView) findViewById(R.id.tv_starcoin);
		tvPayedMoney = (TextView) findViewById(R.id.tv_payed_money);
		ordercode = (TextView) findViewById(R.id.ordercode);
		orderdate = (TextView) findViewById(R.id.orderdate);
		rl = (RelativeLayout) findViewById(R.id.title);
		// Constructed with this activity as callback, so messages sent by the adapter arrive in
		// handleMessage below.
		handler = new Handler(this);
		Bundle bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			orderList = (OrderList) bundle.get("orderinfo");
			sellerOrder = bundle.getBoolean("sellerOrder");
			rl.setBackgroundColor(sellerOrder ? getResources().getColor(R.color.red_title_bar_color) : getResources().getColor(R.color.title_bar_color));
			status = bundle.getString("status");
			if (ObjectUtil.isNotEmpty(orderList)) {
				// The star coin row is shown only for a positive amount; for zero or less it keeps
				// whatever visibility the layout gives it.
				if (orderList.getStarcoin().intValue() > 0) {
					llStarcoin.setVisibility(View.VISIBLE);
					tvStarCoin.setText(orderList.getStarcoin().toString());
				}
				tvPayedMoney.setText("¥" + ObjectUtil.formatPriceStr(orderList.getTrademoney()));

				orderId = orderList.getOrderscode();
				SpannableString ss = new SpannableString("订单编号:" + orderId);
				// The label "订单编号:" is five characters, so index 4 is the colon: the grey colour
				// covers the colon and the value after it, and the label text keeps its default
				// colour.
				ss.setSpan(new ForegroundColorSpan(Color.rgb(111, 111, 111)), 4, ss.length(),
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ordercode.setText(ss);
				ss = new SpannableString("下单时间:" + orderList.getCreatedate());
				ss.setSpan(new ForegroundColorSpan(Color.rgb(111, 111, 111)), 4, ss.length(),
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderdate.setText(ss);
				orderGoodsListAdapter = new OrderGoodsListAdapter(this, handler, orderList.getList(), sellerOrder, status);
				// The footer total is the price2 of the first goods entry, not a sum over the
				// list.
				totalprice.setText("¥" + ObjectUtil.formatPriceStr(orderList.getList().get(0).getPrice2()));
				listView.setAdapter(orderGoodsListAdapter);
				listView.setOnItemClickListener(this);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GOTOCOMMENT:
			// The Bundle comes from the adapter and gets the order code as "itemid"; fromFlag 1 is
			// passed to CommentActivity together with it.
			bundle = (Bundle) msg.obj;
			bundle.putString("itemid", orderId);
			bundle.putInt("fromFlag", 1);// 商品评论
			Tools.changeActivityForResult(this, CommentActivity.class, bundle, 1001);
			break;
		case SHOWBUY:
			// OrderShowActivity reads "goods" and "itemid" from this bundle when it submits; its
			// success result (12) lands in onActivityResult.
			bundle = (Bundle) msg.obj;
			bundle.putString("itemid", orderId);
			Tools.changeActivityForResult(this, OrderShowActivity.class, bundle, 1001);
			break;
		// Code 200 is handed to Tools.setImgSrc together with the content root view.
		case 200:
			Tools.setImgSrc(msg, getWindow().findViewById(android.R.id.content));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			switch (resultCode) {
			// Result 11 sets optionstatus2 to 1 on the matching entry; result 12, below, sets
			// optionstatus instead.
			case 11:
				Bundle bundleGoods = data.getExtras();
				if (ObjectUtil.isNotEmpty(bundleGoods) && ObjectUtil.isNotEmpty(bundleGoods.getSerializable("goods"))) {
					if (orderList.getList().size() > 0) {
						Goods goods = (Goods) bundleGoods.getSerializable("goods");
						for (int i = 0; i < orderList.getList().size(); i++) {
							Goods general = orderList.getList().get(i);
							// An entry matches only when both goods id and sku id are equal; only
							// the first match is updated, then the loop stops.
							if (general.getGoodsId().equals(goods.getGoodsId()) && general.getSku_id().equals(goods.getSku_id())) {
								orderList.getList().get(i).setOptionstatus2(1);
								orderGoodsListAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				break;
			case 12:
				bundleGoods = data.getExtras();
				if (ObjectUtil.isNotEmpty(bundleGoods) && ObjectUtil.isNotEmpty(bundleGoods.getSerializable("goods"))) {
					if (orderList.getList().size() > 0) {
						Goods goods = (Goods) bundleGoods.getSerializable("goods");
						for (int i = 0; i < orderList.getList().size(); i++) {
							Goods general = orderList.getList().get(i);
							if (general.getGoodsId().equals(goods.getGoodsId()) && general.getSku_id().equals(goods.getSku_id())) {
								orderList.getList().get(i).setOptionstatus(1);
								orderGoodsListAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 商品:点击商品 直接进入商品详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter seen here includes the footer as its last position, so a tap on the total
		// footer is ignored and only goods rows open the goods detail screen.
		if (position != parent.getAdapter().getCount() - 1) {
			bundle = new Bundle();
			bundle.putString("itemid", ((Goods) parent.getAdapter().getItem(position)).getGoodsId().toString());
			changeActivity(this, GoodsActivity.class, bundle);
		}
	}

	@Override
	public void finish() {
		// Every close reports RESULT_OK to the caller, whatever happened on this screen.
		setResult(Activity.RESULT_OK);
		super.finish();
	}
}
