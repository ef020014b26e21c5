/*
 * Shows one product's SKU choices and adds the chosen SKU to the shopping cart. getParams_2 reads
 * the goods, SKU map and fees from the launch bundle and splits each SKU key into dimension names
 * and their value sets, building one label row and one grid per dimension. Each grid's adapter
 * posts the picked value to the shared handler, which rebuilds the SKU key and looks up curSku.
 * The add-to-cart button validates the quantity and starts a request, and the handler passes the
 * response to saveChar.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.SkuChooseAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.MyGridView;
import com.gardarel.ncp.ui.activitydialog.ModifyCartGoodsNumDialogActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.Sku;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The handler, tvs, tvSkuNames and curSku link the dynamically built grids to the price display
 * and the add-to-cart check.
 */
public class SkuChooseActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvGoodsName, tvGoodsPrice;
	private ImageView ivGoodsImg;
	private LinearLayout vSkuChoose;
	private TextView[] tvs;
	private Button btnAddCart;
	private EditText etBuyNum;
	private String productid;// 货品ID

	private LinearLayout.LayoutParams lp;
	private int margin;
	private HashMap<String, Sku> skuMap = null;
	private Sku curSku = null;
	private int minamount = 0;
	private String unit="";
	private static final int ADDTOCARTCODE = 111;
	private String goodsNum;
	private Goods goods;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ADDTOCARTCODE (111) carries the cart response; any what below 50 is the dimension
			// index i given to that grid's SkuChooseAdapter, with msg.obj as the picked value.
			if (msg.what == ADDTOCARTCODE) {// 点击确认结果
				saveChar(msg);
			} else if (msg.what < 50) {// sku选择按钮结果
				tvs[msg.what].setText((String) msg.obj);
				String title = "";
				for (int i = 0; i < tvs.length; i++) {
					// Lookup happens only once every dimension has a value; until then curSku and
					// the price keep their previous state.
					if (!ObjectUtil.isNotEmpty(tvs[i].getText().toString())) {
						return;
					}
					// tvSkuNames text already ends with ":", so for picks Red and L the key
					// becomes "Color:Red;Size:L", the same format getParams_2 splits.
					title += tvSkuNames[i].getText().toString()
							+ tvs[i].getText().toString();
					if (i != (tvs.length - 1)) {
						title += ";";
					}
				}
				curSku = skuMap.get(title);
				if (ObjectUtil.isNotEmpty(curSku)) {
					// The button is enabled only when stock is positive and covers the minimum
					// order; for example, quantity 5 with minamount 10 stays disabled.
					if (curSku.getQuantity() >= minamount
							&& curSku.getQuantity() > 0) {
						btnAddCart.setEnabled(true);
						btnAddCart
								.setBackgroundResource(R.drawable.green_corner_btn_selector);
					} else {
						btnAddCart.setEnabled(false);
						btnAddCart
								.setBackgroundResource(R.drawable.gray_corner_btn_selector);
					}
					// The SKU price and both fees go through ObjectUtil.updatePrice, and "/unit"
					// is appended when a unit exists.
					String price = String.format(
							getString(R.string.sku_price),
							ObjectUtil.formatPriceStr(ObjectUtil
									.updatePrice(curSku.getPrice(), transfee,
											viptransfee, 1))
									+ (ObjectUtil.isNotEmpty(unit)?"/"+unit:""));
					if(ObjectUtil.isNotEmpty(unit)){
						// The index of the last "/" is passed so the unit suffix is set apart from
						// the price.
						Tools.setColorText(SkuChooseActivity.this, price, R.color.font_color_6f, price.lastIndexOf("/"), -1, tvGoodsPrice);
					}else{
						tvGoodsPrice.setText(price);
					}
				}
			}
		}
	};
	private TextView[] tvSkuNames;// sku名称
	/**
	 * Both fees stay 0 unless getParams_2 finds a value in the bundle or the goods.
	 */
	private double transfee = 0;// 运费
	private double viptransfee = 0;// 运费

	// 保存购物车结果，msg
	public void saveChar(Message msg) {
		// Any non-null response ends the activity on code "0" with RESULT_OK, so the caller can
		// refresh; otherwise the server's desc is shown, or a generic error when desc is empty.
		JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
		if (ObjectUtil.isNotEmpty(jsonObject)) {
			try {
				// getString throws when "code" is absent, which lands in the catch and shows the
				// save error.
				if (jsonObject.getString("code").equals("0")) {
					Tools.errorTip(this, R.string.savechartsuccess);
					setResult(RESULT_OK);
					finish();
				} else {
					if (ObjectUtil.isNotEmpty(jsonObject.optString("desc"))) {
						Tools.openToastShort(this, jsonObject.optString("desc"));
					} else {
						Tools.errorTip(this, R.string.savecharterror);
					}
				}
			} catch (Exception e) {
				Tools.errorTip(this, R.string.savecharterror);
				// 写个日志
				ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
			}
		}
		// Runs on every path, including a null response, so the progress dialog from the
		// add-to-cart click is always closed.
		ProgressDialogUtil.hideDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().mImageWorker.setOnScreen("App", true);
		// lp and margin are read by the view builders used in getParams_2, so they must be set
		// before the grids are built.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		margin = Tools.dip2px(this, 10);
		setContentView(R.layout.activity_sku_choose);
	}

	@Override
	public void findAll() {
		tvGoodsName = (TextView) findViewById(R.id.goods_name);
		tvGoodsPrice = (TextView) findViewById(R.id.tv_total_price);
		ivGoodsImg = (ImageView) findViewById(R.id.goods_img);
		vSkuChoose = (LinearLayout) findViewById(R.id.sku_choose);
		btnAddCart = (Button) findViewById(R.id.btn_add_cart);
		etBuyNum = (EditText) findViewById(R.id.et_buy_num);
	}

	@Override
	public void bindBtnEvent() {
		btnAddCart.setOnClickListener(this);
		etBuyNum.setOnClickListener(this);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void getParams_2() {
		Bundle bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			goods = (Goods) bundle.getSerializable("goods");
			if (ObjectUtil.isNotEmpty(goods)) {
				minamount = goods.getMinamount();
				unit = goods.getUnit();
				// An SKU map inside the goods takes priority over one passed separately in the
				// bundle.
				if (ObjectUtil.isNotEmpty(goods.getSkuMap())) {
					skuMap = goods.getSkuMap();
				} else {
					skuMap = (HashMap<String, Sku>) bundle
							.getSerializable("skuMap");
				}
				tvGoodsName.setText(goods.getGoodsName());

				App.getInstance().mImageWorker.loadBitmap("http://203.0.113.1:82/" + goods.getPic(), ivGoodsImg);
				// With no quantity passed, the field starts at "1"; with no productid, the goods
				// ID is used.
				if (ObjectUtil.isNotEmpty(bundle.getString("goodsNum"))) {
					goodsNum = bundle.getString("goodsNum");
				} else {
					goodsNum = "1";
				}
				etBuyNum.setText(goodsNum);
				if (ObjectUtil.isNotEmpty(bundle.getString("productid"))) {
					productid = bundle.getString("productid");
				} else {
					productid = "" + goods.getGoodsId();

				}
			}
			// Bundle.getDouble returns 0 for a missing key, so a bundle fee is used only when it
			// is nonzero; otherwise the goods' own fee, or 0, applies. If goods is null, the
			// bundle value is taken as is.
			if (ObjectUtil.isNotEmpty(goods)
					&& (!ObjectUtil.isNotEmpty(bundle.getDouble("transfee")) || bundle.getDouble("transfee") == 0)) {
				transfee = ObjectUtil.isNotEmpty(goods.getTransfee()) ? goods
						.getTransfee() : 0;
			} else {
				if (ObjectUtil.isNotEmpty(bundle.getDouble("transfee"))) {
					transfee = bundle.getDouble("transfee");
				}
			}
			if (ObjectUtil.isNotEmpty(goods)
					&& (!ObjectUtil.isNotEmpty(bundle.getDouble("viptransfee")) || bundle.getDouble("viptransfee") == 0)) {
				viptransfee = ObjectUtil.isNotEmpty(goods.getViptransfee()) ? goods
						.getViptransfee() : 0;
			} else {
				if (ObjectUtil.isNotEmpty(bundle.getDouble("viptransfee"))) {
					viptransfee = bundle.getDouble("viptransfee");
				}
			}
		}
		// skuMap must be non-null here, and every ";"-separated segment must contain ":". Keys
		// "Color:Red;Size:L" and "Color:Blue;Size:L" give Color→{Red, Blue} and Size→{L};
		// LinkedHashMap keeps dimensions in first-seen order, while values within a set have no
		// fixed order.
		Map<String, Set> map = new LinkedHashMap<String, Set>();
		for (String key : skuMap.keySet()) {
			String[] skusTemp = key.split(";");
			for (int j = 0; j < skusTemp.length; j++) {
				String[] skus = skusTemp[j].split(":");
				Set<String> set;
				if (map.containsKey(skus[0])) {
					set = map.get(skus[0]);
				} else {
					set = new HashSet<String>();
				}
				set.add(skus[1]);
				map.put(skus[0], set);
			}
		}
		String[] keys = map.keySet().toArray(
				new String[map.keySet().size()]);
		int skuListCount = keys.length;
		MyGridView gvs[] = new MyGridView[skuListCount];
		SkuChooseAdapter scas[] = new SkuChooseAdapter[skuListCount];
		tvs = new TextView[skuListCount];
		tvSkuNames = new TextView[skuListCount];
		for (int i = 0; i < skuListCount; i++) {
			if (ObjectUtil.isNotEmpty(map.get(keys[i]))) {
				tvs[i] = getTextView();
				tvSkuNames[i] = getTextView();
				tvSkuNames[i].setText(keys[i] + ":");
				gvs[i] = getGridView();
				// Index i becomes the handler's msg.what, which is why the handler treats small
				// what values as dimension indexes.
				scas[i] = new SkuChooseAdapter(this, map.get(keys[i]), handler, i);
				gvs[i].setAdapter(scas[i]);
				// Each dimension gets a row holding its name label and the currently picked value,
				// followed by its grid.
				LinearLayout llName=new LinearLayout(this);
				LinearLayout.LayoutParams lpTv=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llName.setLayoutParams(lpTv);
				llName.setOrientation(LinearLayout.HORIZONTAL);
				llName.addView(tvSkuNames[i]);
				llName.addView(tvs[i]);
				LinearLayout ll = new LinearLayout(this);
				ll.setLayoutParams(lp);
				ll.addView(gvs[i]);
				vSkuChoose.addView(llName);
				vSkuChoose.addView(ll);
				// Dividers go only between dimensions, not after the last one.
				if (i != skuListCount - 1) {
					vSkuChoose.addView(getImageView());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_buy_num:
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", goods);
			bundle.putInt("flag", 1);//1为添加购物车时
			// The dialog's upper bound is the selected SKU's stock, or the goods' overall amount
			// when no SKU is chosen yet; its result returns through onActivityResult with request
			// code 2.
			bundle.putInt("amountcount", ObjectUtil.isNotEmpty(curSku)?curSku.getQuantity():goods.getAmount());
			bundle.putString("buyNum", etBuyNum.getText().toString().trim());
			Tools.changeActivityForResult(this, ModifyCartGoodsNumDialogActivity.class, bundle, 2);
			break;
		case R.id.btn_add_cart:
			// An empty price text or a null curSku means no complete SKU match has been selected.
			if (!ObjectUtil.isNotEmpty(tvGoodsPrice.getText().toString()) || !ObjectUtil.isNotEmpty(this.curSku)) {
				Tools.openToastShort(this, "请先选择规格！");
				return;
			}
			try {
				// Integer.valueOf throws NumberFormatException for non-numeric input, caught
				// below; zero or negative input shows the minimum error.
				if (ObjectUtil.isNotEmpty(etBuyNum.getText())&& ObjectUtil.isNotEmpty(etBuyNum.getText().toString().trim())
						&& (Integer.valueOf(etBuyNum.getText().toString().trim()) > 0)) {
					int buynum = Integer.parseInt(etBuyNum.getText().toString()
							.trim());
					// Checks run in order: a logged-in user with usertype 0 is refused first, then
					// stock, then the minimum quantity.
					if (App.dataSharedPreferences.getBoolean("logined", false)&& App.dataSharedPreferences.getInt("usertype", -1) == 0) {
						Tools.errorTip(this, R.string.sellersaveshoppingtip);
					}else if (buynum > this.curSku.getQuantity()) {
						Tools.errorTip(this, R.string.inventoryshortage);
					} else if (buynum < minamount) {
							Tools.errorTip(this, R.string.mincounterror);
					} else {
						this.openTipDialog();

						Map<String, String> map = new LinkedHashMap<String, String>();
						map.clear();
						// Logged-out users send App.loginid as userid and flag "1"; logged-in
						// users send their stored userid and flag "0".
						map.put("userid", App.dataSharedPreferences.getBoolean(
								"logined", false) ? App.dataSharedPreferences
								.getString("userid", "0") : App.loginid);// 登录用户id
						map.put("productid", productid);// 货品ID
						map.put("skuid", this.curSku.getSku_id() + "");// SKUID
						try {
							map.put("amount", buynum + "");// 数量
							map.put("flag", App.dataSharedPreferences.getBoolean(
									"logined", false) ? "0" : "1");// 登录状态 0：登陆
							// 1：未登陆
							map.put("type", "1");// 购物车类型
							// The response comes back on the handler as ADDTOCARTCODE and is
							// handled by saveChar.
							ObjectUtil
									.startThreed(new ThreedRequest(handler,
											ADDTOCARTCODE, map,
											"saveshoppingcart"));
						} catch (Exception e) {
							Tools.errorTip(this,
									R.string.numbererror);
						}
					}
				} else {
					Tools.errorTip(this, R.string.errormin);
				}
			} catch (NumberFormatException e) {
				Tools.errorTip(this, R.string.numbererror);
			}
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Parsing and reformatting normalizes the returned quantity, for example "007" becomes
			// "7".
			etBuyNum.setText(""
					+ Integer.valueOf(data.getExtras().getString("buynumReturn")));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private MyGridView getGridView() {
		MyGridView gridView = new MyGridView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, margin, margin, margin);
		gridView.setLayoutParams(lp);
		gridView.setHorizontalSpacing(margin);
		gridView.setVerticalSpacing(margin);
		gridView.setSelector(R.color.color_transparent);
		// Values are laid out three per row, with margin used for spacing and an outer margin on
		// all sides.
		gridView.setNumColumns(3);
		return gridView;
	}

	private ImageView getImageView() {
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(this, 1));
		lp.setMargins(0, 0, 0, margin);
		iv.setLayoutParams(lp);
		iv.setBackgroundColor(getResources().getColor(R.color.font_color_df));
		return iv;
	}

	private TextView getTextView() {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, 0, margin, 0);
		tv.setLayoutParams(lp);
		tv.setTextColor(getResources().getColor(R.color.font_color_6f));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return tv;
	}

}
