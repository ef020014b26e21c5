/*
 * Shows one shop's home page: its name, brand, star rating and logo, a favorite button, and a grid
 * of its products that open the product page when tapped. onCreate asks for the shop's info with
 * the shop_id extra, and the reply comes back through the handler to handleMessage as what 2.
 * shopInfo fills the header and keeps the Shop, then asks for the first 12 products. Those come
 * back as what 0 and listSell builds them into rows. The favorite button and the search button do
 * nothing until shopInfo has stored a Shop with an id.
 */
package com.gardarel.ncp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.DateUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Shop;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺首页
 */
public class ShopIndexActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown only for a logged-in user whose usertype is not 0; otherwise hidden in onCreate.
	 */
	private ImageView imgfavorite;// 收藏
	private TextView shop_name, shop_brand;// 店铺名称；主要经营品牌
	private RatingBar ratingBar;
	private Button titleButtonSearch;
	private LinearLayout linearLayout;
	private ImageView shoplog;
	/**
	 * Set by shopInfo from the info reply, and read by the favorite click, the search click and
	 * the product request; null until that reply is handled.
	 */
	private Shop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_index);
		// bundle and handler are inherited fields; the handler takes this activity as its
		// callback, so every ThreedRequest result below lands in handleMessage.
		bundle = getIntent().getExtras();
		handler = new Handler(this);

		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_brand = (TextView) findViewById(R.id.shop_brand);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		titleButtonSearch = (Button) findViewById(R.id.title_shop_search);
		linearLayout = (LinearLayout) findViewById(R.id.shop_index_scroll);

		shoplog = (ImageView) findViewById(R.id.shop_logo);
		titleButtonSearch.setOnClickListener(this);

		imgfavorite = (ImageView) findViewById(R.id.imgfavorite);// 收藏
		// The condition reduces to logged in and usertype not 0, so only those users get a click
		// listener.
		if (App.dataSharedPreferences.getBoolean("logined", false) && !(App.dataSharedPreferences.getBoolean("logined", false) && App.dataSharedPreferences.getInt("usertype", -1) == 0)) {
			imgfavorite.setOnClickListener(new View.OnClickListener() {// 收藏点击事件
						@Override
						public void onClick(View arg0) {
							// Taps before the shop info has loaded send no request, because there
							// is no shop id yet to save.
							if (!ObjectUtil.isNotEmpty(shop) || !ObjectUtil.isNotEmpty(shop.getShopId())) {
								return;
							}
							Map<String, String> map = new LinkedHashMap<String, String>();
							map.put("userid", App.dataSharedPreferences.getString("userid", "0"));
							map.put("favoriteType", "2");
							map.put("objectid", shop.getShopId().toString());
							map.put("favtag", shop.getShopName());
							map.put("objecttitle", shop.getShopName());
							map.put("type", "1");
							// The reply comes back as what 3 and is passed to
							// ObjectUtil.saveFavorite.
							ObjectUtil.startThreed(new ThreedRequest(handler, 3, map, "savefavorite"));
						}
					});
		} else {
			imgfavorite.setVisibility(View.INVISIBLE);// 隐藏
		}

		// ShopSearchActivity passes the shop's id under shop_id; without it no info is requested
		// and the page stays empty.
		if (ObjectUtil.isNotEmpty(bundle) && ObjectUtil.isNotEmpty(bundle.getString("shop_id"))) {
			Map<String, String> params = ObjectUtil.getMap();
			// The shop's id is sent under the userid key.
			params.put("userid", bundle.getString("shop_id"));
			params.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, 2, params, "user_info"));// 获取店铺信息
		} else {
			ObjectUtil.writeLog("主键错误", "店铺首页找不到上一页面传入的店铺ID");
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Replies must come in order: 2 (shop info) leads to the request whose reply is 0
		// (products), and 3 is the favorite result; 1 and 200 load images into the product area or
		// the whole content view.
		switch (msg.what) {
		case 0:
			listSell(msg);
			break;
		case 2:
			shopInfo(msg);// 设置店铺信息
			break;
		case 1:
			Tools.setImgSrc(msg, linearLayout);// 店铺商品图片
			break;
		case 200:
			Tools.setImgSrc(msg, getWindow().findViewById(android.R.id.content));// 显示所有图片
			break;
		case 3:
			ObjectUtil.saveFavorite(msg, this);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Ignored until shopInfo has stored a shop; the whole Shop is passed on to
		// ShopGoodsSearchActivity.
		if (!ObjectUtil.isNotEmpty(shop)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		changeActivity(this, ShopGoodsSearchActivity.class, bundle);// 搜索
	}

	/**
	 * 请求店铺信息
	 * 
	 * @param msg
	 */
	public void shopInfo(Message msg) {
		JSONObject temp = Tools.responseDataJsonObject(msg, this);
		// Replaces shop even when the reply cannot be parsed, so later clicks see the new value.
		shop = ObjectUtil.getJsonToShop(temp);
		if (ObjectUtil.isNotEmpty(shop) && ObjectUtil.isNotEmpty(shop.getShopId())) {
			shop_name.setText(shop.getShopName());
			shop_brand.setText(getString(R.string.sale_range) + shop.getBrand());
			ratingBar.setRating(Float.parseFloat(shop.getStar().toString()));
			if (ObjectUtil.isNotEmpty(shop.getLogpic())) {
				App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + shop.getLogpic() + "?w=300", shoplog);
			}
			if (ObjectUtil.isNotEmpty(shop.getShopId())) {
				// params is an inherited field: it is created if empty, then cleared so only the
				// product query keys below are sent.
				if (!ObjectUtil.isNotEmpty(params)) {
					params = new LinkedHashMap<String, String>();
				}
				params.clear();
				params.put("userid", shop.getShopId());
				params.put("page", "1");
				params.put("pageSize", "12");
				params.put("type", "1");
				ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "shop_indexproduct")); // 请求店铺商品
			}
		} else {
			ObjectUtil.writeLog("找不到对象信息", "店铺列表页面传入的店铺对象为空");
		}
	}

	/**
	 * 网络请求回来的商品
	 * 
	 * @param msg
	 */
	public void listSell(Message msg) {
			JSONArray jsonArray = Tools.responseDataJSONArray(msg, this);
			if (ObjectUtil.isNotEmpty(jsonArray)) {
				try {
					int[] screen = Tools.getSceenInfo(this);// 获取手机宽高
					int[] sizes = new int[2]; // 单个图片尺寸
					// 计算一个图片的大小
					sizes[0] = Integer.parseInt(new BigDecimal(String.valueOf(screen[0] * 0.6)).setScale(0, BigDecimal.ROUND_UP).toString());
					// sizes[1] is not read further down in this method.
					sizes[1] = sizes[0] / 2;
					// 设置一个商品外边距
					int padding = Integer.parseInt(new BigDecimal(String.valueOf(screen[0] * 0.02)).setScale(0, BigDecimal.ROUND_UP).toString());
					// 计算右侧布局的宽度
					int w = Integer.parseInt(new BigDecimal(sizes[0] * 0.52).setScale(0, BigDecimal.ROUND_HALF_DOWN).toString());
					// 计算右侧商品图片的边长
					int h = Integer.parseInt(new BigDecimal(sizes[0] * 0.48).setScale(0, BigDecimal.ROUND_HALF_DOWN).toString());

					int index = 0;
					// One row for every three items, and one more for the one or two items past a
					// multiple of three. For example, 12 items give 4 rows, 13 and 14 give 5.
					if (jsonArray.length() % 3 == 0) {
						index = jsonArray.length() / 3;
					} else {
						index = Integer.parseInt(new BigDecimal(jsonArray.length() / 3.0).setScale(0, BigDecimal.ROUND_UP).toString());
					}
					int currentindex = 0;
					// Each row takes the next three items in order (one large, two small). The row is
					// shown before its small tiles are filled, and a small tile is added only with its
					// item, so in a short last row getJSONObject ends the loop past the last item.
					for (int i = 0; i < index; i++) {
						// 设置右面两个商品的布局参数
						LinearLayout.LayoutParams button2params = new LinearLayout.LayoutParams(h, h);
						LinearLayout.LayoutParams button3params = new LinearLayout.LayoutParams(h, h);
						// 设置大的父布局参数
						LinearLayout.LayoutParams parentparams = new LinearLayout.LayoutParams(screen[0], sizes[0]);
						// The bottom margin keeps the rows apart by one padding.
						parentparams.setMargins(0, 0, 0, padding);

						// Even rows put the large tile on the left and give the small tiles a left
						// margin; odd rows mirror this, with the column on the left and a right
						// margin. The top small tile has one extra pixel of bottom margin, which
						// keeps it apart from the tile below.
						if (i % 2 == 0) {
							button2params.setMargins(padding, 0, 0, padding + 1);
							button3params.setMargins(padding, 0, 0, 0);
						} else {
							button2params.setMargins(0, 0, padding, padding + 1);
							button3params.setMargins(0, 0, padding, 0);
						}
						// 创建大的父布局，左右图片的布局
						LinearLayout parent = new LinearLayout(this);
						parent.setLayoutParams(parentparams);
						parent.setGravity(Gravity.CENTER);
						parent.setOrientation(LinearLayout.HORIZONTAL);
						// 创建左侧一个图片的布局
						LinearLayout left = new LinearLayout(this);
						left.setLayoutParams(new LinearLayout.LayoutParams(sizes[0], sizes[0]));
						left.setOrientation(LinearLayout.HORIZONTAL);
						// 创建左面的图片
						ImageView imageView = new ImageView(this);
						imageView.setBackgroundResource(R.drawable.background_corners);
						imageView.setPadding(Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1));
						imageView.setId(DateUtil.getTimeId());
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						left.addView(imageView);

						// The first item of the row always fills the large tile, so each row holds
						// at least one item.
						JSONObject temp = jsonArray.getJSONObject(currentindex);
						// The tag holds the item id that newProductEvent reads when the tile is
						// tapped.
						imageView.setTag(temp.optString("itemid"));
						this.newProductEvent(imageView);
						currentindex++;
						App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + temp.optString("thumb") + "?w=300", imageView);

						// 创建右侧两个商品图片的布局
						LinearLayout right = new LinearLayout(this);
						right.setOrientation(LinearLayout.VERTICAL);
						// The column is as tall as the large tile, so its two h-sized tiles plus
						// margins stack inside it.
						LinearLayout.LayoutParams rightparams = new LinearLayout.LayoutParams(w, sizes[0]);
						right.setLayoutParams(rightparams);
						// 判断是左面一个商品右侧两个商品还是右侧两个商品左侧一个商品
						if (i % 2 == 0) {
							parent.addView(left);
							parent.addView(right);
						} else {
							parent.addView(right);
							parent.addView(left);
						}
						linearLayout.addView(parent);
						// 右侧上面的商品图片
						ImageView imageView2 = new ImageView(this);
						imageView2.setBackgroundResource(R.drawable.background_corners);
						imageView2.setPadding(Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1));
						imageView2.setLayoutParams(button2params);
						imageView2.setId(DateUtil.getTimeId());
						temp = jsonArray.getJSONObject(currentindex);
						right.addView(imageView2);
						imageView2.setTag(temp.optString("itemid"));
						this.newProductEvent(imageView2);
						currentindex++;
						App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + temp.optString("thumb") + "?w=300", imageView2);

						// 右侧下面的商品图片
						ImageView imageView3 = new ImageView(this);
						imageView3.setBackgroundResource(R.drawable.background_corners);
						imageView3.setPadding(Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1));
						imageView3.setLayoutParams(button3params);
						imageView3.setId(DateUtil.getTimeId());
						temp = jsonArray.getJSONObject(currentindex);
						right.addView(imageView3);
						imageView3.setTag(temp.optString("itemid"));
						this.newProductEvent(imageView3);
						currentindex++;
						App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + temp.optString("thumb") + "?w=300", imageView3);
					}
				} catch (Exception e) {
					// The exception from a short last row ends up here and is only logged, so rows
					// and tiles already added stay on screen.
					ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
				}
			} else {
				// An empty or unreadable product reply shows the no-data tip and adds no rows.
				Tools.errorTip(this, R.string.nodata);
			}
	}
	
	/**
	 * 处理商品点击事件
	 * 
	 * @param imageView
	 */
	public void newProductEvent(ImageView imageView) {
		// The click reads the tile's tag, which must hold the item id set in listSell, and sends
		// it as itemid to GoodsActivity.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("itemid", v.getTag().toString());
				Tools.changeActivity(ShopIndexActivity.this, GoodsActivity.class, bundle);
			}
		});
	}

}
