/*
 * Dialog-style screen that loads price-comparison listings for a goods item passed in the extras,
 * sorts them by landed price and lists them; it also adds listed goods to the cart. onCreate hands
 * off to the base class's onCreateInfo, and initActivity, findAll, getParams_2 and bindBtnEvent
 * are overrides of base-class hooks. getParams_2 sends a goods_parity request with code
 * DEFAULTCODE, and handleMessage routes the reply to listGoods, which parses it through
 * getGoodsList, sorts it and binds the adapter. The adapter receives the same handler and posts
 * SEARCHSKUCODE with a Goods item, which either opens SkuChooseActivity or sends a
 * saveshoppingcart request whose ADDTOCARTCODE reply is shown as a toast.
 */
package com.gardarel.ncp.ui.activitydialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.ComparePriceGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.ui.activity.GoodsActivity;
import com.gardarel.ncp.ui.activity.SkuChooseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComparePriceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 对比商品列表 */
	public static List<Goods> compareGoodslist;

	/**
	 * UI
	 */
	private TextView emptyView;
	private ImageView ivClose;
	private ListView cpListView;

	/**
	 * 适配器
	 */
	private ComparePriceGoodsListAdapter cpglAdapter;

	/** 全局变量 */
	public static final int SEARCHSKUCODE = 1;
	private static final int ADDTOCARTCODE = 2;
	/**
	 * Matches the message code 0 that getParams_2 gives the goods_parity request.
	 */
	private static final int DEFAULTCODE = 0;

	/** data变量 */
	private Goods goods; // 商品对象
	private Goods goodsAddToCart;// 添加到购物车的商品对象

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 商品对比
		case DEFAULTCODE:
			listGoods(msg);
			break;

		// 添加到购物车
		case SEARCHSKUCODE:
			/** 跳转属性选择Activity */
			Bundle bundle = msg.getData();
			// The goods item travels in the message's data bundle under "goods"; when it is absent
			// the user sees a generic cart error.
			if (ObjectUtil.isNotEmpty(bundle.getSerializable("goods"))) {
				goodsAddToCart = (Goods) bundle.getSerializable("goods");
				if (ObjectUtil.isNotEmpty(goodsAddToCart)) {
					/** 有sku属性时跳转属性选择页，没有则直接添加到购物车 */
					if (ObjectUtil.isNotEmpty(goodsAddToCart.getSkuMap())) {
						Bundle skuBundle = new Bundle();
						skuBundle.putSerializable("goods", goodsAddToCart);
						Tools.changeActivity(this, SkuChooseActivity.class, skuBundle);
						ProgressDialogUtil.hideDialog();
					} else {
						Map<String, String> map = new LinkedHashMap<String, String>();
						map.clear();
						// A logged-in user is identified by the stored "userid", a guest by
						// App.loginid; "flag" below follows the same test, 0 for logged in and 1
						// for guest.
						map.put("userid",
								App.dataSharedPreferences.getBoolean("logined",
										false) ? App.dataSharedPreferences.getString(
										"userid", "0") : App.loginid);
						map.put("productid", "" + goodsAddToCart.getGoodsId());
						// skuid "0" is used because this goods item has no sku map.
						map.put("skuid", "0");
						// The quantity added is the goods item's minimum order amount.
						map.put("amount", (ObjectUtil.isNotEmpty(goodsAddToCart))
								? ""+goodsAddToCart.getMinamount() : "1");
						map.put("flag", App.dataSharedPreferences.getBoolean(
								"logined", false) ? 0 + "" : 1 + "");

						map.put("type", "1");
						// 添加道购物车网络请求
						ObjectUtil.startThreed(new ThreedRequest(handler, ADDTOCARTCODE,
								map, "saveshoppingcart"));
					}
				}
			} else {
				ObjectUtil.writeLog("找不到相关信息", "商品销售属性检查找不到商品ID");
				Tools.errorTip(ComparePriceActivity.this, R.string.savecharterror);
				ProgressDialogUtil.hideDialog();
			}
			break;

		// 添加购物车返回结果
		case ADDTOCARTCODE:
			JSONObject jsonObjectCart = Tools.responseOriginalJsonObject(msg, this);
			if (ObjectUtil.isNotEmpty(jsonObjectCart)) {
				try {
					// getString throws JSONException when "code" is missing, which leads to the
					// catch block's fallback.
					if (jsonObjectCart.getString("code").equals("0")) {
						Tools.errorTip(this, R.string.savechartsuccess);
					} else {
						if (ObjectUtil.isNotEmpty(jsonObjectCart.getString("desc"))) {
							Tools.openToastShort(this, jsonObjectCart.getString("desc"));
						} else {
							Tools.errorTip(this, R.string.savecharterror);
						}

					}
				} catch (Exception e) {
					// Fallback: show the server's "desc" if present, else the generic error; a
					// missing "desc" throws again and is only printed.
					try {
						if (ObjectUtil.isNotEmpty(jsonObjectCart.getString("desc"))) {
							Tools.openToastShort(this, jsonObjectCart.getString("desc"));
						} else {
							Tools.errorTip(this, R.string.savecharterror);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
				}
				// Hidden after any non-empty response, success or not.
				ProgressDialogUtil.hideDialog();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 商品对比list加载
	 * 
	 * @param msg
	 */
	public void listGoods(Message msg) {
		try {
			Tools.mLoadLayout.setVisibility(View.VISIBLE);

			compareGoodslist = ComparePriceActivity.getGoodsList(msg, this);
			if (ObjectUtil.isNotEmpty(compareGoodslist)) {
				/**
				 *得到到手价格并从小到大排序
				 */
				Collections.sort(compareGoodslist, new Comparator<Goods>() {
					@Override
					public int compare(Goods lhs, Goods rhs) {
						return ObjectUtil.updatePrice(lhs.getPrice(),
								lhs.getTransfee(), lhs.getViptransfee(),
								1).compareTo(
								ObjectUtil.updatePrice(rhs.getPrice(),
										rhs.getTransfee(), rhs.getViptransfee(),
										1));
					}
				});
				/** 适配器加载list */
				cpglAdapter = new ComparePriceGoodsListAdapter(this,
						compareGoodslist, handler);
				// An empty adapter is shown the same way as missing data: the list is hidden and
				// the empty view shown.
				if (cpglAdapter.getCount() > 0) {
					cpListView.setAdapter(cpglAdapter);
					emptyView.setVisibility(View.GONE);
					cpListView.setVisibility(View.VISIBLE);
				} else {
					ObjectUtil.writeLog("json数据转换失败", "空的");
					cpListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				ObjectUtil.writeLog("json数据转换失败", "空");
				cpListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			cpListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		ProgressDialogUtil.hideDialog();
	}

	/**
	 * 从message中获取goods
	 * 
	 * @param msg
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static List<Goods> getGoodsList(Message msg, Context context)
			throws Exception {

		// getGoodsList returns null when the response has no array, so callers must check before
		// use.
		JSONArray temp_jsonArray = Tools.responseDataJSONArray(msg, context);

		if (ObjectUtil.isNotEmpty(temp_jsonArray)) {

			Goods goodtemp;
			List<Goods> list = new LinkedList<Goods>();
			list.clear();
			for (int i = 0; i < temp_jsonArray.length(); i++) {
				JSONObject temp = temp_jsonArray.getJSONObject(i);
				// Empty array entries are skipped, so the list can be shorter than the array.
				if (ObjectUtil.isNotEmpty(temp)) {
					goodtemp = ObjectUtil.getJsonToGoods(temp);
					list.add(goodtemp);
				}
			}
			return list;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Activity.onCreate is called from initActivity via super.onCreate rather than here.
		this.onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitydialog_compare_price);
		/**
		 * 设置activity全屏
		 */
		this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
	}

	@Override
	public void findAll() {
		ivClose = (ImageView) findViewById(R.id.iv_close);
		cpListView = (ListView) findViewById(R.id.lv_compare_goods);
		emptyView = (TextView) findViewById(R.id.no_compare_goods);
		
	}

	@Override
	public void getParams_2() {
		// params is created on first use and is not cleared, so keys from an earlier use stay
		// unless they are overwritten below.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		/** 接收intent传过来的bundle并取出商品对象 */
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			goods = (Goods) bundle.getSerializable("goods");
			// The comparison request is sent only when a goods item came in the extras; otherwise
			// the list stays as laid out.
			if (ObjectUtil.isNotEmpty(goods)) {
				params.put("itemid", "" + goods.getGoodsId());
				params.put("skuid", "0");
				params.put("title", goods.getGoodsName());
				params.put("type", "1");
				/** 显示dialog */
				Tools.openTipDialog(this);
				// Code 0 routes the response to listGoods through handleMessage.
				ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,"goods_parity"));
			}
		}
	}

	@Override
	public void bindBtnEvent() {
		ivClose.setOnClickListener(this);
		cpListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item's id is passed to GoodsActivity as the string extra "itemid".
		if (ObjectUtil.isNotEmpty(((Adapter) parent
				.getAdapter()).getItem(position))) {
			Goods goods = (Goods) ((Adapter) parent
					.getAdapter()).getItem(position);
			if (ObjectUtil.isNotEmpty(goods)) {
				bundle = new Bundle();
				bundle.putString("itemid", goods.getGoodsId().toString());
				Tools.changeActivity(this, GoodsActivity.class, bundle);
			}
		}

	}
}
