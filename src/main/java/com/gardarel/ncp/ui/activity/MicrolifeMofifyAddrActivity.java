/*
 * Edits a shop's address through three cascading spinners (province, city, district) backed by
 * database cursors, plus a detail text field. The Store from the intent supplies starting ids,
 * which are used to reselect matching rows as each level loads. Each selection listener installs
 * the next level's listener and resets that level's id. Chosen names are collected in
 * selectedAreaString, and saving joins them with the detail text into the Store returned with
 * result 4. Cursors of replaced adapters are closed as adapters are swapped and again on destroy.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Store;

import java.util.LinkedList;

/*
 * 微店修改地址
 */
public class MicrolifeMofifyAddrActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 省
	 */
	private Spinner spProvince;
	/**
	 * 市
	 */
	private Spinner spCity;
	/**
	 * 县区
	 */
	private Spinner spArea;
	
	// 上下文
	private Context mContext;
	/**地址*/
	private String[] selectedAreaString = new String[3];
	/**省id*/
	private long provinceid=-1;
	/**市Id*/
	private long cityid=-1;
	/**区Id*/
	private long areaid=-1;
	
	/**
	 * Empty adapter put on the district spinner while a new province loads, so districts of the
	 * old city are not shown; created in getParams_2.
	 */
	private ArrayAdapter<String> nullAdapter;
	/**详细地址*/
	private EditText edtAddrDetail;
	
	/**
	 * Store passed in by the caller; save edits it in place and sends it back as the result.
	 */
	private Store storeFromBundle;
	
	private Button btnSave;
	
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}

	@Override
	public void getParams_2() {
		// Uses mContext from initActivity and the views from findAll, so it must run after both.
		nullAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, new LinkedList<String>());
		//获取数据
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			storeFromBundle = (Store) bundle.getSerializable("store");
			if (ObjectUtil.isNotEmpty(storeFromBundle)) {
				String detailAddr=storeFromBundle.getAddress_detail();
				edtAddrDetail.setText(detailAddr);
				// The stored ids become the targets that the spinner listeners try to reselect.
				provinceid=storeFromBundle.getProvinceId().intValue();
				cityid=storeFromBundle.getCityId().intValue();
				areaid=storeFromBundle.getAreaId().intValue();
				
			}
		}
		
		// 设置地址数据
		spProvince.setAdapter(App.dbManager.getAreaListByParentId(mContext,
				"156"));
		// Selects the row whose id equals the stored province id; with no stored id, index 19 is
		// chosen when there are more than 19 rows, otherwise the spinner keeps its first row.
		if (ObjectUtil.isNotEmpty(spProvince)&&ObjectUtil.isNotEmpty(spProvince.getAdapter())) {
			if(provinceid!=-1){
				int count=spProvince.getAdapter().getCount();
				for(int i=0;i<count;i++){
					if(spProvince.getAdapter().getItemId(i)==provinceid){
						spProvince.setSelection(i);
						break;
					}
				}
			}else{
				if(spProvince.getAdapter().getCount()>19){
					spProvince.setSelection(19);
				}
				
			}
		}
		
		
	}

	@Override
	protected void onDestroy() {
		// Closes the cursors of all three spinners; closeCursor skips the plain empty adapter.
		closeCursor(spArea.getAdapter());
		closeCursor(spCity.getAdapter());
		closeCursor(spProvince.getAdapter());
		super.onDestroy();
	}

	/**
	 * changeCursor(null) closes the adapter's current cursor; adapters of other types, such as
	 * nullAdapter, are left alone.
	 */
	private static void closeCursor(SpinnerAdapter adapter) {
		if (adapter instanceof CursorAdapter) {
			((CursorAdapter) adapter).changeCursor(null);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.btn_save:
			//提交修改
			if(areaid==-1){
				Tools.openToastShort(mContext, "请选择区");
				return;
			}
			String addDetail=edtAddrDetail.getText().toString().trim();
			if(!ObjectUtil.isNotEmpty(addDetail)){
				Tools.openToastShort(mContext, "详细地址不能为空");
				return ;
			}
			if (Tools.hasJSCode(addDetail)) {
				Tools.openToastShort(mContext, "详细地址" + getString(R.string.hasJSCode));
				return;
			}
			intent=new Intent();
			Bundle b=new Bundle();
			//完整的地址
			String address=selectedAreaString[0]+selectedAreaString[1]+selectedAreaString[2]+addDetail;
			storeFromBundle.setAddress(address);
			storeFromBundle.setAddress_detail(addDetail);
			// Ids are narrowed to int for the Store; result 4 is what the shop screen checks for.
			storeFromBundle.setProvinceId((int)provinceid);
			storeFromBundle.setCityId((int)cityid);
			storeFromBundle.setAreaId((int)areaid);
			b.putSerializable("store", storeFromBundle);
			intent.putExtras(b);
			setResult(4, intent);
			//销毁页面
			finish();
			break;
		}
	}

	@Override
	public void findAll() {
	    titleText=(TextView)findViewById(R.id.titleText);
	    btnSave=(Button)findViewById(R.id.btn_save);
	    titleText.setText(R.string.mic_modify_addr);
		spProvince = (Spinner) findViewById(R.id.spinner_province);
		spCity = (Spinner) findViewById(R.id.spinner_city);
		spArea = (Spinner) findViewById(R.id.spinner_area);
		edtAddrDetail = (EditText) findViewById(R.id.edtDetailAddr);

	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mic_modfify_addr);
		mContext = this;
	}

	@Override
	public void bindBtnEvent() {
		btnSave.setOnClickListener(this);
		// 省选项事件
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, final long id) {
				// The selected item is the cursor row, whose AREANAME column gives the province
				// name.
				Cursor c = (Cursor) parent.getSelectedItem();
				if (c != null) {
					selectedAreaString[0] = c.getString(c
							.getColumnIndex("AREANAME"));
				}
				// The city and district names are blanked because they belonged to the old
				// province.
				selectedAreaString[1] = "";
				selectedAreaString[2] = "";
				// The new adapter goes in before the old one is closed, so the spinner never holds
				// a closed cursor.
				SpinnerAdapter oldArea = spArea.getAdapter();
				spArea.setAdapter(nullAdapter);
				closeCursor(oldArea);
				SpinnerAdapter oldCity = spCity.getAdapter();
				// Cities are loaded with the selected province's row id as their parent.
				spCity.setAdapter(App.dbManager.getAreaListByParentId(
						mContext, id + ""));
				closeCursor(oldCity);
				if(ObjectUtil.isNotEmpty(spCity)&&ObjectUtil.isNotEmpty(spCity.getAdapter())){
					// The stored city id is tried before it is reset below, so it can only
					// reselect the initial or previous city; otherwise index 2 is used when there
					// are more than two rows.
					if(cityid!=-1){
						int count=spCity.getAdapter().getCount();
						for(int i=0;i<count;i++){
							if(spCity.getAdapter().getItemId(i)==cityid){
								spCity.setSelection(i);
								break;
							}
						}
					}else{
						if(spCity.getAdapter().getCount()>2){
							spCity.setSelection(2);
						}
						
					}
				}
				// The selected province becomes current, and the city id is cleared until the city
				// listener sets it.
				provinceid = id;
				cityid = -1;
				// A new city listener is installed on every province change.
				spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, final long id) {
						Cursor c = (Cursor) parent.getSelectedItem();
						if (c != null) {
							selectedAreaString[1] = c.getString(c
									.getColumnIndex("AREANAME"));
						}
						selectedAreaString[2] = "";
						SpinnerAdapter oldArea = spArea.getAdapter();
						// Districts for the selected city; the selection is restored the same way,
						// falling back to index 3 when there are more than three rows.
						spArea.setAdapter(App.dbManager
								.getAreaListByParentId(mContext, id + ""));
						closeCursor(oldArea);
						if (ObjectUtil.isNotEmpty(spArea)&&ObjectUtil.isNotEmpty(spArea.getAdapter())) {
							if(areaid!=-1){
								int count=spArea.getAdapter().getCount();
								for(int i=0;i<count;i++){
									if(spArea.getAdapter().getItemId(i)==areaid){
										spArea.setSelection(i);
										break;
									}
								}
							}else{
								if(spArea.getAdapter().getCount()>3){
									spArea.setSelection(3);
								}
							}
						}
						cityid = id;
						areaid=-1;
						spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								Cursor c = (Cursor) parent.getSelectedItem();
								if (c != null) {
									selectedAreaString[2] = c.getString(c
											.getColumnIndex("AREANAME"));
								}
								// Only this listener sets a district id that save will accept.
								areaid = id;
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// With no city selected, the district id is cleared, so save is blocked.
						areaid=-1;
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

}
