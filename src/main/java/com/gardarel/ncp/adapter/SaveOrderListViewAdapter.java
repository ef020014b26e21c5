/*
 * Shows a single order row for one activity goods item on the group-buy save-order screen. getView
 * inflates a fresh row on every call and fills in shop, title, unit and total price, amount and
 * image. When privatecompany is "1", it can offer a button that opens UseMembergradeActivity. If
 * stars are already applied, it instead shows the star count and a cancel button that resets
 * usestar to 0 and sends the goods as message 4.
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
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.SaveOrderForGroupBuyActivity;
import com.gardarel.ncp.ui.activitydialog.UseMembergradeActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.ActivityGoods;

/**
 * 保存订单的listview的适配器
 */
public class SaveOrderListViewAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater layoutInflater;
	private ActivityGoods ag;
	private Handler handler;
	/**
	 * This constructor value is forwarded to UseMembergradeActivity, while the visibility check
	 * reads the static SaveOrderForGroupBuyActivity.surplus instead.
	 */
	private int surplus;

	public SaveOrderListViewAdapter(Activity activity, ActivityGoods ag,
									int surplus, Handler handler) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.ag = ag;
		this.surplus = surplus;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// There is always exactly one row, for ag, and getItem ignores the position.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return ag;
	}

	@Override
	public long getItemId(int position) {
		return ag.getActgoodsid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.save_order_list_item, null);
		int goodsnum;
		TextView shopName = (TextView) view.findViewById(R.id.tv_shopname);
		shopName.setText(ag.getShopname());
		TextView sellcount = null;
		// An amount of 0 is treated as 1, so the total equals one unit's price. For example,
		// actprice 12.5 with amount 0 shows 12.5 as the total and "×1" as the count.
		if (ag.getAmount() == 0) {
			goodsnum = 1;
		} else {
			goodsnum = ag.getAmount();
		}
		TextView sumprice = (TextView) view.findViewById(R.id.summoney);
		sumprice.setText("¥"+ObjectUtil.formatPriceStr((ag.getActprice() * goodsnum)));
		sellcount = (TextView) view.findViewById(R.id.sellcount);
		sellcount.setText(goodsnum + "");
		Button button = (Button) view.findViewById(R.id.useb);
		// The shop id, or 0 when ObjectUtil.isNotEmpty rejects it, is stored on both buttons. The
		// click handler reads it back through String.valueOf and Integer.parseInt.
		button.setTag(ObjectUtil.isNotEmpty(ag.getShopid()) ? ag.getShopid() : 0);
		TextView startip = (TextView) view.findViewById(R.id.startip);
		Button btnsc = (Button) view.findViewById(R.id.usesc);
		btnsc.setTag(button.getTag());
		if (ObjectUtil.isNotEmpty(ag.getPrivatecompany())
				&& ag.getPrivatecompany().equals("1")) {
			if (SaveOrderForGroupBuyActivity.surplus > 0) {
				// The button becomes visible only with a positive static surplus and a stored
				// userclass other than 2, where a missing key reads as -1. It is hidden again
				// below when stars are in use.
				if (App.dataSharedPreferences.getInt("userclass", -1) != 2)
					button.setVisibility(View.VISIBLE);
			}
			if (ObjectUtil.isNotEmpty(ag.getUsestar())
					&& ag.getUsestar() > 0) {
				button.setVisibility(View.GONE);
				// Keeps the first four characters of the label's existing text and appends the
				// star count, so that text must be at least four characters long.
				startip.setText(startip.getText().toString().substring(0, 4)
						+ ag.getUsestar());
				startip.setVisibility(View.VISIBLE);
				btnsc.setVisibility(View.VISIBLE);
				btnsc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ag.setUsestar(0);
						Bundle bundle = new Bundle();
						bundle.putSerializable("activitygoods", ag);
						Message message = Message.obtain();
						message.setData(bundle);
						message.what = 4;
						handler.sendMessage(message);
					}
				});
			} else {
				startip.setVisibility(View.GONE);
				btnsc.setVisibility(View.GONE);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("surplus", SaveOrderListViewAdapter.this.surplus);
					b.putInt("fromFlag", 1);
					b.putSerializable("activitygoods", ag);
					b.putInt("shopid", Integer.parseInt(String.valueOf(v.getTag())));
					Tools.changeActivityForResult(activity,
							UseMembergradeActivity.class, b, 0);
				}
			});
		} else {
				button.setVisibility(View.GONE);
		}
		TextView tvGoodsName = (TextView) view.findViewById(R.id.goods_name);
		tvGoodsName.setText(ag.getTitle());
		TextView price = (TextView) view.findViewById(R.id.goods_price);
		// 现价
		price.setText("¥" + ObjectUtil.formatPriceStr(ag.getActprice()));
		TextView tvCount = (TextView) view.findViewById(R.id.tv_buy_num_cart);
		tvCount.setText("×" + goodsnum);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_goods);
		App.getInstance();
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + ag.getThumb() + "?w=300",
				imageView);
		return view;
	}
}
