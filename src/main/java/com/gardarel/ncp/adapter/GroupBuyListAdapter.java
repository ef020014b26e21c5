/*
 * Lists group-buy deals in groupbuy_list_item rows: title, deal price, struck-through market
 * price, a colored sales count, a picture and an order button. The button's label, background and
 * enabled state follow from the start time, the end time and the remaining limit, checked in that
 * order. The adapter is also the button's click listener. A buyer who is not logged in is sent to
 * LoginActivity; otherwise the deal object goes to the handler in a message. addPage appends later
 * pages to the same list.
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
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.ActivityGoods;

import java.util.List;

public class GroupBuyListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<ActivityGoods> list;

	private Handler handler;

	/**
	 * Replaced with a fresh Bundle on each order click that gets past the login check.
	 */
	private Bundle bundle;

	/**
	 * Holds the item of the latest getView call and is overwritten on every bind.
	 */
	private ActivityGoods activityGoods;
	

	private Activity activity;
	

	private LayoutInflater mInflater;

	public GroupBuyListAdapter(Activity activity,
			List<ActivityGoods> activityGoods, Handler handler) {
		
		this.list = activityGoods;
		this.handler = handler;
		this.activity = activity;
		this.mInflater =
			LayoutInflater.from(activity);
	}

	public void addPage(List<ActivityGoods> newList) {

		// Null or empty pages are ignored; otherwise items are appended in order.
		if (ObjectUtil.isNotEmpty(newList)) {
			list.addAll(newList);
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
		// The row id is the deal's actgoodsid.
		return list.get(position).getActgoodsid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;
		activityGoods = list.get(position);
		// Child views are looked up only when a row is inflated; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.groupbuy_list_item,
					null);
			vHolder = new ViewHolder();

			vHolder.groupbuypic = (ImageView) convertView
					.findViewById(R.id.groupbuy_pic);
			vHolder.title = 
					(TextView) convertView.findViewById(R.id.goods_name);
			vHolder.activityprice = (TextView) convertView
					.findViewById(R.id.activity_price);
			vHolder.goodspriceoriginal = (TextView) convertView
					.findViewById(R.id.goods_price_original);
			vHolder.goodssales = (TextView) convertView
					.findViewById(R.id.goods_sales);
			vHolder.btngoorder = (Button) convertView
					.findViewById(R.id.btn_go_order);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.title.setText(activityGoods.getTitle());
		vHolder.activityprice.setText("¥"
				+ ObjectUtil.formatPriceStr(activityGoods.getActprice()));
		vHolder.goodspriceoriginal.setText("¥"
				+ ObjectUtil.formatPriceStr(activityGoods.getMarketprice()));
		//中划线
		Tools.setMiddleLine(vHolder.goodspriceoriginal);
		String saleamount = 
				String.format(activity.getString(R.string.saleamount), 
						activityGoods.getOrdercount());
		// The color is applied over the range 0 to length minus 3, for example 0 to 7 for a
		// 10-character text.
		Tools.setColorText(activity, saleamount
				, R.color.color_f90, 0, saleamount.length()-3,
				vHolder.goodssales);
		// The button carries its deal object, which onClick reads back. Tag and listener are reset
		// on every bind, so a recycled button points at the current deal.
		vHolder.btngoorder.setTag(activityGoods);
		vHolder.btngoorder.setOnClickListener(this);
		// 如果开始时间大于当前时间，团购还没有开始
		if (Tools.timeLag(activityGoods.getStarttime(),
				activityGoods.getNowtime()) < 0) {
			// Reached when the lag from start time to the item's own now time is negative. This
			// check comes first, so a deal that has not started never shows as ended or sold out.
			vHolder.btngoorder.setText(activity.getString(R.string.not_start));
			vHolder.btngoorder.setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.red_corner_btn_selector_for_groupbuy));
			vHolder.btngoorder.setEnabled(false);
		} else {

			// 如果当前时间不早于结束时间，团购结束
			if (Tools.timeLag(activityGoods.getNowtime(),
					activityGoods.getEndTime()) <= 0) {
				// Reached when the lag from now to end time is zero or negative, so a deal whose
				// end equals now counts as ended.
				vHolder.btngoorder.setText(activity.getString(R.string.already_end));
				vHolder.btngoorder.setBackgroundDrawable(
						activity.getResources().getDrawable(R.drawable.gray_corner_btn_selector));
				vHolder.btngoorder.setEnabled(false);
			} else {
				// 已售完
				if (activityGoods.getLimitamount() < 1) {
					// For a running deal, a limit below 1 (zero or negative) marks it sold out.
					vHolder.btngoorder.setText(activity.getString(R.string.sell_out));
					vHolder.btngoorder.setBackgroundDrawable(
							activity.getResources().getDrawable(R.drawable.gray_corner_btn_selector));
					vHolder.btngoorder.setEnabled(false);
				} else {
					vHolder.btngoorder.setText(activity.getString(R.string.buy_immediately));
					// Enabled state and background are set in every branch, since a recycled
					// button may still carry the disabled state of an earlier row.
					vHolder.btngoorder.setEnabled(true);
					vHolder.btngoorder.setBackgroundDrawable(
							activity.getResources().getDrawable(R.drawable.yellow_corner_btn_selector));
				}
			}
		}

		// The picture URL is the thumb path with a ?w=300 width hint on a fixed host, loaded
		// asynchronously by the app-wide image worker.
		String url =
				"http://203.0.113.1:82/" + activityGoods.getThumb() + "?w=300";
		App.getInstance().mImageWorker.loadBitmap(url,
				vHolder.groupbuypic);

		return convertView;
	}

	static class ViewHolder {

		ImageView groupbuypic;
		TextView title;
		TextView activityprice;
		TextView goodspriceoriginal;
		TextView goodssales;
		Button btngoorder;
	}

	@Override
	public void onClick(View v) {
		Message msg;
		switch (v.getId()) {

		case R.id.btn_go_order:
			//判断用户是否登录
			if (!App.dataSharedPreferences.getBoolean("logined", false)) {
				Tools.openToastShort(activity, "请先登录买家账号，才能参与团购。");
				Bundle bu = new Bundle();
				bu.putInt("jumpto", 0);
				// Opens login for a result with request code 11 and "jumpto" set to 0; the click
				// stops here and no message is sent.
				Tools.changeActivityForResult(activity, LoginActivity.class, bu, 11);
				return;
			}
			this.bundle = new Bundle();
			// The deal travels as a Serializable under "ag" with message code 3, which the handler
			// checks for.
			this.bundle.putSerializable("ag", (ActivityGoods) v.getTag());
			msg = handler.obtainMessage();
			msg.setData(this.bundle);
			msg.what = 3;
			handler.sendMessage(msg);
			break;
		}
	}

}
