/*
 * Shows goods search results with name, price, unit price, sales count, seller company and
 * picture, plus an add-to-cart button on each row. Rows come from a list kept by reference and
 * extended by addPage. The button does not change a cart itself: after a user-type check it opens
 * a tip dialog and posts a message with code 2, carrying the row's Goods, to the handler given to
 * the constructor.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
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
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.io.Serializable;
import java.util.List;

public class ShopSearchGoodsListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Goods> goods;
    /**
     * Goods of the row bound last; clicks read their Goods from the button tag because this field
     * changes with every getView.
     */
    private Goods goodtemp;
    private Handler handler;
    private boolean isShopGoodsSearch;
    private Activity activity;

    public ShopSearchGoodsListAdapter(Activity activity, Context context, Handler handler,
                                      List<Goods> goods, boolean isShopGoodsSearch) {
        layoutInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.isShopGoodsSearch = isShopGoodsSearch;
        this.goods = goods;
        this.activity = activity;
        this.context = context;
    }

    public void addPage(List<Goods> list) {
        if (ObjectUtil.isNotEmpty(list)) {
            goods.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the goods id truncated to int as the row id.
        return goods.get(position).getGoodsId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListViewHolder lvHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shop_search_goodslist_item, null);
            lvHolder = new ListViewHolder();
            lvHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            lvHolder.price = (TextView) convertView.findViewById(R.id.goods_price);
            lvHolder.salevalue = (TextView) convertView.findViewById(R.id.goods_sales);
            lvHolder.goodsPriceOriginal = (TextView) convertView.findViewById(R.id.goods_price_original);
            lvHolder.pic = (ImageView) convertView.findViewById(R.id.merchandise_pic);
            lvHolder.btnAddToCart = (Button) convertView.findViewById(R.id.btn_add_to_cart);
            lvHolder.company = (TextView) convertView.findViewById(R.id.company);
            convertView.setTag(lvHolder);
        } else {
            lvHolder = (ListViewHolder) convertView.getTag();
        }
        goodtemp = goods.get(position);
        lvHolder.company.setText(goodtemp.getCompany());
        // The company view is tagged with the row's shop id.
        lvHolder.company.setTag(goodtemp.getShopId());
        // Visibility is set on every bind so a recycled row never keeps the previous row's button
        // state.
        lvHolder.btnAddToCart.setVisibility(goodtemp.isShowBuyBtn() ? View.VISIBLE : View.GONE);
        lvHolder.btnAddToCart.setTag(goodtemp);
        lvHolder.btnAddToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A signed-in user whose usertype is 0 gets an error tip instead; anyone else,
                // including users not signed in, gets the message sent.
                if (App.dataSharedPreferences.getBoolean("logined", false)
                        && App.dataSharedPreferences.getInt("usertype", -1) == 0) {
                    Tools.errorTip(context, R.string.sellersaveshoppingtip);
                } else {
                    Tools.openTipDialog(context);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goods", (Serializable) arg0.getTag());
                    // Message.obtain takes a message from the global pool; what is 2 and the Goods
                    // travels in the bundle under "goods".
                    Message message = Message.obtain();
                    message.what = 2;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });
        lvHolder.goodsName.setText(goodtemp.getGoodsName());
        lvHolder.price.setText("¥" + ObjectUtil.formatPriceStr(goodtemp.getNewprice()));
        // Unit price is newprice divided by changeweight, shown per changeunit when set or else
        // per unit; e.g. newprice 20 and changeweight 2.5 give formatPriceStr(8.0), then "/" and
        // the unit.
        lvHolder.goodsPriceOriginal
                .setText(ObjectUtil.formatPriceStr(Double.valueOf(goodtemp.getNewprice().doubleValue() / goodtemp.getChangeweight()))
                        + "/"
                        + (ObjectUtil.isNotEmpty(goodtemp.getChangeunit()) ? goodtemp.getChangeunit() : goodtemp
                        .getUnit()));
        // The sales count follows a fixed label string.
        lvHolder.salevalue.setText("销量：" + goodtemp.getSalevalue());
        if (ObjectUtil.isNotEmpty(goodtemp.getPic())) {
            App.getInstance();
            App.mImageWorker.loadBitmap("http://203.0.113.1:82/" + goodtemp.getPic() + "?w=300", lvHolder.pic);
        } else {
            lvHolder.pic.setImageResource(R.drawable.nophoto);
        }
        convertView.setBackgroundResource(R.drawable.shop_goodsearch_list_imte_line);
        return convertView;
    }

    class ListViewHolder {
        TextView goodsName;
        TextView price;
        TextView salevalue;
        TextView goodsPriceOriginal;
        TextView company;
        Button btnAddToCart;
        ImageView pic;
    }

}
