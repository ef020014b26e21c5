/*
 * Shows the third-level categories under a parent as a list and opens a goods search for the
 * tapped one. onCreate sends a sell_category request for the parentId argument. The handler turns
 * the reply's JSON array into Category rows with an id and a name, then fills the list or shows
 * the empty view. A tap starts ShopGoodsSearchResultActivity with the row's id and name, and the
 * back button pops the back stack. The progress dialog opened with the request is closed when any
 * message reaches the handler.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.Category3rdAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.ShopGoodsSearchResultActivity;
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

public class Category3rdFragment extends Fragment implements OnItemClickListener,OnTouchListener{
	private final static int DEFAULT_REQUEST_CODE = 0;
	/**
	 * Static, so every instance shares one reference, set by whichever view was created last;
	 * ibBack below is shared the same way.
	 */
	public static ListView categoryList;
	private LinearLayout ll_no_data;
	public static ImageButton ibBack;
	/**
	 * Filled only from non-empty replies and null until the first one arrives.
	 */
	private List<Category> lCategory3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts before onCreateView, yet its reply handler writes to ll_no_data and
		// categoryList, which are assigned there.
		defaultRequest();
	}

	public void defaultRequest() {
		ProgressDialogUtil.showDialog(getActivity(), getString(R.string.tip), getString(R.string.tipinfo));
		Map<String, String> params = new LinkedHashMap<String, String>();
		// getInt falls back to 0, so a missing parentId requests parentid 0.
		params.put("parentid", new StringBuilder(String.valueOf(getArguments().getInt("parentId"))).toString());
		params.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, DEFAULT_REQUEST_CODE, params, "sell_category"));
	}

	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category3rd, container,false);
		ll_no_data = (LinearLayout)view.findViewById(R.id.empty_view);
		((TextView) view.findViewById(R.id.titleText)).setText(getArguments().getString("categoryName"));
		categoryList = (ListView) view.findViewById(R.id.lv_category);
		categoryList.setOnItemClickListener(this);
		ibBack = (ImageButton) view.findViewById(R.id.ib_back);
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops only when the back stack has an entry; otherwise the tap has no effect.
				if(getFragmentManager().getBackStackEntryCount() > 0){
					getFragmentManager().popBackStack();
				}
			}
		});
		return view;
	}
	
	@SuppressWarnings("unused")
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DEFAULT_REQUEST_CODE:	
			{
				JSONArray jsonArray = Tools.responseDataJSONArray(msg, getActivity());
				if (ObjectUtil.isNotEmpty(jsonArray)) {
					JSONObject json = new JSONObject();
					if(!ObjectUtil.isNotEmpty(lCategory3)){
						lCategory3 = new LinkedList<Category>();
					}
					// Clearing first makes each non-empty reply replace the rows instead of adding
					// to them.
					lCategory3.clear();
				    for(int i=0 ; i<jsonArray.length() ; i++ ){
				    	Category category = new Category();
				    	try {
				    		json = jsonArray.getJSONObject(i);
				    		// No child list is read here, so rows carry only an id and a name; a
				    		// row whose parsing throws keeps whatever was set before the
				    		// exception.
				    		category.setCategoryId(json.optInt("catid"));
				    		category.setCategoryName(json.optString("catname"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    	// Rows without an id or name are skipped, so a reply can yield fewer rows
				    	// than it has entries.
				    	if (ObjectUtil.isNotEmpty(category.getCategoryId()) && ObjectUtil.isNotEmpty(category.getCategoryName())) {
							lCategory3.add(category);
						}
				    }
				    // If every entry was skipped, the reply counts as empty and the no-data view
				    // replaces the list.
				    if(lCategory3.size()<1){
				    	ll_no_data.setVisibility(View.VISIBLE);
						categoryList.setVisibility(View.GONE);
				    }else{
				    	Category3rdAdapter ca = new Category3rdAdapter(App.getInstance(),lCategory3);
				    	categoryList.setAdapter(ca);
				    }
				} else if (!ObjectUtil.isNotEmpty(lCategory3)) {
					ll_no_data.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.GONE);
				}
				break;
			}
			default:
				break;
			}
			// Placed after the switch so the dialog closes for every message code.
			ProgressDialogUtil.hideDialog();
		};
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Any touch no child consumes falls to the root view and is handled by onTouch.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch keeps it from reaching views stacked behind this fragment.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent intent = new Intent(getActivity(),ShopGoodsSearchResultActivity.class);
		Bundle bundle = new Bundle();
		// The row is read back from the adapter, so it must be a Category; the id is sent as a
		// string, so id 15 becomes "15".
		bundle.putString("sellcatids",new StringBuilder(String.valueOf(((Category)arg0.getItemAtPosition(position)).getCategoryId())).toString());
		bundle.putString("catname",new StringBuilder(String.valueOf(((Category)arg0.getItemAtPosition(position)).getCategoryName())).toString());
		// The search screen receives the id, the name and btnbuy set to true, and is started for a
		// result with request code 11.
		bundle.putBoolean("btnbuy", true);
		intent.putExtras(bundle);
		startActivityForResult(intent,11);
	}

}
