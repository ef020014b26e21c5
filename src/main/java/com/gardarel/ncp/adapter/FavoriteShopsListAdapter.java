/*
 * Binds favorited shops to favorite_shops_item rows, showing the name, main product line, star
 * rating and logo, with a ViewHolder kept in each row's tag. Each row's delete button carries the
 * favorite id of its shop. A click packs that id into a message for the handler given at
 * construction. getItemId derives row ids from the shop id string, and addPage appends further
 * pages to the list.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.Shop;

import java.util.List;

/**
 * 收藏的店铺的adapter
 */
public class FavoriteShopsListAdapter  extends BaseAdapter {

	
	private LayoutInflater layoutInflater;
	private List<Shop> list;
	/**
	 * Static, so it is shared across all instances; it holds the shop of the latest getView call.
	 */
	private static Shop shop;
	private Handler handler;
	private Message message;
	/**
	 * Created on the first delete and reused after that, with "favid" overwritten each time.
	 */
	private Bundle bundle;
	private Context mContext;
	
	public FavoriteShopsListAdapter(Context mContext,Handler handler,List<Shop> list){
		layoutInflater =LayoutInflater.from(mContext);
		this.list=list;
		this.handler = handler;
		this.mContext = mContext;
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
		long shopId= 0;
		try {
			// Parses the shop id string, so "1024" gives 1024; any failure, including a null or
			// non-numeric id, is logged and yields 0.
			shopId = Long.parseLong(list.get(position).getShopId());
		} catch (Exception e) {
			ObjectUtil.writeLog("转换失败", e.getLocalizedMessage());
			shopId =0;
		}
		return shopId;
	}

	@Override
	public View getView(int position, View convntView, ViewGroup parent) {
		ListViewHolder lvListViewHolder;
		
		shop = list.get(position);
		
		// The click listener is attached only when a row is inflated; a recycled row keeps its
		// listener, and only the button's tag changes below.
		if (convntView == null) {
			
			convntView = layoutInflater.inflate(R.layout.favorite_shops_item, null);
			lvListViewHolder = new ListViewHolder();
			lvListViewHolder.shopName =(TextView)convntView.findViewById(R.id.shop_name);
			lvListViewHolder.shopMainProduct = (TextView)convntView.findViewById(R.id.shop_main_product);
			lvListViewHolder.rbShopStars = (RatingBar)convntView.findViewById(R.id.rb_shop_stars);
			lvListViewHolder.shopLogo = (ImageView)convntView.findViewById(R.id.iv_shop_logo);
			lvListViewHolder.btn_delete = (Button)convntView.findViewById(R.id.btn_delete);
			lvListViewHolder.btn_delete.setOnClickListener(new LvOnclickListener());
			convntView.setTag(lvListViewHolder);
		} else {
			lvListViewHolder = (ListViewHolder)convntView.getTag();
		}
		// 复用的行也要指向当前店铺的收藏记录
		lvListViewHolder.btn_delete.setTag(shop.getFavid());
		//店铺名称
		lvListViewHolder.shopName.setText(shop.getShopName());
		//店铺主营商品
		lvListViewHolder.shopMainProduct.setText(mContext.getString(R.string.sale_range) +shop.getBrand());
		
		// The star value is converted through its string form, so "4.5" becomes a rating of 4.5.
		lvListViewHolder.rbShopStars.setRating(Float.parseFloat(shop.getStar().toString()));
		// A logo path is loaded from a fixed host with a ?w=300 width hint through the app-wide
		// image worker; an empty path shows the placeholder instead.
		if (ObjectUtil.isNotEmpty(shop.getLogpic())) 
		{
			String thumbnail = shop.getLogpic() + "?w=300";
			String url = "http://203.0.113.1:82/" + thumbnail;
			App.getInstance().mImageWorker.loadBitmap(url, lvListViewHolder.shopLogo);
		} else {
			lvListViewHolder.shopLogo.
					setImageResource(R.drawable.nophoto);  
		}	
		return convntView;
	
	}
	
	/**
	 * 更新列表
	 * @param list
	 */
	public void addPage(List<Shop> list){
		// Null or empty pages are skipped; other pages are appended in order.
		if(ObjectUtil.isNotEmpty(list)){
			this.list.addAll(list);
		}
	}
	
	class ListViewHolder {
		TextView shopName;
		RatingBar rbShopStars;
		TextView shopMainProduct;
		ImageView shopLogo;
		Button btn_delete;
	}
	
	class LvOnclickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Only the delete button's id is handled; clicks from any other view do nothing.
			switch(v.getId()){
				case R.id.btn_delete://删除对应的关注纪录
					if(!ObjectUtil.isNotEmpty(bundle)){
						bundle = new Bundle();
					}
					// No message is sent when the button carries no favorite id.
					if(ObjectUtil.isNotEmpty(v.getTag())){
						//发信息到线程，取消关注
						message = Message.obtain();
						// Code 3 is what the receiving handler checks for, and the id travels
						// under "favid".
						message.what = 3;
						bundle.putString("favid", v.getTag().toString());
						message.setData(bundle);
						handler.sendMessage(message);
					}
					break;
			}
		}
	}

}
