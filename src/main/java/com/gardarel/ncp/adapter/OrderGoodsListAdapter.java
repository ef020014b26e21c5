/*
 * Shows the goods of an order with name, unit price, line total, SKU text and picture, plus a
 * small icon per row whose look and behavior depend on whether the list belongs to a seller order
 * and on the order status string. For a buyer order in status "10" or "4", an item still awaiting
 * its comment or photo gets a tappable icon; tapping it posts a Message carrying the item to the
 * Handler supplied by the owner, which decides what to open. Rows are reused through a
 * ListViewHolder in the row tag, so getView resets the icon's listener and clickability on each
 * bind before deciding.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.DateUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderGoodsListAdapter extends BaseAdapter {

	private List<Goods> list;
	private LayoutInflater layoutInflater;
	private Handler handler;
	private Goods goodtemp;
	/**
	 * When true, getCount leaves out the last list element and every row shows the small arrow
	 * icon with no listener.
	 */
	private boolean sellerOrder =true;
	private String status ="";
	private Context context;
	
	/**
	 * 
	 * @param context
	 * @param handler
	 * @param list
	 * @param sellerOrder
	 * @param status 订单状态，10-待评价，4-待晒单
	 */
	public OrderGoodsListAdapter(Context context,Handler handler,List<Goods> list ,boolean sellerOrder,String status){
		layoutInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.list = list;
		this.sellerOrder = sellerOrder;
		this.status = status;
		this.context = context;
	}
	
	public void addPage(List<Goods> goods){
		if(ObjectUtil.isNotEmpty(goods)){
			list.addAll(goods);
		}
	}
	
	@Override
	public int getCount() {
		// For a seller order the final element is not shown, so five goods give four rows.
		return sellerOrder? list.size()-1:list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.orderinfo_list_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.goodsName = (TextView) convertView.findViewById(R.id.sell_name);
			lvHolder.price = (TextView) convertView.findViewById(R.id.sell_price);
			lvHolder.price2 = (TextView) convertView.findViewById(R.id.sumprice);
			lvHolder.skudesc = (TextView) convertView.findViewById(R.id.tv_skudesc);
			lvHolder.btnComment = (ImageView) convertView.findViewById(R.id.btn_comment);
			lvHolder.pic = (ImageView) convertView.findViewById(R.id.sell_pic);
			convertView.setTag(lvHolder);
		}else{
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		goodtemp = list.get(position);
		lvHolder.goodsName.setText(goodtemp.getGoodsName());
		// Unit price and unit are shown on two lines, joined by a newline.
		lvHolder.price.setText(ObjectUtil.formatPriceStr(goodtemp.getPrice()).concat("\n").concat(goodtemp.getUnit()));
		// The line total is amount times price, passed through formatPriceStr and then rounded
		// half up to two decimals, so a formatted value of 7.5 displays as 7.50.
		lvHolder.price2.setText(
				new BigDecimal(ObjectUtil.formatPriceStr(goodtemp.getAmount() * goodtemp.getPrice()))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		if(ObjectUtil.isNotEmpty(goodtemp.getSkudesc())){
			
			lvHolder.skudesc.setVisibility(View.VISIBLE);
			lvHolder.skudesc.setText(goodtemp.getSkudesc());
		}else{
			lvHolder.skudesc.setVisibility(View.GONE);
		}
		// A recycled row may still hold the previous item's listener, so it is cleared first;
		// setOnClickListener further down makes the icon clickable again only when a listener is
		// attached.
		lvHolder.btnComment.setOnClickListener(null);
		lvHolder.btnComment.setClickable(false);
		if(sellerOrder){
			lvHolder.btnComment.setLayoutParams(new LinearLayout.LayoutParams(Tools.dip2px(context, 16),Tools.dip2px(context, 16)));
			lvHolder.btnComment.setImageResource(R.drawable.arrow_right);
	    }else if(
	    		//订单是待评价状态，并且该商品有待评价标识（optionstatus2）时
	    		(status.equals("10") && ObjectUtil.isNotEmpty(goodtemp.getOptionstatus2())) || 
	    		//订单是待晒单状态，并且该商品有晒单标识（optionstatus）时
	    		(ObjectUtil.isNotEmpty(goodtemp.getOptionstatus()) && status.equals("4"))
	    		){
	    	// Reached only for a buyer order whose item has a value in the flag matching the
	    	// status: optionstatus2 for "10", optionstatus for "4". The icon is enlarged here but
	    	// falls back to the small arrow when that flag is not 0.
	    	lvHolder.btnComment.setLayoutParams(new LinearLayout.LayoutParams(Tools.dip2px(context, 25),Tools.dip2px(context, 25)));
	    	// A flag of 0 marks the action as still pending; any other value shows the arrow and
	    	// attaches no listener.
	    	if((status.equals("10") && goodtemp.getOptionstatus2()==0) ){//待评价
	    		lvHolder.btnComment.setImageResource(R.drawable.btn_comment);
	    	}else if((status.equals("4") && goodtemp.getOptionstatus()==0)){
	    		lvHolder.btnComment.setImageResource(R.drawable.icon_show);
	      	}else{
	    		lvHolder.btnComment.setLayoutParams(new LinearLayout.LayoutParams(Tools.dip2px(context, 16),Tools.dip2px(context, 16)));
	    		lvHolder.btnComment.setImageResource(R.drawable.arrow_right);
	    	}
	    	lvHolder.btnComment.setTag(goodtemp);
	    	//当已经评价或者已经晒单后就不填添加点击监听器
	    	if((status.equals("10") && goodtemp.getOptionstatus2()==0) ||
	    		(status.equals("4") && goodtemp.getOptionstatus()==0)){
	    		lvHolder.btnComment.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			// what is 3 for status "10" and 4 otherwise, which here can only be status
		    			// "4"; the goods travel in a Bundle set as msg.obj rather than through
		    			// setData.
		    			Message msg = Message.obtain();
		    			Bundle bundle = new Bundle();
		    			bundle.putSerializable("goods", (Serializable)v.getTag());
		    			if(status.equals("10")){//待评价
		    				msg.what = 3;
		    			}else{
		    				msg.what = 4;//待晒单
		    			}
		    			msg.obj = bundle;
		    			handler.sendMessage(msg);
		    		}
		    	});
	    	}
	    }else{//非待晒单，非待评价，直接将键标志显示为灰色箭头（纯装饰）
	    	lvHolder.btnComment.setLayoutParams(new LinearLayout.LayoutParams(Tools.dip2px(context, 16),Tools.dip2px(context, 16)));
	    	lvHolder.btnComment.setImageResource(R.drawable.arrow_right);
	    }
		lvHolder.pic.setId(DateUtil.getTimeId());
		
		// There is no empty check here: the picture path is always appended to the image server
		// base.
		App.getInstance().mImageWorker.loadBitmap("http://203.0.113.10:82/"+goodtemp.getPic(), lvHolder.pic);
		convertView.setBackgroundResource(R.drawable.shop_goodsearch_list_imte_line);
		return convertView;
	}
	
	class ListViewHolder{
		TextView goodsName;
		TextView price;
		TextView skudesc;
		TextView price2;
		TextView salevalue;
		ImageView btnComment;
		ImageView pic;
	}
}
