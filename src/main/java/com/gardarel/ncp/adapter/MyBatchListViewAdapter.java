/*
 * Binds a list of Batch records to order rows, each showing its time, total price, shop label and
 * up to three goods thumbnails. getView fills a row from one batch and reuses recycled rows
 * through a ListViewHolder kept in the view's tag. When the adapter's status is "0", each row
 * shows a pay button whose tag holds the batch id. onClick reads that tag and opens
 * OrderBatchActivityDialog with request code 10. addPage appends the next page to the same list
 * the rows are read from.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.gardarel.ncp.ui.activitydialog.OrderBatchActivityDialog;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Batch;

import java.util.List;

/**
 * @Description: 我的订单适配器
 */
public class MyBatchListViewAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	
	
	/**
	 * Fixed per adapter: "0" shows the pay button on every row, and any other value hides it on
	 * every row.
	 */
	private String status = "";
	/**
	 * Overwritten by each getView call, so afterwards it holds whichever row was bound last;
	 * clicks read the batch id from the button tag instead.
	 */
	private Batch batch;
	private List<Batch> list;
	private LayoutInflater layoutInflater;
	/**
	 * <ul>
	 * <li>属性说明：消息处理</li>
	 * </ul>
	 */
	private Handler handler;
	
	
	private Activity activity;
	private Bundle bundle;
	public MyBatchListViewAdapter(Activity context,List<Batch> list,String status,Handler handler) {
		super();
		this.list = list;
		layoutInflater = LayoutInflater.from(context); 
		this.status = status;
		this.handler=handler;
		activity=context;
	}
	
	/**
	 * Appends in place to the list passed to the constructor, and skips a null or empty page; the
	 * list view only shows the new rows after notifyDataSetChanged.
	 */
	public void addPage(List<Batch> page){
		if(ObjectUtil.isNotEmpty(page)){
			list.addAll(page);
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
		return Long.valueOf(list.get(position).getBatchid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		ListViewHolder lv = null;
		batch = list.get(position);
		// Only a freshly inflated row looks up its child views; a recycled row gets its holder
		// back from the tag, so every widget below must be set on both paths or it keeps values
		// from another batch.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_batch_list_item,
					null);
			lv = new ListViewHolder();
			lv.ordertime = (TextView)convertView.findViewById(R.id.order_time);
			lv.batchPrice = (TextView) convertView.findViewById(R.id.batch_price);
			lv.tvBuyNum=(TextView)  convertView.findViewById(R.id.tv_buy_num);
			lv.tvGoodsName=(TextView)  convertView.findViewById(R.id.goods_name);
			lv.shopName = (TextView)  convertView.findViewById(R.id.shop_name);
			lv.llMultiOrder = (LinearLayout) convertView.findViewById(R.id.ll_multi_order);
			lv.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
			lv.imageView = new ImageView[3];
			lv.imageView[0]=(ImageView)  convertView.findViewById(R.id.iv_goods_1);
			lv.imageView[1]=(ImageView)  convertView.findViewById(R.id.iv_goods_2);
			lv.imageView[2]=(ImageView)  convertView.findViewById(R.id.iv_goods_3);
			lv.button = (Button) convertView.findViewById(R.id.btn_pay_or_comment);			
			convertView.setTag(lv);
		} else {
			lv = (ListViewHolder) convertView.getTag();
		}
		
		lv.ordertime.setText(batch.getAddtime());
		lv.batchPrice.setText("¥"+ObjectUtil.formatPriceStr(batch.getTrademoney()));
		
		if (status.equals("0")) { // 待付款,显示立即支付按钮
			lv.button.setTag(batch.getBatchid());
			// Sets the id that onClick switches on, so a click reaches the pay case.
			lv.button.setId(R.id.btn_pay_or_comment);
			lv.button.setVisibility(View.VISIBLE);            
            lv.button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_corner_btn_selector));
			lv.button.setText(R.string.btn_pay_immediately);
			
		} else {// 其他隐藏按钮
			lv.button.setVisibility(View.GONE);
			lv.button.setTag("3");
		}
		// The adapter is the listener for every row's button, so the button's tag is the only way
		// to tell which row was clicked.
		lv.button.setOnClickListener(this);
		
		App.getInstance();
		// A batch with exactly one order shows that shop's name; any other count, zero included,
		// shows the multi-shop label.
		if(list.get(position).getTotalorder()==1){
			lv.shopName.setText("店铺："+batch.getShopname());
		}else{
			lv.shopName.setText("多店铺订单");
		}
		int length = batch.getGoodslist().size();
		lv.ll_goods.setVisibility(View.VISIBLE);
		// One goods item shows its name and first image, several show the count and thumbnails,
		// and none hides the goods area.
		if(length==1){
			lv.llMultiOrder.setVisibility(View.GONE);
			lv.tvGoodsName.setVisibility(View.VISIBLE);
			lv.tvGoodsName.setText(batch.getGoodslist().get(0).getGoodsName());
			App.mImageWorker.loadBitmap("http://203.0.113.1:82/"+batch.getGoodslist().get(0).getPic(), lv.imageView[0]);
		}else if(length>1){
			lv.tvGoodsName.setVisibility(View.GONE);
			lv.llMultiOrder.setVisibility(View.VISIBLE);
			lv.tvBuyNum.setText("(共"+batch.getTotalGoodsNum()+"件)");
			// The third slot is visible only for three or more items: two items load slots 0 and 1
			// and hide slot 2, while five items load slots 0 to 2 and skip the rest.
			lv.imageView[2].setVisibility(length>2?View.VISIBLE:View.GONE);
			// only as many images as there are slots in the item
			for(int i=0;i<length&&i<lv.imageView.length;i++){
				App.mImageWorker.loadBitmap("http://203.0.113.1:82/"+batch.getGoodslist().get(i).getPic(), lv.imageView[i]);
			}	
		}else{
			lv.ll_goods.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ListViewHolder {
		TextView ordertime; // 下单时间
		TextView tvGoodsName;//商品名		
		TextView batchPrice;//多件总价格
		TextView shopName;//店铺名字
		TextView tvBuyNum;
		ImageView[] imageView;
		Button button;
		LinearLayout llMultiOrder,ll_goods;
	}

	@Override
	public void onClick(View v) {
		// Only the pay button's id is handled; the batch id from the tag is passed as a string
		// under "batchid".
		switch (v.getId()) {
		case R.id.btn_pay_or_comment:
			bundle= new Bundle();
			bundle.putString("batchid", v.getTag().toString());
			Tools.changeActivityForResult(activity, OrderBatchActivityDialog.class,bundle,10);
			break;
			

		default:
			break;
		}
		
		
	}

}
