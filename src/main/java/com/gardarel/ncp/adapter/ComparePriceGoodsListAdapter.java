/*
 * Lists goods for price comparison, each row with name, price, picture and an add-to-cart button.
 * The shown price is the result of ObjectUtil.updatePrice on the price and the two transport fees,
 * formatted and prefixed with a yen sign. A logged-in user whose stored usertype is 0 who taps add
 * to cart gets an error tip. Anyone else gets a tip dialog, and a message with what 1 carrying the
 * tapped goods is posted to the handler given to the constructor.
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
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.io.Serializable;
import java.util.List;

public class ComparePriceGoodsListAdapter extends BaseAdapter {

	private List<Goods> list; // 数据源

	/**
	 * Receives add-to-cart requests as messages with what 1 and the goods under the bundle key
	 * "goods".
	 */
	private Handler handler;

	private Activity activity;

	private LayoutInflater mInflater;

	/**
	 * Holds the current row's goods only during getView; click listeners read the goods from the
	 * button tag because this field changes with every bind.
	 */
	private Goods goods;

	public ComparePriceGoodsListAdapter(Activity activity, List<Goods> list,
			Handler handler) {
		this.list = list;
		this.handler = handler;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
	}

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
		// The row id is the goods id narrowed to int.
		return list.get(position).getGoodsId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		goods = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.compareprice_list_item,
					null);
			vHolder = new ViewHolder();
			vHolder.goodname = (TextView) convertView
					.findViewById(R.id.goods_name);
			vHolder.price = (TextView) convertView
					.findViewById(R.id.goods_price);
			vHolder.goodsImg = (ImageView) convertView.findViewById(R.id.iv_goods);
			vHolder.btnAddToCart = (Button) convertView.findViewById(R.id.btn_add_to_cart);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.goodname.setText(goods.getGoodsName());
		// The computed price is formatted by ObjectUtil.formatPriceStr and shown after a yen sign.
		double priceTemp = ObjectUtil.updatePrice(goods.getPrice(),goods.getTransfee(),goods.getViptransfee(),1);
		vHolder.price.setText("¥"
				+ ObjectUtil.formatPriceStr(priceTemp));
		// The placeholder is set first so a recycled row does not keep the previous goods picture
		// while the new one loads.
		vHolder.goodsImg.setImageResource(R.drawable.nophoto);
		App.getInstance();
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + goods.getPic(), vHolder.goodsImg);
		
		// The goods rides on the button tag so the listener gets the row it was bound to, even
		// after the view is recycled for another position.
		vHolder.btnAddToCart.setTag(goods);
		vHolder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Missing preferences count as logged out (false) or no type (-1), so guests take
				// the add-to-cart path; only a logged-in user of type 0 is stopped with a tip.
				if(App.dataSharedPreferences.getBoolean("logined", false) && (App.dataSharedPreferences.getInt("usertype", -1)==0)){
					Tools.errorTip(activity, R.string.sellersaveshoppingtip);
				}else{
					Tools.openTipDialog(activity);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", (Serializable)v.getTag());
					
					// The handler's owner acts on what 1; the goods travels as a Serializable in
					// the message's data bundle.
					Message message = Message.obtain();
					message.what = 1;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView goodname;
		TextView price;
		ImageView goodsImg;
		Button btnAddToCart;
	}

}
