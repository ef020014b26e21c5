/*
 * Binds a list of nearby Store records to rows showing logo, name, sale info, star rating and
 * phone, and lets the user dial a store from its row. getView reuses inflated rows through a
 * ViewHolder kept in the row's tag, so every field is set on each bind, including the hidden or
 * default cases, to clear values left from the store the row showed before. The adapter itself is
 * the click listener for the call buttons: each button carries its store's phone number as its
 * tag, and onClick reads it back to open the dialer. addPage appends a further page of stores to
 * the same list.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.Store;

import java.util.List;

public class NearbyStoreListAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater mInflater;
	private List<Store> list;
	private Activity activity;
	private Handler handler;
    private Store store;
    private Bundle bundle;
	
	public NearbyStoreListAdapter (Activity activity,List<Store> list,Handler handler){
		this.list= list;
		this.handler = handler;
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}
	
	/**
	 * Appends to the list passed to the constructor; null or empty pages are ignored, and no
	 * notifyDataSetChanged is called here.
	 */
	public void addPage(List<Store> list){
		if(ObjectUtil.isNotEmpty(list)){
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
		return list.get(position).getWeShopId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		store = list.get(position);
	    ViewHolder vHolder;
	    if(convertView==null){
	    	convertView = mInflater.inflate(R.layout.nearby_store_list_item, null);
	    	vHolder=new ViewHolder();
	    	vHolder.ivShopLogo=(ImageView) convertView.findViewById(R.id.iv_shop_logo);
	    	vHolder.tvShopName=(TextView) convertView.findViewById(R.id.tv_shop_name);
	    	vHolder.tvSaleInfo=(TextView) convertView.findViewById(R.id.tv_sale_info);
	    	vHolder.tvTelephone = (TextView) convertView.findViewById(R.id.tv_telephone);
	    	vHolder.rbStar=(RatingBar) convertView.findViewById(R.id.rb_star);
	    	vHolder.ibCall = (ImageButton) convertView.findViewById(R.id.ib_call);
	    	convertView.setTag(vHolder);
	    }else{
	    	vHolder=(ViewHolder) convertView.getTag();
	    }
	    
	    vHolder.tvShopName.setText(store.getWeShopName());
	    vHolder.tvSaleInfo.setText(store.getSaleInfo());
	    vHolder.tvTelephone.setText(store.getTelephone());
	    // A recycled row may still show the previous store's number and button, so both branches
	    // set visibility explicitly.
	    if(ObjectUtil.isNotEmpty(store.getTelephone())){//若此时电话号码不为空或者不为null
	    	vHolder.ibCall.setTag(store.getTelephone());//则为ibCall设置tag为电话号
	    	vHolder.ibCall.setOnClickListener(this);//并为Call按钮设置监听
	    	vHolder.ibCall.setVisibility(View.VISIBLE);//call图标可见
	    	vHolder.tvTelephone.setVisibility(View.VISIBLE);//电话号码可见
	    }else{
	    	vHolder.ibCall.setVisibility(View.GONE);//否则，图标不可见
	    	vHolder.tvTelephone.setVisibility(View.GONE);//否则，电话号码不可见
	    }
	    // Stores without a star value show zero stars rather than the previous row's rating.
	    if(ObjectUtil.isNotEmpty(store.getStars())){
	    	vHolder.rbStar.setRating(store.getStars().floatValue());
	    }else{
	    	vHolder.rbStar.setRating(0f);
	    }
	    // The logo URL is the image server base plus the logo path and a fixed query; without a
	    // logo the bundled placeholder is shown.
	    if(ObjectUtil.isNotEmpty(store.getWeShopLogo())){
	    	App.getInstance().mImageWorker.loadBitmap("http://203.0.113.10:82/"+store.getWeShopLogo()+"?w=300",vHolder.ivShopLogo);
	    }else{
	    	vHolder.ivShopLogo.setImageResource(R.drawable.nophoto);
	    }
		return convertView;
	}

	@Override
	public void onClick(View v) {
		   switch (v.getId()) {
			case R.id.ib_call:
				   // ACTION_DIAL only opens the dialer with the number filled in, without placing
				   // the call; the number is the tag set in getView.
				   Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+(String)v.getTag()));
				   activity.startActivity(intent);
				break;
	
			default:
				break;
			}
	}
	
	static class ViewHolder {
		ImageView ivShopLogo;
		TextView tvShopName;
		TextView tvSaleInfo;
		TextView tvTelephone;
		RatingBar rbStar;
		ImageButton ibCall;
	}
}
