/*
 * Shows shop search results with name, sales range, star rating, logo and a favorite button. Rows
 * come from a list kept by reference and extended by addPage. The favorite button is made visible
 * for a signed-in user whose stored usertype is 1. Tapping it hands a savefavorite request, built
 * with the handler and code 2, to ObjectUtil.startThreed, and the outcome is left to that handler.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Shop;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopSearchAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Shop> list;
    private Context context;
    /**
     * Shop of the row bound last, shared by all rows, so the tapped shop's data for a click is
     * read from the button tag.
     */
    private Shop tempShop;
    private Handler handler;

    public ShopSearchAdapter(Context context, List<Shop> list, Handler handler) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
        this.context = context;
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
        // Every row reports id 0.
        return 0;
    }

    public void addPage(List<Shop> list) {
        if (ObjectUtil.isNotEmpty(list)) {
            this.list.addAll(list);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder lvHolder;
        tempShop = list.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shop_search_item, null);
            lvHolder = new ListViewHolder();
            lvHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            lvHolder.mainBrand = (TextView) convertView.findViewById(R.id.main_brand);
            lvHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.star_value);
            lvHolder.shopLogo = (ImageView) convertView.findViewById(R.id.shop_logo);
            lvHolder.favor = (Button) convertView.findViewById(R.id.favor);
            convertView.setTag(lvHolder);
        } else {
            lvHolder = (ListViewHolder) convertView.getTag();
        }
        // Login state and user type are read from shared preferences on each bind.
        if (App.dataSharedPreferences.getBoolean("logined", false)
                && App.dataSharedPreferences.getInt("usertype", -1) == 1) {
            lvHolder.favor.setVisibility(Button.VISIBLE);
        }
        lvHolder.shopName.setText(tempShop.getShopName());
        lvHolder.mainBrand.setText(context.getString(R.string.sale_range) + tempShop.getBrand());
        // The star value is converted through its string form, so getStar().toString() must parse
        // as a float, e.g. "4.5" gives 4.5f.
        lvHolder.ratingBar.setRating(Float.parseFloat(tempShop.getStar().toString()));
        if (ObjectUtil.isNotEmpty(tempShop.getLogpic())) {
            App.getInstance();
            // The logo path is appended to the server base with a w=300 query; with no logo path,
            // the placeholder is shown instead.
            App.mImageWorker.loadBitmap(
                    "http://203.0.113.1:82/" + tempShop.getLogpic() + "?w=300",
                    lvHolder.shopLogo);
        } else {
            lvHolder.shopLogo.setImageResource(R.drawable.nophoto);
        }
        convertView.setBackgroundResource(R.drawable.shop_goodsearch_list_imte_line);
        // An isFav of 0 picks the green button background; any other value picks the red one.
        lvHolder.favor.setBackgroundResource(tempShop.getIsFav() == 0 ? R.drawable.btn_favorite_green
                : R.drawable.btn_favorite_red);
        lvHolder.favor.setTag(tempShop);
        lvHolder.favor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The signed-in user's own shop from ObjectUtil.getShop supplies userid, while the
                // tapped shop comes from the button tag; the request is sent only when
                // ObjectUtil.isNotEmpty accepts both the local shop and the tempShop field.
                Shop localshop = ObjectUtil.getShop();
                Shop shop = (Shop) v.getTag();
                if (ObjectUtil.isNotEmpty(localshop) && ObjectUtil.isNotEmpty(tempShop)) {
                    Tools.openTipDialog(context);
                    // LinkedHashMap keeps the parameters in insertion order; favoriteType 2 and
                    // type 1 are fixed values, and the shop name fills both favtag and
                    // objecttitle.
                    Map<String, String> data = new LinkedHashMap<String, String>();
                    data.put("userid", localshop.getShopId());
                    data.put("favoriteType", "2");
                    data.put("objectid", shop.getShopId());
                    data.put("favtag", shop.getShopName());
                    data.put("objecttitle", shop.getShopName());
                    data.put("type", "1");
                    ObjectUtil.startThreed(new ThreedRequest(handler, 2,
                            data, "savefavorite"));
                }
            }
        });
        return convertView;
    }

    class ListViewHolder {
        TextView shopName;
        TextView mainBrand;
        RatingBar ratingBar;
        ImageView shopLogo;
        Button favor;
    }

}
