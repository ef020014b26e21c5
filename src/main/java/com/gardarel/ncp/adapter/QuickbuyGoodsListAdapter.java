/*
 * Feeds a quick-buy goods list whose rows show name, price, image, buy amount and a check box.
 * Ticking a box flips the goods' checked flag, moves the static QuickBuyActivity.checkedNum
 * counter and sends message 2 to the handler. Touching the amount opens the amount dialog with
 * request code 10, and compare price opens the comparison screen with request code 100. Each
 * clickable view carries its Goods as its tag, so a listener acts on the row's current item.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.QuickBuyActivity;
import com.gardarel.ncp.ui.activitydialog.ComparePriceActivity;
import com.gardarel.ncp.ui.activitydialog.ModifyCartGoodsNumDialogActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.List;

public class QuickbuyGoodsListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List<Goods> list;
	private LayoutInflater mInflater;
	private Handler handler;
	/**
	 * Holds the item of the last row built by getView and is overwritten on every call.
	 */
	private Goods goods;
	private Activity activity;
	private Bundle bundle;

	public QuickbuyGoodsListAdapter(Activity activity, List<Goods> list,
			Handler handler) {
		this.list = list;
		this.handler = handler;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Appends a further page to the backing list and ignores pages that ObjectUtil.isNotEmpty
	 * rejects. It does not call notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void addPage(List<Goods> list) {
		if (ObjectUtil.isNotEmpty(list)) {
			this.list.addAll(list);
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
		return list.get(position).getGoodsId().intValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		goods = list.get(position);
		final ViewHolder vHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.quickbuy_list_item, null);
			vHolder = new ViewHolder();
			vHolder.goodname = (TextView) convertView
					.findViewById(R.id.goods_name);
			vHolder.price = (TextView) convertView
					.findViewById(R.id.goods_price);
			vHolder.goodsImg = (ImageView) convertView
					.findViewById(R.id.iv_goods);
			vHolder.comparePrice = (TextView) convertView
					.findViewById(R.id.tv_compare_price);
			vHolder.etBuyNum = (EditText) convertView
					.findViewById(R.id.et_buy_num);
			vHolder.cbQuickbuy = (CheckBox) convertView
					.findViewById(R.id.cb_quickbuy);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Tags and listeners are set on every call, not only at inflation, so a recycled row
		// points at the goods it now shows rather than the one it showed before.
		vHolder.cbQuickbuy.setChecked(goods.isChecked());
		vHolder.cbQuickbuy.setTag(goods);
		vHolder.cbQuickbuy.setOnClickListener(QuickbuyGoodsListAdapter.this);

		vHolder.goodname.setText(goods.getGoodsName());
		// The displayed price comes from ObjectUtil.updatePrice applied to price, transfee and
		// viptransfee with a final argument of 1.
		double priceTemp = ObjectUtil.updatePrice(goods.getPrice(), goods.getTransfee(), goods.getViptransfee(),1);
		vHolder.price.setText("¥" + ObjectUtil.formatPriceStr(priceTemp));
		// The placeholder is set before the load is requested, so a recycled row drops the
		// previous goods' picture first.
		vHolder.goodsImg.setImageResource(R.drawable.nophoto);
		vHolder.etBuyNum.setText(goods.getAmount().toString());
		vHolder.etBuyNum.setTag(goods);

		vHolder.etBuyNum.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only on ACTION_UP and returns false, so the touch still reaches the
				// EditText. The dialog receives flag 2, the row position and the goods taken from
				// the tag.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 2);
					bundle.putInt("position", position);

					bundle.putSerializable("goods", (Goods) v.getTag());
					Tools.changeActivityForResult(activity,
							ModifyCartGoodsNumDialogActivity.class, bundle, 10);
				}
				return false;
			}
		});

		App.getInstance();
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + goods.getPic(),vHolder.goodsImg);
		vHolder.comparePrice.setTag(goods);
		vHolder.comparePrice.setOnClickListener(this);
		return convertView;
	}

	static class ViewHolder {
		TextView goodname;
		TextView price;
		ImageView goodsImg;
		TextView comparePrice;
		EditText etBuyNum;
		CheckBox cbQuickbuy;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_quickbuy:
			((Goods) v.getTag()).setChecked(!((Goods) v.getTag()).isChecked());
			if (((Goods) v.getTag()).isChecked()) {
				QuickBuyActivity.checkedNum += 1;
			} else {
				QuickBuyActivity.checkedNum -= 1;
			}
			handler.sendEmptyMessage(2);
			break;
		case R.id.tv_compare_price:
			bundle = new Bundle();
			bundle.putSerializable("goods", (Goods) v.getTag());
			Tools.changeActivityForResult(activity, ComparePriceActivity.class,
					bundle, 100);
			break;
		default:
			break;
		}
	}
}
