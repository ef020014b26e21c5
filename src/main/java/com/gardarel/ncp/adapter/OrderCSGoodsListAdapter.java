/*
 * Lists the goods of one order and, depending on a status string fixed at construction, shows
 * either each item's price and quantity or a button that leads to writing a comment or posting a
 * purchase photo for that item. getView reuses rows via a ListViewHolder in the row tag; for
 * status "1" or "2" it relabels the button and replaces its view id with 1001 or 1002, and
 * LvOnclickListener later switches on that id to pick the target activity. The clicked Goods
 * travels as the button's tag and, with the order id, is passed in a Bundle to the started
 * activity, which is opened for a result.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.CommentActivity;
import com.gardarel.ncp.ui.activity.OrderShowActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.List;

public class OrderCSGoodsListAdapter extends BaseAdapter {

	private List<Goods> list;
	private LayoutInflater layoutInflater;
	private Handler handler;
	private Goods goods;
	private Message message;
	private Activity activity;
	/**
	 * Compared with "0", "1" and "2" in getView; any other value changes neither the button nor
	 * the price block.
	 */
	private String csstatus;//0-显示价格与数量，1-待评论，2-待晒单
	private String orderid;
	private Bundle bundle;
	
	/**
	 * 
	 * @param activity
	 * @param handler
	 * @param list
	 * @param csstatus 用于区别订单是0已处于完成状态,1-待评论，2-待晒单，否则显示出现,0-取出goodprice和goodsnum
	 * @param orderid
	 */
	public OrderCSGoodsListAdapter(Activity activity,Handler handler,List<Goods> list,String csstatus,String orderid){
		layoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.list = list;
		this.handler = handler;
		this.csstatus = csstatus;
		this.orderid = orderid;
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
		return 0;
	}

	public void addPage(List<Goods> goods){
		if(ObjectUtil.isNotEmpty(goods)){
			list.addAll(goods);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		goods = list.get(position);
		ListViewHolder listViewHolder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.order_goods_item, null);
			listViewHolder = new ListViewHolder();
			listViewHolder.ll_goods_price_num = (LinearLayout) convertView.findViewById(R.id.ll_goods_price_num);
			listViewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			listViewHolder.goods_sku  = (TextView) convertView.findViewById(R.id.goods_sku);
			listViewHolder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			listViewHolder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			listViewHolder.goods_iv = (ImageView) convertView.findViewById(R.id.iv_goods);
			listViewHolder.btn_comment_or_showbuy = (Button) convertView.findViewById(R.id.btn_comment_or_showbuy);
			convertView.setTag(listViewHolder);
		}else{
			listViewHolder = (ListViewHolder) convertView.getTag();
		}
		// csstatus is the same for every row, so all rows take the same branch; equals is called
		// on it, so it cannot be null here.
		if(csstatus.equals("0")){
			listViewHolder.btn_comment_or_showbuy.setVisibility(View.GONE);
			listViewHolder.ll_goods_price_num.setVisibility(View.VISIBLE);
		}else if(csstatus.equals("1")){
			listViewHolder.ll_goods_price_num.setVisibility(View.GONE);
			listViewHolder.btn_comment_or_showbuy.setVisibility(View.VISIBLE);//设置为可视
			listViewHolder.btn_comment_or_showbuy.setText("发表评价");//文字为发表评价
			// The view id is overwritten so LvOnclickListener can tell a comment button (1001)
			// from a photo button (1002); after this the button no longer carries its layout id.
			listViewHolder.btn_comment_or_showbuy.setId(1001);//设置发表评论标识
		}else if(csstatus.equals("2")){
			listViewHolder.ll_goods_price_num.setVisibility(View.GONE);//并设置为不可视
			listViewHolder.btn_comment_or_showbuy.setVisibility(View.VISIBLE);
			listViewHolder.btn_comment_or_showbuy.setText("发表晒单");
			listViewHolder.btn_comment_or_showbuy.setId(1002);//设置发表晒单标识为1002
		}
		// The tag is reset on every bind, so a recycled button always opens the goods its row now
		// shows, not the one it was created for.
		listViewHolder.btn_comment_or_showbuy.setTag(goods);//设置商品列表下面的按钮的标识
		listViewHolder.btn_comment_or_showbuy.setOnClickListener(new LvOnclickListener());
		listViewHolder.goods_name.setText(goods.getGoodsName());
		listViewHolder.goods_sku.setText(goods.getSkudesc());
		// The formatted price is prefixed with the yen sign, and the quantity is shown as "×" plus
		// the amount, so an amount of 2 gives "×2".
		listViewHolder.goods_price.setText("¥"+ObjectUtil.formatPriceStr(goods.getPrice()));
		listViewHolder.goods_num.setText("×"+goods.getAmount());
		if(ObjectUtil.isNotEmpty(goods.getPic())){
			App.getInstance().mImageWorker.loadBitmap("http://203.0.113.10:82/"+goods.getPic()+"?w=300",listViewHolder.goods_iv);
		}else{
			listViewHolder.goods_iv.setImageResource(R.drawable.nophoto);
		}
		return convertView;
	}
	
	class ListViewHolder{
		LinearLayout ll_goods_price_num;
		TextView goods_name;
		TextView goods_sku;
		TextView goods_price;
		TextView goods_num;
		ImageView goods_iv;
		Button btn_comment_or_showbuy;//订单详情中每个商品内容的底部布局
	}
	
	//点击事件监听器，跳转至相应内容的Activity中,
	class LvOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		   // Reads the id set in getView; an id other than 1001 or 1002 falls through the switch
		   // and starts nothing.
		   int v_id = v.getId();
		   Bundle bundle = new Bundle();
		   switch(v_id){
		   		case 1001://去发表评论，通过fromFlag标识来源
                    bundle.putSerializable("goods", (Goods)v.getTag());
                    bundle.putString("itemid", orderid);
                    // fromFlag is set only on the comment path; both paths start their activity
                    // with request code 1001.
                    bundle.putInt("fromFlag", 1);
                    Tools.changeActivityForResult(activity, CommentActivity.class, bundle,1001);
                    break;
		   		case 1002://去发表晒单
                    bundle.putSerializable("goods", (Goods)v.getTag());
                    bundle.putString("itemid", orderid);
                    Tools.changeActivityForResult(activity, OrderShowActivity.class, bundle,1001);
                    break;
		   }
		}
    }
}
