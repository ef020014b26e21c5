/*
 * Shows one shop's header (name, sale range, star rating, logo) and its two-level goods catalog,
 * and lets the user search the shop's goods or save the shop as a favorite. The base activity's
 * hooks drive it: getParams_2 reads the serialized "shop" extra, fills the header and builds
 * params, then defaultRequest sends "shop_catalog" with what code 0. Replies return through the
 * inherited handler to handleMessage, which routes what 0 to listCatalog, 1 to saving the
 * favorite, 2 to the logo image and 404 to a network error tip. getParams_2 writes to views, so
 * findAll must run before it.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.CatalogSimpleExpandableListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.EditTextWithDel;
import com.gardarel.ncp.util.HttpBitmapThreed;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;
import com.gardarel.ncp.vo.Shop;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 店内商品查询Activity
 */
@SuppressLint("ShowToast")
public class ShopGoodsSearchActivity extends BaseActivity {

	private TextView shop_name, shop_brand, tvfavorite, tvshopindex;
	private ImageView imgshop_search;
	private EditTextWithDel inputSearch;
	private Shop shop;
	private RatingBar shop_star;
	private CatalogSimpleExpandableListAdapter csela;
	private ExpandableListView elv;

	/**
	 * Three option labels filled in getParams_2, passed to the search list together with selection
	 * 2, the optionshopsell label.
	 */
	private String[] spinnerList = new String[3];

	private List<Category> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	/**
	 * Builds groups from entries whose parentid is 0, then rescans the whole array for entries
	 * whose parentid equals that group's cataid, so n entries cost n² checks. Example: {cataid 5,
	 * parentid 0} and {cataid 7, parentid 5} give one group holding one child with id 7. Groups
	 * get only a name and no id, and entries nested deeper than one level are dropped.
	 */
	public void listCatalog(Message msg) {
		jsonArray = Tools.responseDataJSONArray(msg, this);
		try {
			if (ObjectUtil.isNotEmpty(jsonArray)) {
				list = new LinkedList<Category>();
				list.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					// getInt throws when "parentid" or "cataid" is missing, so one bad entry sends
					// the whole list into the catch, where it is only logged.
					if (jsonObject.getInt("parentid") == 0) {
						Category cate = new Category();
						cate.setCategoryName(jsonObject.optString("cataname"));

						List<Category> tempList = new LinkedList<Category>();
						tempList.clear();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject temp = jsonArray.getJSONObject(j);
							Category cate2 = new Category();
							if (temp.getInt("parentid") == jsonObject.getInt("cataid")) {
								cate2.setCategoryName(temp.optString("cataname"));
								cate2.setCategoryId(temp.optInt("cataid"));
								tempList.add(cate2);
							}
						}
						cate.setList(tempList);
						list.add(cate);
					}
				}

				csela = new CatalogSimpleExpandableListAdapter(this, list);
				elv.setAdapter(csela);
				ProgressDialogUtil.hideDialog();
				elv.setGroupIndicator(null);

				elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
							int childPosition, long id) {
						bundle = new Bundle();
						bundle.clear();
						// The catalog id is read from the clicked child view's tag, not from list.
						bundle.putString("catalogid", v.getTag().toString());
						bundle.putString("shop_id", shop.getShopId().toString());
						bundle.putBoolean("shopgoodssearch", false);
						changeActivity(ShopGoodsSearchActivity.this, ShopGoodsSearchResultActivity.class, bundle);
						return true;
					}
				});
			} else {
				Tools.errorTip(this, R.string.nocatalog);
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("店铺分类查询失败", e.getLocalizedMessage());
		}
	}

	@Override
	public void bindBtnEvent() {
		tvshopindex = (TextView) findViewById(R.id.imgshopindex);
		tvshopindex.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		tvfavorite = (TextView) findViewById(R.id.imgfavorite);
		// The favorite button is hidden when the user is not logged in, or is logged in with
		// usertype 0. Otherwise a click sends "savefavorite" with what code 1, and its reply
		// reaches ObjectUtil.saveFavorite.
		if (!App.dataSharedPreferences.getBoolean("logined", false)
				|| (App.dataSharedPreferences.getBoolean("logined", false) && App.dataSharedPreferences.getInt(
						"usertype", -1) == 0)) {
			tvfavorite.setVisibility(View.INVISIBLE);
		} else {
			tvfavorite.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("userid", App.dataSharedPreferences.getString("userid", "0"));
					map.put("favoriteType", "2");
					map.put("objectid", shop.getShopId().toString());
					map.put("favtag", shop.getShopName());
					map.put("objecttitle", shop.getShopName());
					map.put("type", "1");

					ObjectUtil.startThreed(new ThreedRequest(handler, 1, map, "savefavorite"));
				}
			});
		}

		imgshop_search = (ImageView) findViewById(R.id.imgshop_search);
		imgshop_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bundle = new Bundle();
				bundle.putStringArray("spinnList", spinnerList);
				bundle.putInt("selection", 2);
				bundle.putString("title", inputSearch.getText().toString());
				bundle.putString("shop_id", shop.getShopId().toString());
				bundle.putBoolean("btnbuy", false);
				changeActivity(ShopGoodsSearchActivity.this, ShopGoodsSearchList.class, bundle);
			}
		});
	}

	@Override
	public void findAll() {
		elv = (ExpandableListView) findViewById(R.id.expandableListView1);
		inputSearch = (EditTextWithDel) findViewById(R.id.inputsearch);
		shop_star = (RatingBar) findViewById(R.id.shop_star);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_brand = (TextView) findViewById(R.id.shop_brand);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages with unlisted what codes are ignored, and every message is reported as handled.
		if (ObjectUtil.isNotEmpty(msg))
			switch (msg.what) {
			case 0:
				listCatalog(msg);
				break;
			case 1:
				ObjectUtil.saveFavorite(msg, this);
				break;
			case 2:
				setImgSrc(msg);
				break;
			case 404:
				Tools.errorTip(this, R.string.neterror);
				break;
			}
		return true;
	}

	@Override
	public void getParams_2() {
		spinnerList[0] = getResources().getString(R.string.optionsell);
		spinnerList[1] = getResources().getString(R.string.optionshop);
		spinnerList[2] = getResources().getString(R.string.optionshopsell);

		// getExtras() is used without a null check, so the starting intent must carry extras.
		shop = (Shop) getIntent().getExtras().getSerializable("shop");

		// An existing params map is reused. It is cleared and refilled only when the shop has an
		// id, so otherwise defaultRequest sends whatever params already holds.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}

		if (ObjectUtil.isNotEmpty(shop) && ObjectUtil.isNotEmpty(shop.getShopId())) {
			params.clear();
			params.put("userid", shop.getShopId().toString());
			params.put("type", "1");

			shop_name.setText((ObjectUtil.isNotEmpty(shop.getShopName())) ? shop.getShopName() : "");
			shop_brand.setText(getString(R.string.sale_range) + shop.getBrand());
			// A missing star becomes 0.0. The Double passes through a String to reach the float
			// that RatingBar takes.
			shop_star.setRating(Float.parseFloat(String.valueOf((ObjectUtil.isNotEmpty(shop.getStar())) ? shop.getStar()
					.doubleValue() : 0.0)));

			if (ObjectUtil.isNotEmpty(shop.getLogpic())) {
				// The logo loads on a separate thread, and its reply comes back with what code 2
				// and the R.id.shop_logo target for setImgSrc.
				ObjectUtil.startThreed(new HttpBitmapThreed(handler, "http://203.0.113.10:82/" + shop.getLogpic(),
						2, R.id.shop_logo));
			}
		}
	}

	@Override
	public void defaultRequest() {
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "shop_catalog"));
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// onCreate does not call super, so super.onCreate runs here before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods_search);
		openTipDialog();
	}
}
