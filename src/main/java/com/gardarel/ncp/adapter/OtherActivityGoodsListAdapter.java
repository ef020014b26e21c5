/*
 * Shows promotional goods as rows of title and promotional price, reusing each row's views through
 * a ViewHolder kept in the row tag; each row's id is the entry's actgoodsid.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.ActivityGoods;

import java.util.List;

public class OtherActivityGoodsListAdapter extends BaseAdapter{

	private List<ActivityGoods> agList;
	private LayoutInflater mInflater;
	
	public OtherActivityGoodsListAdapter(Context context,List<ActivityGoods> agList){
		this.agList=agList;
		this.mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return agList.size();
	}

	@Override
	public Object getItem(int position) {
		return agList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return agList.get(position).getActgoodsid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.otheractivitygoods_listitem, null);
			viewHolder=new ViewHolder();
			viewHolder.tvGoodsName=(TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.tvActPrice=(TextView) convertView.findViewById(R.id.tv_actprice);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvGoodsName.setText(agList.get(position).getTitle());
		// The promotional price is converted with Double.valueOf before formatPriceStr and then
		// prefixed with the yen sign.
		viewHolder.tvActPrice.setText("¥"+ObjectUtil.formatPriceStr(Double.valueOf(agList.get(position).getActprice())));
		return convertView;
	}
	
	/**
	 * Holds the two text views found once at inflation, so later binds skip findViewById.
	 */
	public class ViewHolder{
		TextView tvGoodsName;
		TextView tvActPrice;
	}

}
