/*
 * Lets a seller publish a goods listing from a catalog template. On creation it requests the
 * shop's own categories, then the templates for the category passed in the arguments and the list
 * of units. Up to three camera photos are stored in slots, and a release click validates the form.
 * It then uploads each filled photo slot in turn and finally posts the listing. Every reply and
 * upload event comes back as a message to one Handler, which shares the upload slot `index`,
 * `picPaths`, the thumb paths and the reused `params` map with the click and release code.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.gardarel.ncp.geturlimage.ImageCache;
import com.gardarel.ncp.geturlimage.UploadUtil;
import com.gardarel.ncp.ui.activity.ReleaseGoodsQuicklyActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;
import com.gardarel.ncp.vo.GoodsStandardInfo;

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

public class TakePhotoToReleaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, UploadUtil.OnUploadProcessListener {
	/**
	 * Message codes for `handler`: each background request carries one to `ThreedRequest`, and its
	 * reply comes back with the same `what`.
	 */
	private final static int SEARCHFORSELLERCATEGORY = 0;
	private final static int SEARCHFORGOODSSTANDARDINFO = 1;
	private final static int STANDARD = 2;
	/**
	 * A server `param_type` value compared in the SEARCHFORSELLBASEPARAMS case, not a message
	 * code.
	 */
	private final static int PLACEOFORIGIN = 1;
	/**
	 * Has the value 2, the same as STANDARD, so messages sent with this code are handled by the
	 * STANDARD case of the handler.
	 */
	private final static int TO_UPLOAD_FILE = 2;
	private final static int UPLOAD_FILE_DONE = 3;
    private final static int UPLOAD_INIT_PROCESS = 4;
    private final static int UPLOAD_IN_PROCESS = 5;
    private final static int RELEASEGOODS = 6;
    private final static int SEARCHFORSELLBASEPARAMS = 7;
    private final static int SEARCHFORUNIT = 8;
	
	/**
	 * Camera request codes for the three photo slots; `setImage` maps code n to `picPaths[n - 1]`.
	 */
	public final static int TAKE_PHOTO_1 = 1;
	public final static int TAKE_PHOTO_2 = 2;
	public final static int TAKE_PHOTO_3 = 3;
	
	
	private Activity activity;
	private Button btnReturnReselect;
	private Button btnRelease;
	private List<String> titleList;
	private TextView tvUnitAmount;
	
	
	private Spinner spSellerCategory1st;
	private Spinner spSellerCategory2se;
	private Spinner spGoodsTitle;
	private Spinner spPlaceoforigin;
	private Spinner spStandard;
	private Spinner spinnerUnit;
	private Spinner spinnerMinUnit;
	private ArrayAdapter<String> unitAdapter;
	private List<String> unitList;
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	private ImageView ivPhoto3;
	private ImageView ivEditPhoto1;
	private ImageView ivEditPhoto2;
	private ImageView ivEditPhoto3;
	private List<Category> sellerCategory1stList;
	private List<Category> sellerCategory2seList;
	private CategoryAdapter adapterSellerCategory1st;
	private CategoryAdapter adapterSellerCategory2se;
	private ArrayAdapter<String> nullAdapter;
	private List<String> placeoforiginList;
	private List<String> standardList;
	/**
	 * Slot (0 to 2) of the photo being uploaded. Being static, it is shared by every instance of
	 * this fragment; it is reset to 0 before and after each release run.
	 */
	private static int index = 0;
	private String customCatid = "";
	/**
	 * Server-side image paths sent with the listing. They are preset from the chosen template and
	 * replaced or cleared per slot by upload results.
	 */
	private String thumb1 ;
	private String thumb2 ;
	private String thumb3 ;
	private int spuid;
	private String content;
	private String unit="";
	
	/**
	 * One map is cleared and refilled for each request in this fragment (catalog, templates,
	 * release).
	 */
	private Map<String, String> params;
	private Map<String, String> paramsForSellBase;
	private ProgressDialog progressDialog;
	/**
	 * Target URI of the camera shot in progress; saved in the instance state because `doPhoto`
	 * needs it after the camera returns.
	 */
	private Uri photoUri;
	/**
	 * Local file paths of the taken photos, indexed by slot; a slot stays null until a photo is
	 * taken for it.
	 */
	private String[] picPaths;
	
	private EditText etPrice;
	private EditText etAmount;
	private EditText etNetWeight;
	
	private TextView tvSelectedCategory;
	
	private TableRow rlShopcate;
	
	private ExpandableListView mExpandableListView;
	private ShopCateExpandableListViewAdapter mExpandableListViewAdapter;
	/**
	 * Shop categories grouped by parent id; `getCateids` reads top-level categories from key 0.
	 */
	private HashMap<Integer, List<Category>> cm;
	/**
	 * Parsed templates; position i matches entry i of `titleList` and of the title spinner.
	 */
	private List<GoodsStandardInfo> gsiList;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCHFORSELLERCATEGORY:
			    ProgressDialogUtil.hideDialog();
				// Only code 0 with a non-empty category map returns early; every other outcome
				// falls through and hides the shop category row.
				JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, activity);
                if (ObjectUtil.isNotEmpty(jsonObject))
                {
                    switch (Tools.getJsonCode(jsonObject))
                    {
                    case 0:
                        cm =listCategory(msg);
                        if(ObjectUtil.isNotEmpty(cm)){
                            
                            mExpandableListViewAdapter = new ShopCateExpandableListViewAdapter(activity, cm);
                    		
                    		mExpandableListView.setAdapter(mExpandableListViewAdapter);
                    		openAll();
                    		// The list sits inside a ScrollView, so its height is set from its
                    		// children before scrolling the grandparent ScrollView back to the
                    		// top.
                    		Tools.setListViewHeightBasedOnChildren(mExpandableListView);
                    		((ScrollView) mExpandableListView.getParent().getParent()).scrollTo(0, 0);
                            ((ScrollView) mExpandableListView.getParent().getParent()).smoothScrollTo(0, 0);
                            return;
                        }
                        break;
                    }
                }
                rlShopcate.setVisibility(View.GONE);
			    break;
			case SEARCHFORGOODSSTANDARDINFO:
			    JSONObject jsonObjectTemp = Tools.responseOriginalJsonObject(msg, activity);
                if (ObjectUtil.isNotEmpty(jsonObjectTemp))
                {
                    switch (Tools.getJsonCode(jsonObjectTemp))
                    {
                    case 0:
                        listGoodsStandardInfo(jsonObjectTemp);
                        int count=0;
						// `gsiList` may be null if the reply had no data array, in which case the
						// title list is emptied and the spinner keeps its old adapter.
						if(ObjectUtil.isNotEmpty(gsiList)) count = gsiList.size();
						if (!ObjectUtil.isNotEmpty(titleList)) {
							titleList = new LinkedList<String>();
						}
						titleList.clear();
						
						if(count>0){
							for (int i = 0; i < count; i++) {
								titleList.add(gsiList.get(i).getTitle());
							}
						}
						if (ObjectUtil.isNotEmpty(titleList)) {
							ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, titleList);
							titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spGoodsTitle.setAdapter(titleAdapter);
						}
                        break;
                    default:
                        Tools.openToastShort(activity, "失败");
                        break;
                    }
                }
			    ProgressDialogUtil.hideDialog();
				break;
			case STANDARD:
			    // 依次上传已拍摄的图片，没有待上传的图片时直接发布
			    boolean uploading = false;
			    // Scans from the current slot for the first taken photo, leaves `index` on it and
			    // starts its upload. For example, with only slot 2 filled, the loop passes 0 and 1
			    // and uploads `picPaths[2]` with `index` 2. With no photos the listing is released
			    // at once.
			    if(index<3){
					for (int i = index;  i< 3; i++) {
						index = i;
						if(ObjectUtil.isNotEmpty(picPaths[i])){
							toUploadFile(picPaths[i]);
							uploading = true;
							break;
						}
					}
					
				}
				if(!uploading){
					releaseGoods();
					index = 0;
				}
			    break;
            case UPLOAD_IN_PROCESS:
                progressDialog.setProgress(msg.arg1);
                break;
            case UPLOAD_INIT_PROCESS:
                progressDialog.setMax(msg.arg1);
                break;
            case UPLOAD_FILE_DONE:
                // `arg1` 1 means success. The thumb path is the text between the first and second
                // colon of the reply, so a reply "a:b" stores "b". A success without a colon
                // leaves the template thumb in place and shows no toast.
                if(msg.arg1 == 1){
					String[] temp = ((String) msg.obj).split(":");
					if(temp.length>1){
					    switch(index){
					    case 0:
					        thumb1 = temp[1];
					        break;
					    case 1:
					        thumb2 = temp[1];
					        break;
					    case 2:
					        thumb3 = temp[1];
					        break;
					    }
						Tools.openToastShort(activity, "第" + (index + 1) + "张上传成功！");
					}
				}else{
				    // On failure the slot's thumb is cleared, so `releaseGoods` omits that image
				    // key instead of sending the template image.
				    switch(index){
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
					Tools.openToastShort(activity, "第" + (index + 1) + "张上传失败");
				}
				
				// Moves on to the next filled slot. With slots 0 and 2 filled, finishing 0 sets
				// `index` to 1, skips the empty slot and uploads 2. Finishing 2 sets `index` to 3,
				// which is past 2, so the listing is released and `index` is reset.
				index = index + 1;
				while (index < 3) {
					if(ObjectUtil.isNotEmpty(picPaths[index])){
						toUploadFile(picPaths[index]);
						break;
					}
					index = index + 1;
				}
				if((index)>2){
					releaseGoods();
					index = 0;
				}
				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj
						+ "\n耗时：" + UploadUtil.getRequestTime() + "秒";
				ObjectUtil.writeLog("Done", result);
                break;
            case RELEASEGOODS:
                ProgressDialogUtil.hideDialog();
                JSONObject jsonObject2 = Tools.responseOriginalJsonObject(msg, activity);
                if (ObjectUtil.isNotEmpty(jsonObject2))
                {
                    switch (Tools.getJsonCode(jsonObject2))
                    {
                    case 0:
                                    Tools.openToastShort(activity, "发布成功");
                                    // The same empty message 0 that the return button sends to the
                                    // host activity.
                                    if (ReleaseGoodsQuicklyActivity.rHandler != null)
                                        ReleaseGoodsQuicklyActivity.rHandler.sendEmptyMessage(0);
                                    return;
                                    
                    // Reply code 606 has its own message text from the `hasJSCode` string
                    // resource.
                    case 606:
                        Tools.openToastShort(activity, getString(R.string.hasJSCode));
                        break;
                    default:
                        Tools.openToastShort(activity, "发布失败");
                        break;
                    }
                }
                
                break;
            case SEARCHFORSELLBASEPARAMS:
                JSONObject jsonObjectTemp2 = Tools.responseOriginalJsonObject(msg, activity);
                if (ObjectUtil.isNotEmpty(jsonObjectTemp2))
                {
                    switch (Tools.getJsonCode(jsonObjectTemp2))
                    {
                    case 0:
                        JSONArray jsonArray = Tools.getJsonArrayData(jsonObjectTemp2);
                        try {
                            if (ObjectUtil.isNotEmpty(jsonArray)) {
                                // Place-of-origin entries have `param_type` 1 and standard entries
                                // have 2; other types are ignored. A parse error stops the loop,
                                // but whatever was collected so far is still shown.
                                if (!ObjectUtil.isNotEmpty(placeoforiginList)) {
                                    placeoforiginList = new LinkedList<String>();
                                }
                                if (!ObjectUtil.isNotEmpty(standardList)) {
                                    standardList = new LinkedList<String>();
                                }
                                placeoforiginList.clear();
                                standardList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObjectTemp = jsonArray.getJSONObject(i);
                                    if(jsonObjectTemp.optInt("param_type")  == PLACEOFORIGIN){
                                        placeoforiginList.add(jsonObjectTemp.getString("param"));
                                    }else if (jsonObjectTemp.optInt("param_type") == 2) {
                                        standardList.add(jsonObjectTemp.getString("param"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ObjectUtil.writeLog("查询失败", e.getLocalizedMessage());
                        }
                        if (ObjectUtil.isNotEmpty(placeoforiginList)) {
                            ArrayAdapter<String> placeoforiginAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, placeoforiginList);
                            placeoforiginAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spPlaceoforigin.setAdapter(placeoforiginAdapter);
                        }
                        if (ObjectUtil.isNotEmpty(standardList)) {
                            ArrayAdapter<String> standardAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, standardList);
                            standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spStandard.setAdapter(standardAdapter);
                        }
                        // The progress dialog is hidden only on this success path.
                        ProgressDialogUtil.hideDialog();
                        return;
                    default:
                        Tools.openToastShort(activity, "失败");
                        break;
                    }
                }
                
                break;
            case SEARCHFORUNIT:
                JSONArray unitJsonArray = Tools.responseDataJSONArray(msg, activity);
                if(ObjectUtil.isNotEmpty(unitJsonArray)){
                    if(!ObjectUtil.isNotEmpty(unitList)){
                        unitList = new LinkedList<String>();
                    }else{
                        unitList.clear();
                    }
                    int count = unitJsonArray.length();

                    for (int i = 0; i < count; i++) {
                        // Entries that are not objects or that have an empty `unitname` are
                        // skipped.
                        if(ObjectUtil.isNotEmpty(unitJsonArray.optJSONObject(i)) && ObjectUtil.isNotEmpty(unitJsonArray.optJSONObject(i).optString("unitname"))){
                            unitList.add(unitJsonArray.optJSONObject(i).optString("unitname"));
                        }
                    }
                    if(ObjectUtil.isNotEmpty(unitList)){
                        unitAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, unitList);
                        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Both unit spinners share one adapter and therefore the same list of
                        // choices.
                        spinnerUnit.setAdapter(unitAdapter);
                        spinnerMinUnit.setAdapter(unitAdapter);
                    }
                }
                break;
            }
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before `super` so that `onCreate` can use it to build the adapters and dialog.
		this.activity = activity;
	
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nullAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new LinkedList<String>());
		progressDialog = new ProgressDialog(activity);
		// Three photo slots, one per camera request code.
		picPaths  = new String[3];
		if (savedInstanceState != null) {
			// Restores the camera target if the fragment was recreated while the camera app was
			// open.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		// The user id falls back to "0" when none is stored in shared preferences.
		params.put("userid",
				App.dataSharedPreferences.getString("userid",
						"0"));
		params.put("type", "1");
		ProgressDialogUtil.showDialog(activity, getString(R.string.tip), getString(R.string.tipinfo));
		ObjectUtil.startThreed(new ThreedRequest(handler,
				SEARCHFORSELLERCATEGORY, params, "shop_catalog"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view  = inflater.inflate(R.layout.fragment_take_photo_to_release, container, false);
		
		initView(view);
		addListener();
		// The arguments must hold a string array of at least three category names under
		// "selectedCategoryString" and an int "catid"; the names are shown joined by tab-padded
		// ">".
		String temp[] = getArguments().getStringArray("selectedCategoryString");
		tvSelectedCategory.setText(temp[0] + "\t>\t" + temp[1] + "\t>\t" + temp[2]);
		
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		// Asks for the first page of up to 10 templates of the catalog category passed in.
		params.put("catid",
				new StringBuilder().append(getArguments().getInt("catid")).toString());
		params.put("page",
				"1");
		params.put("pageSize",
				"10");
		params.put("type",
				"1");
		ObjectUtil.startThreed(new ThreedRequest(handler,
				SEARCHFORGOODSSTANDARDINFO, params, "sellbaseinfo"));
		// The unit request has no parameters.
		ObjectUtil.startThreed(new ThreedRequest(handler,
                SEARCHFORUNIT, null, "sellgetgoodsunit"));
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
	@Override
	public void onDestroy() {
		// Closes the upload progress dialog so it does not outlive the fragment.
		if(ObjectUtil.isNotEmpty(progressDialog)){
		    progressDialog.cancel();
		}
		super.onDestroy();
	}

	private void addListener() {
		// Only the goods title and unit spinners are given selection listeners here.
		spGoodsTitle.setOnItemSelectedListener(this);
		spinnerUnit.setOnItemSelectedListener(this);
		ivEditPhoto1.setOnClickListener(this);
		ivEditPhoto2.setOnClickListener(this);
		ivEditPhoto3.setOnClickListener(this);
		btnReturnReselect.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
	}
	private void initView(View view) {
		spSellerCategory1st = (Spinner) view
				.findViewById(R.id.choose_seller_goods_category1st);
		spSellerCategory2se = (Spinner) view
				.findViewById(R.id.choose_seller_goods_category2se);
		spGoodsTitle = (Spinner) view.findViewById(R.id.spinner_goods_title);
		spPlaceoforigin = (Spinner) view
				.findViewById(R.id.spinner_placeo_forigin);
		spStandard = (Spinner) view.findViewById(R.id.spinner_standard);
		spinnerUnit = (Spinner) view.findViewById(R.id.spinner_unit);
		spinnerMinUnit = (Spinner) view.findViewById(R.id.spinner_min_unit);
		
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.elv_cat);
		
		// Consuming the group click stops the list from collapsing a group, so the groups opened
		// by `openAll` stay open.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 拦截组点击，保持分组始终展开
				return true;

			}
		});
		
		
		
		
		etPrice  = (EditText) view.findViewById(R.id.et_price);
		etAmount  = (EditText) view.findViewById(R.id.et_amount);
		etNetWeight  = (EditText) view.findViewById(R.id.et_net_weight);
		ivPhoto1 = (ImageView) view.findViewById(R.id.iv_photo1);
		ivPhoto2 = (ImageView) view.findViewById(R.id.iv_photo2);
		ivPhoto3 = (ImageView) view.findViewById(R.id.iv_photo3);
		ivEditPhoto1 = (ImageView) view.findViewById(R.id.iv_edit_photo1);
		ivEditPhoto2 = (ImageView) view.findViewById(R.id.iv_edit_photo2);
		ivEditPhoto3 = (ImageView) view.findViewById(R.id.iv_edit_photo3);
		btnReturnReselect = (Button) view
				.findViewById(R.id.btn_return_reselect);
		btnRelease = (Button) view.findViewById(R.id.btn_release);
		
		tvUnitAmount = (TextView)view.findViewById(R.id.tv_unit_amount);
		
		tvSelectedCategory = (TextView) view.findViewById(R.id.selected_category);
		rlShopcate = (TableRow) view.findViewById(R.id.rl_shopcate);
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_photo1:
			takePhoto(TAKE_PHOTO_1);
			break;
		case R.id.iv_edit_photo2:
			takePhoto(TAKE_PHOTO_2);
			break;
		case R.id.iv_edit_photo3:
			takePhoto(TAKE_PHOTO_3);
			break;
		case R.id.btn_return_reselect:
			// Sends the host activity's static handler message 0 without checking it for null.
			ReleaseGoodsQuicklyActivity.rHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_release:
		    // The chosen supply unit is kept in `unit` for `releaseGoods`.
		    unit = ObjectUtil.isNotEmpty(spinnerUnit.getSelectedItem()) ? spinnerUnit.getSelectedItem().toString() : "";
	
			if(!ObjectUtil.isNotEmpty(spGoodsTitle.getSelectedItem()) || !ObjectUtil.isNotEmpty(spGoodsTitle.getSelectedItem().toString())){
				Tools.openToastShort(activity, "请选择模板");
				break;
			}
			// Price rules are: it must parse above 0, be under 10 characters and have at most two
			// decimals. For example, "12.34" passes, while "12.345", "0" and "abc" (parsed as -1)
			// are rejected.
			if(!ObjectUtil.isNotEmpty(etPrice) || !ObjectUtil.isNotEmpty(etPrice.getText().toString()) || parseNumber(etPrice.getText().toString())<=0 || etPrice.getText().toString().length() >= 10){
	            Tools.openToastShort(activity, "请正确填写价格(9位数以内)");
	            break;
	        }else{
	            String price = etPrice.getText().toString();
	            // This local `index` shadows the static upload slot only inside this block.
	            int index = price.lastIndexOf(".");
	            if(index > -1){
	                int len = price.substring(index+1).length();
	                if(len > 2){
	                    Tools.openToastShort(activity, "价格保留两位小数");
	                    break;
	                }
	            }
	        }
			if(!ObjectUtil.isNotEmpty(unit)){
				Tools.openToastShort(activity, "请选择供货价单位");
				break;
			}
			// Stock must parse as at least 0, be under 10 characters and contain no dot, so "0"
			// and "15" pass, while "1.0" and "-3" are rejected.
			if(ObjectUtil.isNotEmpty(etAmount.getText()) && ObjectUtil.isNotEmpty(etAmount.getText().toString()) && !(parseNumber(etAmount.getText().toString())<0) && etAmount.getText().toString().length() <10 ){
                int index = etAmount.getText().toString().lastIndexOf(".");
                if(index > -1){
                    Tools.openToastShort(activity, "库存数量不能为小数");
                    break;
                }
            }else{
            	Tools.openToastShort(activity, "请正确填写库存数量为正整数(9位数以内)");
		        break;
            }
			// Net weight must parse above 0, be under 10 characters and have at most one decimal,
			// so "2.5" passes and "2.55" is rejected.
			if(ObjectUtil.isNotEmpty(etNetWeight.getText()) && ObjectUtil.isNotEmpty(etNetWeight.getText().toString()) && !(parseNumber(etNetWeight.getText().toString())<=0) && etNetWeight.getText().toString().length()<10 ){
                String[] ipNum = etNetWeight.getText().toString().split("\\.");
                if(ipNum.length>1 && ipNum[1].length() > 1){
                    Tools.openToastShort(activity, "净含量数量最多保留一位小数");
                    break;
                }
            }else{
            	Tools.openToastShort(activity, "请正确填写净含量数量(7位数以内)");
		        break;
            }
			if(!ObjectUtil.isNotEmpty(spinnerMinUnit.getSelectedItem()) || !ObjectUtil.isNotEmpty(spinnerMinUnit.getSelectedItem().toString())){
                Tools.openToastShort(activity, "请选择最小单位");
                break;
            }

			// Here `index` is the static slot field, reset so that the upload scan in the handler
			// starts at slot 0.
			index = 0;
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds a comma-separated list of checked shop category ids. Top-level categories are read
	 * from key 0, and each one's children from the key equal to its id. For example, a checked
	 * parent 3 and a checked child 12 give "3,12". The result is "" when nothing is checked or the
	 * shop has no categories.
	 */
	private String getCateids(){
    	String cateid = "";
    	if (!ObjectUtil.isNotEmpty(cm) || !ObjectUtil.isNotEmpty(cm.get(0))) return cateid;
    	int pCount = cm.get(0).size();
    	for (int i = 0; i < pCount; i++) {
			int tempid = cm.get(0).get(i).getCategoryId();
			if(cm.get(0).get(i).isChecked()){
				cateid = cateid + tempid + ",";
			}
			// Children are looked up by the parent's id whether or not the parent is checked, so a
			// checked child under an unchecked parent is still included.
			if(ObjectUtil.isNotEmpty(cm.get(tempid))){
				int cCount = cm.get(tempid).size();
				for (int j = 0; j < cCount; j++) {
					if(cm.get(tempid).get(j).isChecked()){
						cateid = cateid + cm.get(tempid).get(j).getCategoryId()+",";
					}
				}
			}
		}
    	if(ObjectUtil.isNotEmpty(cateid)){
    		cateid = cateid.substring(0, cateid.length()-1);
    	}
    	return cateid;
    }
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long arg3) {
		
		switch (parent.getId()) {
		case R.id.spinner_unit:
		    // Shows the selected unit name next to the stock amount.
		    tvUnitAmount.setText(parent.getAdapter().getItem(position).toString());
		    break;
		case R.id.choose_seller_goods_category1st:
			Integer parentId = sellerCategory1stList.get(position)
					.getCategoryId();
			customCatid = ""+parentId;
			// The second-level list is the children of the chosen parent from `cm`, or an empty
			// list when the parent has none.
			sellerCategory2seList = cm.get(parentId);
			if (!ObjectUtil.isNotEmpty(sellerCategory2seList)) {
				sellerCategory2seList = new LinkedList<Category>();
			}
			// Once a second-level adapter exists, a new one is built even for an empty list; only
			// before that is `nullAdapter` used for a parent without children.
			if (ObjectUtil.isNotEmpty(adapterSellerCategory2se)) {// 已有适配器则重新创建
				
				adapterSellerCategory2se = new CategoryAdapter(activity, sellerCategory2seList);
				spSellerCategory2se
						.setAdapter(adapterSellerCategory2se);
			} else {
				if (ObjectUtil.isNotEmpty(sellerCategory2seList)) {
					adapterSellerCategory2se = new CategoryAdapter(activity, sellerCategory2seList);
					spSellerCategory2se
							.setAdapter(adapterSellerCategory2se);
				}else{
					spSellerCategory2se
							.setAdapter(nullAdapter);
				}

			}
			break;
		case R.id.choose_seller_goods_category2se:
			customCatid = sellerCategory2seList.get(position)
					.getCategoryId()+"";
			break;
		case R.id.spinner_goods_title:
			// The size check guards positions that `gsiList` does not cover.
			if(ObjectUtil.isNotEmpty(gsiList) && gsiList.size() > position){
				// Selecting a template fills price, stock, thumbs and content from it, so the
				// release sends the template images unless a photo upload replaces them.
				spuid = gsiList.get(position).getItemid();
				etPrice.setText(""+gsiList.get(position).getPrice());
				etAmount.setText(""+gsiList.get(position).getAmount());
				thumb1 = gsiList.get(position).getThumb1();
				thumb2 = gsiList.get(position).getThumb2();
				thumb3 = gsiList.get(position).getThumb3();
				App.getInstance();
				// Template thumbs are paths relative to the same server host that `toUploadFile`
				// posts to.
				App.mImageWorker.loadBitmap("http://203.0.113.10:82/"+thumb1, ivPhoto1);
				App.mImageWorker.loadBitmap("http://203.0.113.10:82/"+thumb2, ivPhoto2);
				App.mImageWorker.loadBitmap("http://203.0.113.10:82/"+thumb3, ivPhoto3);
				content = gsiList.get(position).getContent();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Returns -1 for text that is not a number, so the range checks refuse it.
	 */
	private double parseNumber(String text) {
		try {
			// `Double.valueOf` also trims surrounding whitespace and accepts forms such as "1e3",
			// which gives 1000.0.
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	private void releaseGoods(){
		// Reads the spinner selections directly; `onClick` checks that the title and minimum unit
		// spinners have selections before the upload run that leads here.
		params.clear();
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("title", spGoodsTitle.getSelectedItem().toString());
		params.put("price", etPrice.getText().toString());
		params.put("amount", etAmount.getText().toString());
		params.put("unit", unit);
		// The three photo slots go out under the keys "thumb", "thumb1" and "thumb2", and empty
		// slots are left out.
		if(ObjectUtil.isNotEmpty(thumb1)) params.put("thumb", thumb1);
		if(ObjectUtil.isNotEmpty(thumb2)) params.put("thumb1", thumb2);
		if(ObjectUtil.isNotEmpty(thumb3)) params.put("thumb2", thumb3);
		params.put("placeoforigin", "");
		params.put("standard", "");
		
		params.put("catid", new StringBuilder().append(getArguments().getInt("catid")).toString());
		params.put("spuid", new StringBuilder().append(spuid).toString());
		params.put("distinct_content", content);
		// An empty string when no shop category is checked.
		params.put("sellercatids", getCateids());
		
		
		params.put("changeunit", spinnerMinUnit.getSelectedItem().toString());
		params.put("changeweight", etNetWeight.getText().toString());
		
        
        
        params.put("type", "1");
        
        ObjectUtil.startThreed(new ThreedRequest(handler, RELEASEGOODS, params, "shop_savemerchandise"));
	}
	@Override
	public void onUploadDone(int responseCode, String message) {
	    // The result is handed to the handler so that thumb bookkeeping and the next upload run on
	    // the handler's thread.
	    progressDialog.dismiss();
        android.os.Message msg = android.os.Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        // Forwards the number of bytes sent so far; `initUpload` sets the bar's maximum to the
        // file size.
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
	/**
     * 
     * 描述：上传图片文件.
     * @param picPath 图片路径.
     */
    private void toUploadFile(String picPath) {
        // The slot number shown is taken from the static `index`, which the handler sets before
        // calling this.
        progressDialog.setMessage("正在上传第" + (index + 1) + "张图片...");
        progressDialog.setTitle("上传中");
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        String fileKey = "uploadfile";
        // The listener is set on the shared `UploadUtil` instance before each upload, so upload
        // events reach this fragment.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("isMobile","1");
        // 执行上传
        uploadUtil.uploadFile(picPath,
                fileKey, "http://203.0.113.10:82/upinformation.php", params);
    }
	private void takePhoto(int which){
		// The camera writes into a new MediaStore row, so this requires mounted external storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Only the latest `photoUri` is kept, so `doPhoto` reads the file of the most recent
			// camera request.
			photoUri = activity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					photoUri);
			// The slot number is the request code, so `onActivityResult` knows which slot the
			// photo belongs to.
			startActivityForResult(intent, which);
		} else {
			Toast.makeText(activity, "内存卡不存在", Toast.LENGTH_LONG)
					.show();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed captures are ignored, and their slot keeps its previous photo.
		if (resultCode == Activity.RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void doPhoto(int requestCode, Intent data) {
		//从相机
		String thumbPath = null;
		
		// 查询拍摄图片的文件路径
		String[] pojo = { MediaStore.Images.Media.DATA };
		// Resolves the MediaStore row to its file path; a null cursor or null path ends in an
		// error toast.
		Cursor cursor = activity.getContentResolver().query(
				photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			thumbPath = cursor.getString(columnIndex);
			cursor.close();
		}
		
		if (!(thumbPath == null)) {
			setImage(requestCode, thumbPath);
		} else {
			Toast.makeText(activity, "选择文件不正确!",
					Toast.LENGTH_LONG).show();
		}
	}
	private void setImage(int requestCode, String thumbPath) {
		// The photo is decoded at the app cache's requested size and written back over the
		// original file as JPEG at quality 90. As a result, the file later uploaded from
		// `picPaths` is the smaller version.
		Bitmap bitmap = ImageCache.decodeBitmap(thumbPath,
				App.cacheParams.reqWidth,
				App.cacheParams.reqHeight);
		
		FileOutputStream fos;
        try {
            fos = new FileOutputStream(new File(thumbPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);//压缩方法
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		switch (requestCode) {
		case TAKE_PHOTO_1:
			picPaths[0] = thumbPath;
			ivPhoto1.setImageBitmap(bitmap);
			break;
		case TAKE_PHOTO_2:
			picPaths[1] = thumbPath;
			ivPhoto2.setImageBitmap(bitmap);
			break;
		case TAKE_PHOTO_3:
			picPaths[2] = thumbPath;
			ivPhoto3.setImageBitmap(bitmap);
			break;

		default:
			break;
		}
	}
	private HashMap<Integer, List<Category>> listCategory(Message msg) {
		// A LinkedHashMap keeps parent groups in the order their first child appears in the reply.
		HashMap<Integer, List<Category>> cm = new LinkedHashMap<Integer, List<Category>>();
		JSONArray jsonArray = Tools.responseDataJSONArray(msg, activity);
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < jsonArray.length(); i++) {
				Integer parentid = -1;
				Category category = new Category();
				try {
					jsonObject = jsonArray.getJSONObject(i);
					// `optInt` gives 0 when "parentid" is missing, so such entries are grouped as
					// top level. The -1 default stays only when reading the element throws.
					parentid = jsonObject.optInt("parentid");
					category.setCategoryId(jsonObject.optInt("cataid"));
					category.setCategoryName(jsonObject.optString("cataname"));
					category.setChecked(false);
					category.setParentId(parentid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Entries without a name are dropped.
				if (ObjectUtil.isNotEmpty(category.getCategoryName())
						&& parentid != -1) {
					if (cm.containsKey(parentid)) {
						cm.get(parentid).add(category);
					} else {
						List<Category> cl = new LinkedList<Category>();
						cl.add(category);
						cm.put(parentid, cl);
					}
				}
			}

			// Returns null instead of an empty map, which makes the handler hide the category row.
			if (cm.size() > 0)
				return cm;
		}
		return null;
	}
	
	
	/**
	 * 描述：默认展开组.
	 * 
	 */
	private void openAll() {
		// Opens every group once the adapter is set, and the group click listener keeps them open.
		int gcount = mExpandableListViewAdapter.getGroupCount();
		for (int i = 0; i < gcount; i++) {
			mExpandableListView.expandGroup(i);
		}
	}
	
	public void listGoodsStandardInfo(JSONObject jsonObject){
		JSONArray jsonArray = Tools.getJsonArrayData(jsonObject);
		try {
			if (ObjectUtil.isNotEmpty(jsonArray)) {
				
				// A new list replaces the old one only when the data array is non-empty; otherwise
				// an error tip is shown and `gsiList` keeps its previous contents.
				gsiList = new LinkedList<GoodsStandardInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
					if(ObjectUtil.isNotEmpty(jsonObjectTemp.optString("title"))){
						GoodsStandardInfo goodsStandardInfo = new GoodsStandardInfo();
						goodsStandardInfo.setItemid(jsonObjectTemp.optInt("itemid"));
						goodsStandardInfo.setTitle(jsonObjectTemp.optString("title"));
						// `optDouble` returns NaN for a missing price, which is stored as 0.
						// Missing strings come back from `optString` as "" and are stored as "".
						goodsStandardInfo.setPrice(!Double.isNaN(jsonObjectTemp.optDouble("price"))?jsonObjectTemp.optDouble("price"):0);
						goodsStandardInfo.setAmount(ObjectUtil.isNotEmpty(jsonObjectTemp.optInt("amount"))?jsonObjectTemp.optInt("amount"):0);
						goodsStandardInfo.setUnit(ObjectUtil.isNotEmpty(jsonObjectTemp.optString("unitname"))?jsonObjectTemp.optString("unitname"):"");
						goodsStandardInfo.setThumb1(ObjectUtil.isNotEmpty(jsonObjectTemp.optString("thumb1"))?jsonObjectTemp.optString("thumb1"):"");
						goodsStandardInfo.setThumb2(ObjectUtil.isNotEmpty(jsonObjectTemp.optString("thumb2"))?jsonObjectTemp.optString("thumb2"):"");
						goodsStandardInfo.setThumb3(ObjectUtil.isNotEmpty(jsonObjectTemp.optString("thumb3"))?jsonObjectTemp.optString("thumb3"):"");
						goodsStandardInfo.setContent(ObjectUtil.isNotEmpty(jsonObjectTemp.optString("content"))?jsonObjectTemp.optString("content"):"");
						gsiList.add(goodsStandardInfo);
					}
				}
			}else {
				Tools.errorTip(activity, R.string.no_goods_standard_info);
			}
		} catch (Exception e) {
		    
			ObjectUtil.writeLog("商品标准库查询失败", e.getLocalizedMessage());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Clears the custom category id when a spinner loses its selection.
		customCatid = "";
		
	}
}
