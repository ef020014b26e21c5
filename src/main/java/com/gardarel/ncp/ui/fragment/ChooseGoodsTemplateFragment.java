/*
 * Lets the user pick a three-level mall category through three chained spinners and passes the
 * choice to the quick-release screen. initView shows a progress dialog and requests the top level.
 * Each sell_category reply reaches the handler, which fills the matching spinner through
 * listCategory. Selecting a level-one item requests its children for level two and installs the
 * level-two listener. That listener requests level three and installs the level-three listener,
 * which records catid. The next-step button sends catid and the static array of chosen names to
 * ReleaseGoodsQuicklyActivity.rHandler.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.CategoryAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.ReleaseGoodsQuicklyActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极速发布--->选择自定义商品模板界面。
 */
public class ChooseGoodsTemplateFragment extends Fragment implements OnClickListener {

	private Spinner choose_recently_used_goods_category;
	private Spinner spMallCategory1st;
	private Spinner spMallCategory2se;
	private Spinner spMallCategory3rd;
	private Button btnNextStep;
	/**
	 * Id of the chosen level-three category; 0 means none chosen yet, and it keeps its last value
	 * if the level-three list is later emptied.
	 */
	private int catid = 0;
	/**
	 * These lists are passed into listCategory but never assigned in this class, so they stay null
	 * and each reply builds a fresh list.
	 */
	private List<Category> lCategory0;
	private List<Category> lCategory1;
	private List<Category> lCategory2;
	/**
	 * Each code is sent with its request and comes back as msg.what, which tells the handler which
	 * spinner the reply is for.
	 */
	private static final int REQUEST_CODE_0 = 0;
	private static final int REQUEST_CODE_1 = 1;
	private static final int REQUEST_CODE_2 = 2;
	/**
	 * Static, so the names chosen at levels one to three are shared by all instances and outlive
	 * this fragment; the same array object is sent on next step.
	 */
	private static String[] selectedCategoryString = new String[3];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_goods_template, container,false);
		// initView must run first because it assigns the spinners that addListener attaches to.
		initView(view);
		addListener();
		return view;
	}
	
	private void addListener() {
		//选中常用商品分类。
		choose_recently_used_goods_category.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//选中商城1级分类。
		spMallCategory1st.setOnItemSelectedListener(new OnItemSelectedListener() {
			// A Spinner reports a selection once an adapter with items is set, so this also fires
			// for the first row after the level-one reply and keeps the chain of requests going
			// without a tap.
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if (parent.getItemAtPosition(position) != null) {
					selectedCategoryString[0] = ((Category) parent.getItemAtPosition(position)).getCategoryName();
				}
				// id is the adapter's item id for the row and becomes the parent id of the
				// level-two request.
				requestCategory(new StringBuilder(String.valueOf(id)).toString(),REQUEST_CODE_1);
				
				// The level-two listener is set again on every level-one selection; only the
				// latest one stays attached.
				spMallCategory2se.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						if (parent.getItemAtPosition(position) != null) {
							selectedCategoryString[1] = ((Category) parent.getItemAtPosition(position)).getCategoryName();
						}
						// A level-two reply with rows triggers a first-row selection that lands
						// here, which is why the dialog stays up until the level-three reply.
						requestCategory(new StringBuilder(String.valueOf(id)).toString(),REQUEST_CODE_2);
						
						spMallCategory3rd.setOnItemSelectedListener(new OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> adapterView,
									View view, int position, long id) {
								if (adapterView.getItemAtPosition(position) != null) {
									// catid and the third name change only for a non-null row, so
									// an empty level-three list leaves the previous values.
									catid = ((Category) adapterView.getItemAtPosition(position)).getCategoryId();
									selectedCategoryString[2] = ((Category) adapterView.getItemAtPosition(position)).getCategoryName();
								}
							}
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					
					
				});
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void initView(View view)
	{
		btnNextStep = (Button) view.findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
		
		choose_recently_used_goods_category = (Spinner) view.findViewById(R.id.choose_recently_used_goods_category);
		spMallCategory1st = (Spinner) view.findViewById(R.id.choose_mall_category1st);
		spMallCategory2se = (Spinner) view.findViewById(R.id.choose_mall_category2se);
		spMallCategory3rd = (Spinner) view.findViewById(R.id.choose_mall_category3rd);
		spMallCategory1st.setPrompt("一级分类");
		spMallCategory2se.setPrompt("二级分类");
		spMallCategory3rd.setPrompt("三级分类");
		
		// The dialog is shown once here. It stays up through the level-one and level-two replies
		// unless one of them leaves nothing new to select; otherwise a level-three reply hides it.
		ProgressDialogUtil.showDialog(getActivity(), getString(R.string.tip), getString(R.string.tipinfo));
		requestCategory("0",REQUEST_CODE_0);
	}

	public void requestCategory(String parentid ,int code) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("parentid", parentid);
		params.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler,code,params, "sell_category"));
	}
	
	private void listCategory(Message msg, List<Category> lCategory,Spinner spinner)
	{
		JSONArray jsonArray = Tools.responseDataJSONArray(msg,getActivity());
		// Replacing the list here changes only the parameter, not the field the caller passed in.
		if (!ObjectUtil.isNotEmpty(lCategory)) {
			lCategory = new LinkedList<Category>();
		}
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			JSONObject json = new JSONObject();
			// Cleared so a reply replaces rows rather than appending to them.
			lCategory.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				Category category = new Category();
				try {
					json = jsonArray.getJSONObject(i);
					category.setCategoryId(json.optInt("catid"));
					category.setCategoryName(json.optString("catname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ObjectUtil.isNotEmpty(category.getCategoryId())
						&& ObjectUtil.isNotEmpty(category.getCategoryName())) {
					lCategory.add(category);
				}
			}
			// If every row was dropped, the spinner keeps its previous adapter, and the handler
			// detects that by comparing adapters.
			if (lCategory.size() > 0) {
				CategoryAdapter ca = new CategoryAdapter(App.getInstance(),lCategory);
				spinner.setAdapter(ca);
			}
		} else {
			// An empty reply installs an empty adapter, so the spinner shows nothing and its
			// getCount becomes 0.
			lCategory.clear();
			CategoryAdapter ca = new CategoryAdapter(getActivity(), lCategory);
			spinner.setAdapter(ca);
		}
	}

	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REQUEST_CODE_0: {
				// Example: a reply with three valid rows sets a new adapter of count 3, so the
				// dialog stays up and the first-row selection sends the next request; an unchanged
				// adapter or zero items means no further request follows, so the dialog is closed
				// here.
				Object before0 = spMallCategory1st.getAdapter();
				listCategory(msg,lCategory0,spMallCategory1st);
				if (spMallCategory1st.getAdapter() == before0 || spMallCategory1st.getCount() == 0) {
					ProgressDialogUtil.hideDialog();
				}
			}
				break;
			case REQUEST_CODE_1: {
				Object before1 = spMallCategory2se.getAdapter();
				listCategory(msg,lCategory1,spMallCategory2se);
				if (spMallCategory2se.getAdapter() == before1 || spMallCategory2se.getCount() == 0) {
					ProgressDialogUtil.hideDialog();
				}
			}
				break;
			case REQUEST_CODE_2: {
				listCategory(msg,lCategory2,spMallCategory3rd);
				// Level three ends the chain, so its reply always closes the dialog.
				ProgressDialogUtil.hideDialog();
			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			// Checking the selected item as well catches a level-three list emptied after catid
			// was set.
			if(catid==0 || spMallCategory3rd.getSelectedItem()==null)
			{
				Tools.openToastShort(getActivity(), "请选择三级分类。");
			}else
			{
				Message msg = Message.obtain();
				// The receiver gets what 1, catid in arg1 and a reference to the static name array
				// in obj, so later selections change what it sees.
				msg.what = 1;
				msg.arg1 = catid;
				msg.obj = selectedCategoryString;
				ReleaseGoodsQuicklyActivity.rHandler.sendMessage(msg);
			}
			break;
		}
	}
}
