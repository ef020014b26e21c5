/*
 * Binds a list of favorited goods to favorite_goods_item rows, reusing row views through a
 * ListViewHolder kept in each view's tag. getView fills in the name, a price from ObjectUtil built
 * from the shop price and the normal and member shipping fees, the monthly sales and a picture. It
 * also stores the favorite id on the delete button. A click on that button sends the id to the
 * handler passed to the constructor, which does the actual removal. addPage appends later pages to
 * the same list that getCount and getView read.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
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
import com.gardarel.ncp.vo.Goods;

import java.util.List;

/**
 * 收藏的商品的adapter
 */
public class FavoriteGoodsListAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private List<Goods> list;
	/**
	 * Holds the item of the most recent getView call and is overwritten on every bind.
	 */
	private Goods goods ;
	private Handler handler;
	private Message message;
	/**
	 * Created on the first delete click and reused after that, so each click replaces its "favid"
	 * entry before the message is sent.
	 */
	private Bundle bundle;
	
	public FavoriteGoodsListAdapter(Context mContext,Handler handler,List<Goods> list){
		layoutInflater =LayoutInflater.from(mContext);
		this.list=list;
		this.handler = handler;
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
		// Always 0, so row ids carry no identity here.
		return 0;
	}
	
	public void addPage(List<Goods> list){
		// Null or empty pages are ignored; otherwise the new items go to the end of the shared
		// list, in order.
		if(ObjectUtil.isNotEmpty(list)){
			this.list.addAll(list);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		goods =  list.get(position);
		ListViewHolder lvHolder;
		
		// Only new rows are inflated and have their child views looked up; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.favorite_goods_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.goods_name = (TextView) convertView.	
					findViewById(R.id.goods_name);
			lvHolder.goods_price = (TextView) convertView.
					findViewById(R.id.goods_price);
			lvHolder.goods_price_original = (TextView) convertView
					.findViewById(R.id.goods_price_original);
			lvHolder.goods_sales = (TextView) convertView
					.findViewById(R.id.goods_sales);
			lvHolder.goods_iv = (ImageView) convertView.
					findViewById(R.id.iv_goods);
			lvHolder.btn_delete = (Button)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		
		//商品名称
		lvHolder.goods_name.setText(goods.getGoodsName());
		//商品价格
		lvHolder.goods_price.setText("¥"+ObjectUtil.formatPriceStr(
				ObjectUtil.updatePrice( //会员价含会员运费
				goods.getPrice().doubleValue(),//商城价
				goods.getTransfee().doubleValue(),//普通运费
				goods.getViptransfee().doubleValue(),//会员运费
				1)));
		
		lvHolder.goods_sales.setText("月销量："+goods.getSalevalue());
		//取消收藏按钮
		lvHolder.btn_delete.setOnClickListener(new LvOnclickListener());
		
		// With a picture path, the app-wide image worker loads the image asynchronously from a
		// fixed host with a ?w=300 width hint; without one, a placeholder drawable is shown.
		if(ObjectUtil.isNotEmpty(goods.getPic())){
				String url = "http://203.0.113.1:82/" + goods.getPic()+ "?w=300";
				App.getInstance().mImageWorker.loadBitmap(url, lvHolder.goods_iv);
		}else{
			lvHolder.goods_iv.setImageResource(R.drawable.nophoto);  
		}
		
		// Set on every bind, so a recycled button always carries the favorite id of the row it
		// currently shows.
		lvHolder.btn_delete.setTag(goods.getFavid());
		
		return convertView;
	}
	
	class ListViewHolder {
		ImageView goods_iv;
		TextView goods_name;
		TextView goods_price;
		TextView goods_sales;
		TextView goods_price_original;
		Button btn_delete;
	}

	/**
	 * ListView 内部监听器
	 */
	class LvOnclickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			if(!ObjectUtil.isNotEmpty(bundle)){
				bundle = new Bundle();
			}
			//发信息到线程，取消关注
			message = Message.obtain();
			// The receiving handler tells this request apart by code 3 and reads the id under the
			// "favid" key.
			message.what = 3;
			// Sends the string form of the favorite id stored on the button in getView.
			bundle.putString("favid", v.getTag().toString());
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}
