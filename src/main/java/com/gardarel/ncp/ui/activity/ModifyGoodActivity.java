/*
 * Lets the user edit an existing goods record passed in through the intent extras. It fills price,
 * amount, net weight and three photos from the Goods object, loads the shop category tree and the
 * unit list from the server, and sends the edited record back. Network replies and upload progress
 * all arrive as Messages in handleMessage, keyed by the integer constants at the top of the class.
 * Saving is a chain: the save button checks the form, then TO_UPLOAD_FILE and UPLOAD_FILE_DONE
 * upload each new photo one at a time using the static index, and only after the last slot does
 * saveGoodsChange post the edit. Camera photos land in a MediaStore uri held in photoUri, are
 * shrunk in place, and their file paths wait in picPaths until saving.
 */
package com.gardarel.ncp.ui.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.CategoryAdapter;
import com.gardarel.ncp.adapter.ShopCateExpandableListViewAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.geturlimage.ImageCache;
import com.gardarel.ncp.geturlimage.UploadUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;
import com.gardarel.ncp.vo.Goods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the upload listener so UploadUtil reports file size, progress and completion to this
 * activity, which turns each report into a Message.
 */
public class ModifyGoodActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, UploadUtil.OnUploadProcessListener {
	/**
	 * Camera request codes; setImage maps 1, 2 and 3 to picPaths slots 0, 1 and 2. They reach
	 * onActivityResult, not handleMessage, so sharing values with the message codes does not
	 * clash.
	 */
	public static final int TAKE_PHOTO_1 = 1;// 拍照修改图片
	public static final int TAKE_PHOTO_2 = 2;// 拍照修改图片
	public static final int TAKE_PHOTO_3 = 3;// 拍照修改图片

	/**
	 * Message codes for handleMessage; each request or upload callback tags its reply with one of
	 * these.
	 */
	private static final int TO_UPLOAD_FILE = 2;// 上传文件
	private static final int UPLOAD_FILE_DONE = 3; // 上传服务器响应回调
	private static final int UPLOAD_INIT_PROCESS = 4;// 初始化进度条
	private static final int UPLOAD_IN_PROCESS = 5; // 上传中
	private static final int SEARCHFORSELLERCATEGORY = 0;//分类
	private static final int SAVEGOODSCHANGE = 1;//保存修改
	/**
	 * param_type values matched against the attribute JSON, not message codes, although they equal
	 * SAVEGOODSCHANGE and TO_UPLOAD_FILE.
	 */
	private static final int PLACEOFORIGIN = 1;//产地参数
	private static final int STANDARD = 2;//规格参数
	private static final int SEARCHFORSELLBASEPARAMS = 7;//属性参数
	private static final int SEARCHFORUNIT= 8;//单位

	private Spinner spSellerCategory1st;
	private Spinner spSellerCategory2se;
	private Spinner spPlaceoforigin;
	private Spinner spStandard;
	/**
	 * Seeded from the goods record so the unit spinners can preselect the current values; unit is
	 * overwritten from the spinner when saving.
	 */
	private String unit = "";// 单位
	private String minUnit = "";// 最小单位
	private Spinner spinnerUnit;
	private Spinner spinnerMinUnit;

	private TextView tvUnitAmount;// 数量单位
	private TextView goodname;
	private ImageView goodpic;
	private EditText etPrice;
	private EditText etAmount;
	private EditText etNetWeight;// 净含量
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	private ImageView ivPhoto3;
	private ImageView ivEditPhoto1;
	private ImageView ivEditPhoto2;
	private ImageView ivEditPhoto3;
	private List<Category> sellerCategory1stList;// 商品1级分类数据源
	private List<Category> sellerCategory2seList;// 商品2级分类数据源
	private CategoryAdapter adapterSellerCategory1st;
	private CategoryAdapter adapterSellerCategory2se;
	private ArrayAdapter<String> unitAdapter;// 单位适配器
	private List<String> unitList;// 单位列表
	private List<String> placeoforiginList;// 产地列表
	private List<String> standardList;// 规格列表
	private ShopCateExpandableListViewAdapter mExpandableListViewAdapter;
	private ExpandableListView mExpandableListView;
	/**
	 * Categories grouped by parent id, as built by listCategory; getCateids reads key 0 as the top
	 * level and looks up each top-level id's children under that id.
	 */
	private HashMap<Integer, List<Category>> cm;
	private String customCatid = "";
	private String catid = "";
	private String itemId = "";
	private String curOriginarea="";//接收的附加属性
	private String curStandard="";//接收的附加属性
	/**
	 * Spinner positions of the goods' current origin and standard, found while parsing the
	 * attribute list; they stay 0 when nothing matches.
	 */
	private int curOriginareaPos=0;//接收的附加属性
	private int curStandardPos=0;//接收的附加属性
	private Map<String, String> paramsForSellerCategory;// 请求获取商品分类的参数
	private ArrayAdapter<String> nullAdapter;
	private Goods goods;
	/**
	 * Server paths of the three pictures, seeded from the goods record and replaced by uploaded
	 * paths; saveGoodsChange sends them as thumb, thumb1 and thumb2.
	 */
	private String thumb1;
	private String thumb2;
	private String thumb3;
	private Button btnSave;
	private TableRow rlShopcate;
	private ProgressDialog progressDialog;
	/**
	 * Set true in initActivity and cleared after the first onResume, so the form is filled from
	 * the goods record only once per activity instance.
	 */
	private boolean firstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels the upload dialog so it is not left showing on a destroyed activity.
		if (ObjectUtil.isNotEmpty(progressDialog)) {
			progressDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output uri across recreation, because doPhoto needs it after the camera
		// returns.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// super.onCreate runs here rather than in onCreate, which only hands off to onCreateInfo.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.activity_modify_goods);
		progressDialog = new ProgressDialog(this);
		firstStart = true;
		// Three empty slots, one per photo; a slot stays null until a new photo is taken, and null
		// slots are skipped during upload.
		picPaths = new String[3];
	}

	@Override
	public void getParams_2() {
		Bundle bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			goods = (Goods) bundle.getSerializable("goods");
			if (ObjectUtil.isNotEmpty(goods)) {
				goodname.setText(goods.getGoodsName());
				catid = goods.getCatid();
				curOriginarea=goods.getOriginarea();
				curStandard=goods.getStandard();
				itemId=goods.getGoodsId().toString();
				minUnit=goods.getChangeunit();
				unit=goods.getUnit();
			}

		}

	}

	@Override
	public void defaultRequest() {// 设置默认数据(如从网络获取)
		// Reuses the map between calls and clears it so no keys from an earlier request remain.
		if (!ObjectUtil.isNotEmpty(paramsForSellerCategory)) {
			paramsForSellerCategory = new LinkedHashMap<String, String>();
		}
		paramsForSellerCategory.clear();
		paramsForSellerCategory.put("userid", App.dataSharedPreferences
				.getString("userid", "0"));
		paramsForSellerCategory.put("itemid", itemId);// 前一个页面传
		paramsForSellerCategory.put("type", "1");
		// 启动分类请求线程
		ProgressDialogUtil.showDialog(ModifyGoodActivity.this,
				getString(R.string.tip), getString(R.string.tipinfo));
		// Starts two requests at once; the dialog is hidden when the category reply arrives, and
		// the unit reply comes back separately as SEARCHFORUNIT.
		ObjectUtil.startThreed(new ThreedRequest(handler,
				SEARCHFORSELLERCATEGORY, paramsForSellerCategory,
				"shop_catalog"));
		//启动单位请求线程
		ObjectUtil.startThreed(new ThreedRequest(handler,
				SEARCHFORUNIT, null,
				"sellgetgoodsunit"));
	}

	@Override
	public void findAll() {

		goodname = (TextView) findViewById(R.id.goodname);
		goodpic = (ImageView) findViewById(R.id.goodpic);

		spSellerCategory1st = (Spinner) findViewById(R.id.choose_seller_goods_category1st);
		spSellerCategory2se = (Spinner) findViewById(R.id.choose_seller_goods_category2se);
		spPlaceoforigin = (Spinner) findViewById(R.id.spinner_placeo_forigin);
		spStandard = (Spinner) findViewById(R.id.spinner_standard);
		spinnerUnit = (Spinner) findViewById(R.id.spinner_unit);
		spinnerMinUnit = (Spinner) findViewById(R.id.spinner_min_unit);

		ivPhoto1 = (ImageView) findViewById(R.id.iv_photo1);
		ivPhoto2 = (ImageView) findViewById(R.id.iv_photo2);
		ivPhoto3 = (ImageView) findViewById(R.id.iv_photo3);
		ivEditPhoto1 = (ImageView) findViewById(R.id.iv_edit_photo1);
		ivEditPhoto2 = (ImageView) findViewById(R.id.iv_edit_photo2);
		ivEditPhoto3 = (ImageView) findViewById(R.id.iv_edit_photo3);

		btnSave = (Button) findViewById(R.id.btn_save);
		tvUnitAmount = (TextView) findViewById(R.id.tv_unit_amount);
		etPrice = (EditText) findViewById(R.id.et_price);
		etAmount = (EditText) findViewById(R.id.et_amount);
		etNetWeight = (EditText) findViewById(R.id.et_net_weight);

		rlShopcate = (TableRow) findViewById(R.id.rl_shopcate);
		// Empty adapter used to clear the second-level spinner when a first-level category has no
		// children.
		nullAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new LinkedList<String>());

		// 店铺分类
		mExpandableListView = (ExpandableListView) findViewById(R.id.elv_cat);
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					/**
					 * 拦截分组点击，分组保持展开
					 */
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so groups opened by openAll can never
						// be collapsed.
						return true;
					}
				});

	}

	@Override
	public void bindBtnEvent() {

		spinnerUnit.setOnItemSelectedListener(this);

		ivEditPhoto1.setOnClickListener(this);
		ivEditPhoto2.setOnClickListener(this);
		ivEditPhoto3.setOnClickListener(this);

		btnSave.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		App.getInstance();
		App.mImageWorker.setOnScreen("App", true);
		// Skipping this on later resumes keeps photos and edits made after returning from the
		// camera from being overwritten by the original record.
		if (firstStart) {
			setInitData();
			firstStart = false;
		}
		super.onResume();
	}

	private void setInitData() {// 用传入的商品数据初始化界面的各项设置
		// Numbers are turned into text by concatenating with an empty string.
		etPrice.setText(goods.getPrice() + "");
		etAmount.setText(goods.getAmount() + "");
		etNetWeight.setText(goods.getChangeweight() + "");
		// The record's pic, thumb1 and thumb2 fill slots one to three; saveGoodsChange writes them
		// back under the same keys, so unchanged photos go back unchanged.
		thumb1 = goods.getPic();
		thumb2 = goods.getThumb1();
		thumb3 = goods.getThumb2();
		// The main picture appears both in the header image and in the first photo slot.
		App.getInstance().mImageWorker
				.loadBitmap("http://203.0.113.10:82/" + thumb1, goodpic);
		App.getInstance().mImageWorker
				.loadBitmap("http://203.0.113.10:82/" + thumb1, ivPhoto1);
		App.getInstance().mImageWorker
				.loadBitmap("http://203.0.113.10:82/" + thumb2, ivPhoto2);
		App.getInstance().mImageWorker
				.loadBitmap("http://203.0.113.10:82/" + thumb3, ivPhoto3);
	}

	/**
	 * Builds a comma-separated list of checked category ids, each checked top-level id followed by
	 * its checked children. Example: top level {5 checked, 6 unchecked} with cm.get(6) = {9
	 * checked} gives "5,9,", trimmed to "5,9". Returns "" when cm or its top level is missing or
	 * nothing is checked.
	 */
	private String getCateids() {
		if (ObjectUtil.isNotEmpty(cm) && ObjectUtil.isNotEmpty(cm.get(0))) {
			int pCount = cm.get(0).size();
			String s = "";
			for (int i = 0; i < pCount; i++) {
				int tempid = cm.get(0).get(i).getCategoryId();
				if (cm.get(0).get(i).isChecked()) {
					s = s + tempid + ",";
				}
				if (ObjectUtil.isNotEmpty(cm.get(tempid))) {
					int cCount = cm.get(tempid).size();
					for (int j = 0; j < cCount; j++) {
						if (cm.get(tempid).get(j).isChecked()) {
							s = s + cm.get(tempid).get(j).getCategoryId() + ",";
						}
					}
				}
			}
			if (ObjectUtil.isNotEmpty(s)) {
				// Drops the trailing comma left by the loop.
				s = s.substring(0, s.length() - 1);
			}
			ObjectUtil.writeLog("cateids=======" + s);
			return s;
		} else {
			return "";
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every Message posted to handler; it always returns true.
		switch (msg.what) {
		case SEARCHFORSELLERCATEGORY:// 获取店铺分类
			// Hides the loading dialog started in defaultRequest whatever the result.
			JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
			ProgressDialogUtil.hideDialog();
			if(ObjectUtil.isNotEmpty(jsonObject))
			{   
				switch (Tools.getJsonCode(jsonObject)) {
				case 0:// 获取成功
					cm = listCategory(msg);
					if (ObjectUtil.isNotEmpty(cm)) {
						mExpandableListViewAdapter = new ShopCateExpandableListViewAdapter(
								ModifyGoodActivity.this, cm);
						mExpandableListView
								.setAdapter(mExpandableListViewAdapter);
						 // Expands every group, then sizes the list to its full content height so
						 // it shows inside the enclosing ScrollView; the cast expects the list's
						 // grandparent to be a ScrollView.
						 openAll();
						Tools.setListViewHeightBasedOnChildren(mExpandableListView);
						((ScrollView) mExpandableListView.getParent()
								.getParent()).scrollTo(0, 0);
						((ScrollView) mExpandableListView.getParent()
								.getParent()).smoothScrollTo(0, 0);
						// Returns early so the category row stays visible; a failed request, a
						// non-zero code or an empty tree all fall through and hide the row.
						return true;
					} 
					
				}

			}
			rlShopcate.setVisibility(View.GONE);
			break;
		case SEARCHFORSELLBASEPARAMS://获取各属性信息
			JSONObject responseSellMsg = Tools.responseOriginalJsonObject(msg,
					ModifyGoodActivity.this);
			if (ObjectUtil.isNotEmpty(responseSellMsg)) {
				switch (Tools.getJsonCode(responseSellMsg)) {
				case 0:// 获取成功
				{
					// 获取当前的具体数据(本方法负责取出JSONArray)
					JSONArray dataJSONArray = Tools
							.getJsonArrayData(responseSellMsg);

					try {
						if (ObjectUtil.isNotEmpty(dataJSONArray)) {
							// 存储数据前要初始化
							if (!ObjectUtil.isNotEmpty(placeoforiginList)) {
								placeoforiginList = new LinkedList<String>();
								
							}
							if (!ObjectUtil.isNotEmpty(standardList)) {
								standardList = new LinkedList<String>();
								
							}
							// Clearing first means a repeated reply replaces the lists instead of
							// adding to them.
							placeoforiginList.clear();
							standardList.clear();
							for (int i = 0; i < dataJSONArray.length(); i++) {
								JSONObject jsonObject2 = dataJSONArray
										.getJSONObject(i);
								String param = jsonObject2.optString("param");
								// 根据param_type确定该类参数的使用范围
								if (jsonObject2.getInt("param_type") == PLACEOFORIGIN) {
									placeoforiginList.add(param);
									if (ObjectUtil.isNotEmpty(curOriginarea)&&curOriginarea.equals(param)) {
										curOriginareaPos=placeoforiginList.size()-1;
									}
								} else if (jsonObject2.getInt("param_type") == STANDARD) {
									standardList.add(param);
									if (ObjectUtil.isNotEmpty(curStandard)&&curStandard.equals(param)) {
										curStandardPos=standardList.size()-1;
									}
								}
							}
						}

					} catch (Exception e) {
						ObjectUtil.writeLog("查询失败", e.getLocalizedMessage());
					}
					ArrayAdapter<String> placeoforiginAdapter= null;
					ArrayAdapter<String> standardAdapter= null;
					if (ObjectUtil.isNotEmpty(placeoforiginList)) {// 产地存在的话才进行设置适配器
						 placeoforiginAdapter = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								placeoforiginList);// 创建适配器
						placeoforiginAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉列表风格
						spPlaceoforigin.setAdapter(placeoforiginAdapter);// 产地列表 和适配器绑定
						spPlaceoforigin.setSelection(curOriginareaPos);// 选中当前产地
					}

					// 标准列表 和适配器绑定
					if (ObjectUtil.isNotEmpty(standardList)) {// 规格存在的话才进行设置适配器
						 standardAdapter = new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item,
								standardList);// 创建适配器
						standardAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉列表风格
						spStandard.setAdapter(standardAdapter);
						spStandard.setSelection(curStandardPos);
					}
					 ProgressDialogUtil.hideDialog();
				}
					break;
				default:
					Tools.openToastShort(this, "失败");
				}
			}
			break;
		case SEARCHFORUNIT://获取单位
			// Fills one unit list shared by both unit spinners; entries without a unitname are
			// skipped, and positions for unit and minUnit default to 0 when no name matches.
			JSONArray jsonArray = Tools.responseDataJSONArray(msg, this);
			if(ObjectUtil.isNotEmpty(jsonArray))
			    {
				if (!ObjectUtil.isNotEmpty(unitList)) {
					unitList = new LinkedList<String>();
				}else {
					unitList.clear();
				}
				int curUnitPosition = 0;//显示数据初始化
				int curUnitPositionForMin = 0;
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					if (ObjectUtil.isNotEmpty(jsonArray
							.optJSONObject(i))
							&& ObjectUtil
									.isNotEmpty(jsonArray
											.optJSONObject(i)
											.optString(
													"unitname"))) {
						unitList.add(jsonArray
								.optJSONObject(i).optString(
										"unitname"));
						if (ObjectUtil.isNotEmpty(unit) && unit.equals(jsonArray
								.optJSONObject(i).optString(
										"unitname"))) {
						 
							// The position is the index in unitList, not in the JSON array,
							// because skipped entries shift later ones.
							curUnitPosition = unitList.size() - 1;
						}
						if (ObjectUtil.isNotEmpty(minUnit) && minUnit.equals(jsonArray
								.optJSONObject(i).optString(
										"unitname"))) {
						 
							curUnitPositionForMin = unitList.size() - 1;
						}
					}
				}
				if (ObjectUtil.isNotEmpty(unitList)) {
					unitAdapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, unitList);
					unitAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerUnit.setAdapter(unitAdapter);// 填写单位
					spinnerMinUnit.setAdapter(unitAdapter);// 填写最小单位
					spinnerUnit.setSelection(curUnitPosition);
					spinnerMinUnit.setSelection(curUnitPositionForMin);
				}
			    }
			break;
		case 200:// 设置图片
		{
			// Sets a downloaded image into a view found under the content root.
			Tools.setImgSrc(msg, getWindow().findViewById(android.R.id.content));
		}
			break;
		case SAVEGOODSCHANGE:
			ProgressDialogUtil.hideDialog();// 关闭加载框
			// Code 0 returns RESULT_OK and closes the screen; 606 shows the hasJSCode text; any
			// other code shows a failure toast and leaves the form open.
			switch (Tools.getJsonCode(msg)) {
			case 0:
				Tools.openToastShort(ModifyGoodActivity.this,
						getString(R.string.modify_success));
				setResult(RESULT_OK);
				finish();
				break;
			case 606:
				Tools.openToastShort(ModifyGoodActivity.this,
						getString(R.string.hasJSCode));
				break;
			default:
				Tools.openToastShort(ModifyGoodActivity.this,
						getString(R.string.modify_failed));
			}
			break;
		// 上传图片
		case TO_UPLOAD_FILE:
			// Starts the upload chain at the first slot from index that holds a new photo; the
			// rest go one by one from UPLOAD_FILE_DONE.
			boolean uploading = false;
			for (int i = index; i < 3; i++) {
				index = i;
				if (ObjectUtil.isNotEmpty(picPaths[i])) {
					toUploadFile(picPaths[i]);
					uploading = true;
					break;
				}
			}
			// 没有待上传的图片时直接保存
			if (!uploading) {
				saveGoodsChange();
				index = 0;
			}
			break;
		// 上传完成
		case UPLOAD_FILE_DONE:
			// arg1 of 1 counts as success, and the text after the first colon becomes the new
			// server path for the current slot. Example: "a:b" gives "b"; anything after a second
			// colon is dropped. A reply without a colon leaves the old path.
			if (msg.arg1 == 1) {
				String str[] = ((String) msg.obj).split(":");
				if (str.length > 1) {
					switch (index) {
					case 0:
						thumb1 = str[1];
						break;
					case 1:
						thumb2 = str[1];
						break;
					case 2:
						thumb3 = str[1];
						break;
					}
					Tools.openToastShort(ModifyGoodActivity.this, "第"
							+ (index + 1) + "张上传成功！");// Toast提示
				}
			} else {
				// On failure the slot's path is set to empty, so the save sends no picture for it
				// instead of the old one.
				switch (index) {
				case 0:
					thumb1 = "";
					break;
				case 1:
					thumb2 = "";
					break;
				case 2:
					thumb3 = "";
					break;
				}
				Tools.openToastShort(ModifyGoodActivity.this, "第" + (index + 1)
						+ "张上传失败");// Toast提示
			}
			// Moves to the next slot with a new photo. Example: picPaths {null, p, null} uploads
			// slot 1, then index runs to 3 and the save starts.
			index++;
			while (index < 3) {
				if (ObjectUtil.isNotEmpty(picPaths[index])) {
					toUploadFile(picPaths[index]);
					break;
				}
				index++;
			}

			// Past slot 2 means every new photo has been handled; saving happens only now, so the
			// thumb fields hold the uploaded paths.
			if (index > 2) {
				saveGoodsChange();
				index = 0;
			}

			String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n"
					+ "耗时：" + UploadUtil.getRequestTime() + "秒";
			ObjectUtil.writeLog("Done", result);
			break;

		case UPLOAD_INIT_PROCESS:
			// Scales the bar to the file size reported by initUpload; later progress values are in
			// the same units.
			progressDialog.setMax(msg.arg1);
			break;
		case UPLOAD_IN_PROCESS:
			progressDialog.setProgress(msg.arg1);
			break;
		}
		return true;
	}

	/**
	 * Expands every group of the category tree.
	 */
	private void openAll() {
		int groupCount = mExpandableListViewAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	/**
	 * Parses the category reply into lists keyed by parent id, in response order. A missing
	 * parentid reads as 0 through optInt, so such entries join the top level. Entries with an
	 * empty name are dropped. An entry is checked only when mark is present and equals 1. Returns
	 * null for no data or no kept entries.
	 */
	private HashMap<Integer, List<Category>> listCategory(Message msg) {
		HashMap<Integer, List<Category>> cm = new LinkedHashMap<Integer, List<Category>>();
		JSONArray jsonArray = Tools.responseDataJSONArray(msg,this);
		if(ObjectUtil.isNotEmpty(jsonArray)){
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Stays -1 only when reading the JSON object throws, which keeps that entry out of
				// the map.
				Integer parentid = -1;
				Category c = new Category();
				try {
					jsonObject = jsonArray.getJSONObject(i);
					parentid = jsonObject.optInt("parentid");
					c.setCategoryId(jsonObject.optInt("cataid"));
					c.setCategoryName(jsonObject.optString("cataname"));
					c.setParentId(parentid);
					c.setChecked(ObjectUtil.isNotEmpty(jsonObject.optString("mark")) ? jsonObject.optInt("mark")==1:false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ObjectUtil.isNotEmpty(c.getCategoryName())
						&& parentid != -1) {
					if (cm.containsKey(parentid)) {
						cm.get(parentid).add(c);
					} else {
						List<Category> cl = new LinkedList<Category>();
						cl.add(c);
						cm.put(parentid, cl);
					}
				}
			}
			if (cm.size() > 0) {
				return cm;
			} else {
				return null;
			}
		}else {
			return null;
		}
		
	}

	/**
	 * Slot (0 to 2) of the photo being uploaded. It is static, so all instances share it; the save
	 * button resets it to 0 before each chain, and it returns to 0 after the save is sent.
	 */
	private static int index = 0;

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Closes the upload dialog, then hands the response code and text to handleMessage as
		// UPLOAD_FILE_DONE.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Uploads one file with the progress dialog showing which slot (index + 1) is in progress; the
	 * result comes back through onUploadDone.
	 */
	private void toUploadFile(String picPath) {
		progressDialog.setMessage("正在上传第" + (index + 1) + "张图片...");
		progressDialog.setTitle("上传中");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false); // 设置ProgressDialog 的进度条是否不明确
		progressDialog.show();
		String fileKey = "uploadfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// Registers this activity for the progress and done callbacks on the shared UploadUtil
		// instance.
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("isMobile", "1");
		uploadUtil.uploadFile(picPath, fileKey,
				"http://203.0.113.10:82/upinformation.php", params);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// For the unit spinner, copies the chosen unit into the amount label. The category cases
		// take the adapter item id as the category id, and the first-level case swaps in that id's
		// children from cm.
		switch (parent.getId()) {
		case R.id.spinner_unit:
			tvUnitAmount.setText(parent.getAdapter().getItem(position)
					.toString());
			break;
		case R.id.choose_seller_goods_category1st:
			Integer parentId = (int) parent.getItemIdAtPosition(position);
			customCatid = "" + parentId;
			sellerCategory2seList = cm.get(parentId);
			if (!ObjectUtil.isNotEmpty(sellerCategory2seList)) {
				spSellerCategory2se.setAdapter(nullAdapter);
				return;
			}
			if (!ObjectUtil.isNotEmpty(adapterSellerCategory2se)) {
				adapterSellerCategory2se = new CategoryAdapter(this,
						sellerCategory2seList);
			}
			spSellerCategory2se.setAdapter(adapterSellerCategory2se);
			adapterSellerCategory2se.notifyDataSetChanged();
			break;
		case R.id.choose_seller_goods_category2se:
			customCatid = parent.getItemIdAtPosition(position) + "";
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		customCatid = "";
	}

	/**
	 * The save button checks fields in order and stops at the first problem with a toast; only a
	 * fully valid form starts the upload chain. The photo buttons open the camera for their slot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			unit = ObjectUtil.isNotEmpty(spinnerUnit.getSelectedItem()) ? spinnerUnit.getSelectedItem().toString() : "";
			// The price must parse as a number of at least 0 and be under 10 characters.
			if (ObjectUtil.isNotEmpty(etPrice)
					&& ObjectUtil.isNotEmpty(etPrice.getText().toString())
					&& isNonNegativeNumber(etPrice.getText().toString())
					&& etPrice.getText().toString().length() < 10) {
				String price = etPrice.getText().toString();
				// This local index is the position of the decimal point and hides the static
				// upload slot, which is why the upload start below names ModifyGoodActivity.index.
				// Example: "12.345" puts the point at 2, leaving 3 digits, so it is rejected.
				int index = price.lastIndexOf(".");
				if (index > -1) {
					int len = price.substring(index + 1).length();
					if (len > 2) {
						Tools.openToastShort(ModifyGoodActivity.this,
								"价格保留两位小数");
						break;
					}
				}
				if (!ObjectUtil.isNotEmpty(unit)) {
					Tools.openToastShort(ModifyGoodActivity.this, "请选择供货价单位");
					break;
				}
				// Short-circuiting means Double.valueOf runs only after isNonNegativeNumber has
				// accepted the text, so it cannot throw here; the amount must be above 0.
				if (ObjectUtil.isNotEmpty(etAmount.getText())
						&& ObjectUtil.isNotEmpty(etAmount.getText().toString())
						&& isNonNegativeNumber(etAmount.getText().toString())
						&& !(Double.valueOf(etAmount.getText().toString()) <= 0)
						&& etAmount.getText().toString().length() < 10) {
					// Any decimal point rejects the amount, even "5.0".
					if (etAmount.getText().toString().lastIndexOf(".") > -1) {
						Tools.openToastShort(ModifyGoodActivity.this,
								"库存数量不能为小数");
						break;
					}

					if (ObjectUtil.isNotEmpty(etNetWeight.getText())
							&& ObjectUtil.isNotEmpty(etNetWeight.getText()
									.toString())
							&& isNonNegativeNumber(etNetWeight.getText().toString())
							&& !(Double.valueOf(etNetWeight.getText()
									.toString()) <= 0)
							&& etNetWeight.getText().toString().length() < 10) {
						String netWeight = etNetWeight.getText().toString();
						// The split pattern is a regex, hence the escaped dot. Example: "3.25"
						// splits into "3" and "25", a two-digit fraction that is rejected; "3.2"
						// passes.
						String str[] = netWeight.split("\\.");

						if (str.length > 1 && str[1].length() > 1) {
							Tools.openToastShort(ModifyGoodActivity.this,
									"净含量数量最多保留一位小数");
							break;
						}
						if (ObjectUtil
								.isNotEmpty(spinnerMinUnit.getSelectedItem())
								&& ObjectUtil.isNotEmpty(spinnerMinUnit
										.getSelectedItem().toString())) {// 最小单位需选择

							// Restarts the upload chain from slot 0 before posting TO_UPLOAD_FILE.
							ModifyGoodActivity.index = 0;
							handler.sendEmptyMessage(TO_UPLOAD_FILE);
						} else {
							Tools.openToastShort(ModifyGoodActivity.this,
									"请选择最小单位");
						}

					} else {
						Tools.openToastShort(ModifyGoodActivity.this,
								"请正确填写净含量数量(7位数以内)");
					}

				} else {
					Tools.openToastShort(ModifyGoodActivity.this,
							"请正确填写库存数量为正整数(9位数以内)");
				}
			} else {
				Tools.openToastShort(ModifyGoodActivity.this, "请正确填写价格(9位数以内)");
			}
			break;

		case R.id.iv_edit_photo1:
			takePhoto(TAKE_PHOTO_1);// 拍照修改图片
			break;
		case R.id.iv_edit_photo2:
			takePhoto(TAKE_PHOTO_2);// 拍照修改图片
			break;
		case R.id.iv_edit_photo3:
			takePhoto(TAKE_PHOTO_3);// 拍照修改图片
			break;
		}
	}

	/**
	 * Returns false for text that does not parse or is negative; zero passes.
	 */
	private static boolean isNonNegativeNumber(String s) {
		try {
			return !(Double.valueOf(s) < 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Sends the edited record. It reads the form, the thumb paths left by the uploads and the
	 * checked shop categories, and sends origin and standard as empty strings. The reply arrives
	 * as SAVEGOODSCHANGE. spinnerMinUnit must have a selection, which the save button checks
	 * before the chain starts.
	 */
	private void saveGoodsChange() {
		// params is a reused map, cleared so no keys from an earlier request remain.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("itemid", goods.getGoodsId() + "");
		params.put("title", goods.getGoodsName());
		params.put("price", etPrice.getText().toString());
		params.put("amount", etAmount.getText().toString());
		params.put("unit", unit);
		params.put("thumb", thumb1);
		params.put("thumb1", thumb2);
		params.put("thumb2", thumb3);
		params.put("placeoforigin", "");
		params.put("standard", "");
		params.put("catid", catid);
		params.put("spuid", goods.getSpuid() + "");
		params.put("distinct_content", goods.getContent());
		params.put("sellercatids", getCateids());
		params.put("changeunit", spinnerMinUnit.getSelectedItem().toString());//最小单位
		params.put("changeweight", etNetWeight.getText().toString());//净含量
		params.put("type", "1");
		ProgressDialogUtil.showDialog(ModifyGoodActivity.this,
				getString(R.string.tip), getString(R.string.tipinfo));
		ObjectUtil.startThreed(new ThreedRequest(handler, SAVEGOODSCHANGE, params,
				"shop_editmerchandise"));
	}

	private Uri photoUri;// 拍照后的图片临时地址
	private String[] picPaths;// 照片临时地址

	/**
	 * Needs external storage mounted. It inserts an empty MediaStore image row for the camera to
	 * write into and keeps its uri, since the camera result does not carry the path. requestCode
	 * picks the slot.
	 */
	private void takePhoto(int requestCode) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, requestCode);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed captures are ignored, so the slot keeps its previous photo.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds the file path of the captured image by querying photoUri for its DATA column; the
	 * returned Intent is not used. With no cursor, the path stays null and a toast is shown.
	 */
	private void doPhoto(int requestCode, Intent data) {// 处理图片
		String path = null;
		String[] pojo = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(photoUri, pojo, null,
				null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
			cursor.close();
		}

		if ((path != null)) {// 设置图片到当前的imageView
			setImage(requestCode, path);
		} else {
			Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the photo at the cache's requested size and writes it back over the same file as
	 * JPEG quality 90, so the file later uploaded is the shrunk copy. It then stores the path in
	 * the slot for requestCode and shows the bitmap; slot 1 also updates the header picture.
	 */
	private void setImage(int requestCode, String thumbPath) {
		Bitmap bitmap = ImageCache.decodeBitmap(thumbPath,
				App.cacheParams.reqWidth, App.cacheParams.reqHeight);
		// 储存到本地
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(thumbPath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		switch (requestCode) {
		case TAKE_PHOTO_1:
			picPaths[0] = thumbPath;
			ivPhoto1.setImageBitmap(bitmap);
			goodpic.setImageBitmap(bitmap);
			break;
		case TAKE_PHOTO_2:
			picPaths[1] = thumbPath;
			ivPhoto2.setImageBitmap(bitmap);
			break;
		case TAKE_PHOTO_3:
			picPaths[2] = thumbPath;
			ivPhoto3.setImageBitmap(bitmap);
			break;
		}
	}
}
