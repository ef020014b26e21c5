/*
 * Shows the second-level categories under a parent category as a list and hands a tapped row to
 * the main activity. onCreate sends a sell_category request for the parentId argument. The handler
 * turns the reply's JSON array into Category rows, each with a tab-joined list of its child names,
 * and then either fills the list or shows the empty view. A tap posts the row's id and name to
 * MainActivity.mHandler, and the back button pops the fragment back stack.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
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
import com.gardarel.ncp.adapter.Category2seAdapter;
import com.gardarel.ncp.app.App;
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

public class Category2seFragment extends Fragment implements OnItemClickListener,OnTouchListener{	
	private final static int DEFAULT_REQUEST_CODE = 0;
	/**
	 * Static, so all instances share one reference, which points at the list of whichever view was
	 * created last; ibBack below works the same way.
	 */
	public static ListView categoryList;
	public static List<String> categoryName2 = new LinkedList<String>();
	/**
	 * Rows parsed from the latest non-empty reply; null until one arrives, and onItemClick indexes
	 * it by list position, so its order must match the adapter's.
	 */
	private List<Category> lCategory2;
	private LinearLayout ll_no_data;
	public static ImageButton ibBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts before onCreateView runs, while the reply handler uses ll_no_data and
		// categoryList, which are only assigned there.
		defaultRequest();
	}

	public void defaultRequest() {
		// The dialog opened here is closed at the end of handleMessage.
		ProgressDialogUtil.showDialog(getActivity(), getString(R.string.tip), getString(R.string.tipinfo));
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Bundle.getInt gives 0 when the argument is absent, so a missing parentId asks for
		// parentid 0.
		params.put("parentid", new StringBuilder(String.valueOf(getArguments().getInt("parentId"))).toString());
		params.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, DEFAULT_REQUEST_CODE, params, "sell_category"));
	}
	
	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category2se, container,false);
		ll_no_data = (LinearLayout)view.findViewById(R.id.empty_view);
		((TextView) view.findViewById(R.id.titleText)).setText(getArguments().getString("categoryName"));
		categoryList = (ListView) view.findViewById(R.id.lv_category);
		categoryList.setOnItemClickListener(this);
		ibBack = (ImageButton) view.findViewById(R.id.ib_back);
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only pops when the stack has an entry; with an empty stack the tap does
				// nothing.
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
				// An empty or missing array is treated below as no new data.
				JSONArray jsonArray = Tools.responseDataJSONArray(msg, getActivity());
				if (ObjectUtil.isNotEmpty(jsonArray)) {
					JSONObject json = new JSONObject();
					if(!ObjectUtil.isNotEmpty(lCategory2)){
						lCategory2 = new LinkedList<Category>();
					}
					// Cleared before refilling so a repeated reply replaces the rows rather than
					// appending to them.
					lCategory2.clear();
				    for(int i=0 ; i<jsonArray.length() ; i++ ){
				    	Category category = new Category();
				    	try {
				    		json = jsonArray.getJSONObject(i);
				    		category.setCategoryId(json.optInt("catid"));
				    		category.setCategoryName(json.optString("catname"));
				    		// optString returns an empty string when there is no list key, which
				    		// skips the child names; if list is not an array, getJSONArray throws
				    		// and the catch keeps the id and name already set, so the row can
				    		// still be added without a description.
				    		if(ObjectUtil.isNotEmpty(json.optString("list"))){
					    		JSONArray array = json.getJSONArray("list");
					    		String temp ="";
					    		for(int j=0 ; j<array.length() ; j++){
						    		if(ObjectUtil.isNotEmpty(array.getJSONObject(j).opt("catname"))){
						    			// Each child name is followed by two tabs, so children A
						    			// and B give the description "A\t\tB\t\t", trailing tabs
						    			// included.
						    			temp += array.getJSONObject(j).opt("catname")+"\t\t";
						    		}							    		
					    		}
					    		if(ObjectUtil.isNotEmpty(temp))
					    			category.setCategoryDesc(temp);
				    		}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    	// Rows missing an id or name, including ones whose JSON failed before they
				    	// were set, are dropped.
				    	if (ObjectUtil.isNotEmpty(category.getCategoryId()) && ObjectUtil.isNotEmpty(category.getCategoryName())) {
							lCategory2.add(category);
						}
				    }
				    // A reply whose rows were all dropped counts as empty and shows the no-data
				    // view.
				    if(lCategory2.size()<1){
				    	ll_no_data.setVisibility(View.VISIBLE);
						categoryList.setVisibility(View.GONE);
				    }else{
				    	Category2seAdapter ca = new Category2seAdapter(App.getInstance(),lCategory2);
				    	categoryList.setAdapter(ca);
				    }
				} else if (!ObjectUtil.isNotEmpty(lCategory2)) {
					ll_no_data.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.GONE);
				}
				break;
			}
			default:
				break;
			}
			// Runs for every message, including unknown codes, so the dialog from defaultRequest
			// is closed whatever the reply.
			ProgressDialogUtil.hideDialog();
		};
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Message msg = Message.obtain();
		msg.what = MainActivity.CATEGORY3RD;
		// arg1 is the adapter's id for the row and obj the name at the same position in
		// lCategory2.
		msg.arg1 = (int)arg0.getItemIdAtPosition(position);
		msg.obj = lCategory2.get(position).getCategoryName();
		MainActivity.mHandler.sendMessage(msg);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// With the listener on the root view, touches that no child handles end here.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch that reaches the root, so it does not pass on to
		// views behind this fragment.
		return true;
	}
}
