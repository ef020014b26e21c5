/*
 * Loads the top-level categories (parentid "0") from sell_category as soon as the fragment is
 * created, and shows them in a list, or an empty view when none come back. The request runs on a
 * worker thread, and its reply reaches the inner Handler, which refills lCategory1 and sets a new
 * Category1stAdapter built from it. Tapping a row sends MainActivity.mHandler a CATEGORY2SE
 * message carrying that category's id and name.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.Category1stAdapter;
import com.gardarel.ncp.ui.activity.MainActivity;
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

public class Category1stFragment extends Fragment implements AdapterView.OnItemClickListener{
	private final static int DEFAULT_REQUEST_CODE = 0;

	private View view;
	private LinearLayout ll_no_data;
	/**
	 * Static, so it refers to the list view of the most recently created instance of this
	 * fragment.
	 */
	public static ListView categoryList;

	/**
	 * The adapter's row source; onItemClick indexes it by list position, so it has to keep the
	 * order the adapter was built from.
	 */
	private List<Category> lCategory1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what 0, the reply to defaultRequest, is handled, but the progress dialog is
			// hidden for any message.
			switch (msg.what) {
			case 0:// 一级品类
				JSONArray jsonArray = Tools.responseDataJSONArray(msg, getActivity());
				if (ObjectUtil.isNotEmpty(jsonArray)) {
					Category category = null;
					JSONObject jsonObject = new JSONObject();
					if (!ObjectUtil.isNotEmpty(lCategory1)) {
						lCategory1 = new LinkedList<Category>();
					}
					// Cleared so that a new reply replaces the previous categories instead of
					// extending them.
					lCategory1.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						category = new Category();
						try {
							jsonObject = jsonArray.getJSONObject(i);
							category.setCategoryId(jsonObject.optInt("catid"));//品类的id
							category.setCategoryName(jsonObject.optString("catname"));//品类的名称
							category.setCategoryImgUrl(jsonObject.optString("icon"));//品类的图片
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Entries whose id or name fails isNotEmpty are dropped, so a JSON error
						// at one index loses only that row.
						if (ObjectUtil.isNotEmpty(category.getCategoryId()) && ObjectUtil.isNotEmpty(category.getCategoryName())) {
							lCategory1.add(category);
						}
					}
					if (lCategory1.size() < 1) {
						ll_no_data.setVisibility(View.VISIBLE);
						categoryList.setVisibility(View.GONE);
					} else {
						try {
							Category1stAdapter ca = new Category1stAdapter(getActivity(), lCategory1);
							categoryList.setAdapter(ca);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}else if (!ObjectUtil.isNotEmpty(lCategory1)) {
					ll_no_data.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.GONE);
				}
				break;
			}
			ProgressDialogUtil.hideDialog();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent in onCreate, before onCreateView runs, and the handler's reply uses
		// the views that onCreateView sets.
		defaultRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_category1st, container, false);
		ll_no_data = (LinearLayout) view.findViewById(R.id.empty_view);
		categoryList = (ListView) view.findViewById(R.id.lv_category);
		categoryList.setOnItemClickListener(this);
		return view;
	}

	/**
	 * 默认查询
	 */
	public void defaultRequest() {
		ProgressDialogUtil.showDialog(getActivity(),
				getString(R.string.tip), getString(R.string.tipinfo));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("parentid", "0");
		params.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, DEFAULT_REQUEST_CODE, params, "sell_category"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//将所选品类通知MainActivity
		Message msg = Message.obtain();
		msg.what=MainActivity.CATEGORY2SE;
		// The id goes in arg1 and the name in obj, taken from the same list entry the tapped row
		// was built from.
		msg.arg1 = lCategory1.get(position).getCategoryId();//所选品类的ID
		msg.obj =lCategory1.get(position).getCategoryName();//所选品类的名称
		MainActivity.mHandler.sendMessage(msg);
		
	}
}
