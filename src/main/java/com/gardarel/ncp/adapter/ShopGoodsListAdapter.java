/*
 * Lists a seller's goods with name, price, stock amount and picture, and lets the seller open an
 * edit screen for any row. Rows come from a list the adapter keeps by reference and extends with
 * addPage. Tapping a row's options button passes that row's Goods to ModifyGoodActivity, started
 * for a result with request code 100, so the hosting Activity receives the outcome in
 * onActivityResult.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.ModifyGoodActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.List;

public class ShopGoodsListAdapter extends BaseAdapter implements View.OnClickListener {
    static class ViewHolder {
        TextView goodname;
        TextView price;
        TextView skucount;
        ImageButton imageButton;
        ImageView imageView;
    }

    private List<Goods> list;
    private LayoutInflater mInflater;
    /**
     * Holds the Goods of the row bound last, so it is only meaningful during getView; clicks read
     * their Goods from the button tag instead.
     */
    private Goods goods;
    private Activity activity;
    private Handler handler;
    private Bundle bundle;

    public ShopGoodsListAdapter(Activity activity, List<Goods> list, Handler handler) {
        this.list = list;
        this.handler = handler;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Appends a page in place and skips pages that ObjectUtil.isNotEmpty rejects; the list view
     * shows the new rows only after notifyDataSetChanged is called.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        goods = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.seller_center_goods_listitem, null);
            vHolder = new ViewHolder();
            vHolder.goodname = (TextView) convertView.findViewById(R.id.tv_goods_name);
            vHolder.price = (TextView) convertView.findViewById(R.id.price);
            vHolder.skucount = (TextView) convertView.findViewById(R.id.skucount);
            vHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            vHolder.imageButton = (ImageButton) convertView.findViewById(R.id.options);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        vHolder.goodname.setText(goods.getGoodsName());
        // Prefixes the yen sign to the text from ObjectUtil.formatPriceStr; the stock line joins
        // amount and unit with no space.
        vHolder.price.setText("\u00a5" + ObjectUtil.formatPriceStr(goods.getPrice()));
        vHolder.skucount.setText("" + goods.getAmount().toString() + goods.getUnit());
        // The placeholder is set on every bind before loadBitmap is asked for the goods picture,
        // replacing any picture left from a recycled row.
        vHolder.imageView.setImageResource(R.drawable.nophoto);
        App.getInstance();
        App.mImageWorker.loadBitmap("http://203.0.113.1:82/" + goods.getPic(), vHolder.imageView);
        vHolder.imageButton.setTag(goods);
        vHolder.imageButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The row's Goods goes into the Bundle under the key "goods" and must be Serializable for
        // putSerializable.
        bundle = new Bundle();
        bundle.putSerializable("goods", (Goods) v.getTag());
        Tools.changeActivityForResult(activity, ModifyGoodActivity.class, bundle, 100);
    }

}
