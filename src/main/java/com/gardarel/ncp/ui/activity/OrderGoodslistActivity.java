package com.gardarel.ncp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.OrderCSGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.IConstant;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：订单商品列表。csstatus：0-显示价格与数量，1-待评论的商品（发表评价），2-待晒单的商品（发表晒单）；
 * 评论或晒单成功返回后重新加载
 */
public class OrderGoodslistActivity extends BaseActivity {
	/** 加载订单商品 */
	private static final int GOODSLISTCODE = 0;

	private ListView lvOrderGoods;
	private OrderCSGoodsListAdapter adapter;
	/** 订单号 */
	private String orderid;
	/** 列表模式 */
	private String csstatus = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goodslist);
	}

	@Override
	public void findAll() {
		lvOrderGoods = (ListView) findViewById(R.id.lv_order_goods);
		lvOrderGoods.setEmptyView(findViewById(R.id.empty_view));
	}

	@Override
	public void getParams_2() {
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			orderid = bundle.getString("orderid");
			if (ObjectUtil.isNotEmpty(bundle.getString("csstatus"))) {
				csstatus = bundle.getString("csstatus");
			}
		}
		params = new LinkedHashMap<String, String>();
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("itemid", orderid);// 订单号
		params.put("type", "1");
	}

	@Override
	public void defaultRequest() {
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler, GOODSLISTCODE, params, "myorder_goodslist"));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GOODSLISTCODE:
			listGoods(msg);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 说明：显示订单商品；待评论只列出未评论的商品，待晒单只列出未晒单的商品
	 */
	private void listGoods(Message msg) {
		List<Goods> list = new LinkedList<Goods>();
		JSONArray array = Tools.responseDataJSONArray(msg, this);
		if (ObjectUtil.isNotEmpty(array)) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.optJSONObject(i);
				if (ObjectUtil.isNotEmpty(temp)) {
					Goods goods = new Goods();
					goods.setGoodsId(temp.optInt("productid"));
					goods.setSku_id(temp.optInt("sku_id"));
					goods.setGoodsName(temp.optString("title"));
					goods.setPic(temp.optString("thumb"));
					goods.setPrice(temp.optDouble("price"));
					goods.setAmount(temp.optInt("amount"));
					goods.setSkudesc(temp.optString("sku_desc"));
					goods.setOptionstatus(temp.optInt("optionstatus"));// 1-已晒单
					goods.setOptionstatus2(temp.optInt("optionstatus2"));// 1-已评论
					if ((csstatus.equals("1") && goods.getOptionstatus2() != 0)
							|| (csstatus.equals("2") && goods.getOptionstatus() != 0)) {
						continue;
					}
					list.add(goods);
				}
			}
		}
		adapter = new OrderCSGoodsListAdapter(this, handler, list, csstatus, orderid);
		lvOrderGoods.setAdapter(adapter);
		ProgressDialogUtil.hideDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 评论或晒单成功：重新加载，并让订单列表刷新
		if (requestCode == 1001
				&& (resultCode == IConstant.COMMENT_SUCCESS_CODE || resultCode == IConstant.SHOWORDER_SUCCESS_CODE)) {
			setResult(Activity.RESULT_OK);
			defaultRequest();
		}
	}
}
