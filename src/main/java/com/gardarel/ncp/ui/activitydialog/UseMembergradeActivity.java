/*
 * Dialog where the user enters how many star coins to apply to an order. It reads fromFlag, the
 * cart list or group-buy goods, and shopid from the extras. It takes the coin limits from static
 * fields of OrderConfirmActivity or SaveOrderForGroupBuyActivity, chosen by fromFlag. On OK the
 * input is checked against those limits, and the updated cart or goods go back with result code 3.
 * The handler, on message OK, reports a quantity update and tells CartFragment's handler to
 * refresh with message 4.
 */
package com.gardarel.ncp.ui.activitydialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.ui.activity.OrderConfirmActivity;
import com.gardarel.ncp.ui.activity.SaveOrderForGroupBuyActivity;
import com.gardarel.ncp.ui.fragment.CartFragment;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.ActivityGoods;
import com.gardarel.ncp.vo.AndroidCart;
import com.gardarel.ncp.vo.AndroidCartReulstData;

import java.io.Serializable;
import java.util.List;

/**
 * 星币抵用
 *
 */
public class UseMembergradeActivity extends BaseActivity implements View.OnClickListener {

	private EditText etBuyNum;					
	
	private static final int OK = 1;		// 更新购物车商品数量响应
	
	private Button btnOk;
	private Button btnCancel;
	/**
	 * The user's spendable coin balance; input above it is rejected.
	 */
	private int canUseStarCoin;
	/**
	 * Order amount in money units; times 100 it gives the largest number of coins the order can
	 * absorb.
	 */
	private double maxCanUseStarCoin;
	private TextView available;	
	private int fromFlag;	// = 1 从团购商品详情过来的   其他地方过来的值都为 0

	private List<AndroidCartReulstData> list;
	private ActivityGoods ag;
	
	private int shopid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usemembergrade);
		bundle = getIntent().getExtras();
		
		// Missing extras give 0, so only an explicit 1 selects the group-buy path.
		fromFlag = bundle.getInt("fromFlag");
		list = (List<AndroidCartReulstData>) bundle.getSerializable("cartList");
		ag = (ActivityGoods) bundle.getSerializable("activitygoods");
		shopid = bundle.getInt("shopid", 0);
		
		//可用星币数量
		canUseStarCoin = fromFlag == 1 ? SaveOrderForGroupBuyActivity.surplus : OrderConfirmActivity.surplus;
		maxCanUseStarCoin = fromFlag == 1 ? SaveOrderForGroupBuyActivity.maxCanUseStarCoin : OrderConfirmActivity.maxCanUseStarCoin;
		initView();
		
	}
	private void initView() {
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		//星币数量输入框
		etBuyNum = (EditText) findViewById(R.id.et_buy_num);
		available=(TextView) findViewById(R.id.available);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The input starts at "1", the smallest amount that passes validation.
		etBuyNum.setText("1");

		available.setText("可用星币:"+canUseStarCoin);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {														
			case OK:
				ProgressDialogUtil.hideDialog();
				// Written into the field below so the result code outlives the switch.
				code = Tools.getJsonCode(msg);
				switch (code) {
				case 0:
					Tools.openToastShort(UseMembergradeActivity.this,
							getString(R.string.goods_amount_modify_success));
					finish();

					// Runs after finish() has been called; finish does not stop this method, so
					// the cart still gets message 4.
					CartFragment.handler.sendEmptyMessage(4);
					break;
				default:
					Tools.openToastShort(UseMembergradeActivity.this,
							getString(R.string.goods_amount_modify_failed));
					break;
				}
				break;
			}
		}
	};
	int	code;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if(ObjectUtil.isNotEmpty(etBuyNum.getText().toString())){
				// Six characters at most, so the value stays at 999999 or less and Integer.valueOf
				// cannot overflow int.
				if(etBuyNum.getText().toString().length()>6){
					Tools.openToastShort(this, "输入数量太大。");
					break;
				}
				int num = Integer.valueOf(etBuyNum.getText().toString());
				if(num<=0){
					Tools.openToastLong(this, "星币使用数量必须大于0");
				}else if(num > canUseStarCoin) {
					Tools.openToastLong(this, "没有这么多星币，请重新输入");
				}else if(num > ObjectUtil.formatPrice(maxCanUseStarCoin * 100)){
					Tools.openToastLong(this, "使用星币数量不能大于订单金额");
				}else {
					Bundle bundle = new Bundle();
					bundle.putDouble("star", Double.parseDouble(etBuyNum.getText().toString()));
					
					// In the cart path the entered coins are added to the shop's current total;
					// for example, 100 already applied plus 50 gives 150. Each item of that shop
					// then gets the new total.
					if(fromFlag != 1){
						for (AndroidCartReulstData acr : list) {
							if(acr.getShopId() == shopid){
								if(ObjectUtil.isNotEmpty(acr.getUseStar())){
									acr.setUseStar(acr.getUseStar()+num);
								}else{
									acr.setUseStar(num);
								}
								
								for (AndroidCart a : acr.getList()) {
									a.setUsestar(acr.getUseStar());
								}
							}
						}
						bundle.putSerializable("cartList", (Serializable)list);
					}else{
						// In the group-buy path the entered amount replaces any earlier value
						// instead of adding to it.
						ag.setUsestar(Integer.parseInt(etBuyNum.getText().toString()));
						bundle.putSerializable("activitygoods", ag);
					}					
					
					// Returns the caller's own intent with the new extras added, so its original
					// extras travel back too.
					setResult(3, getIntent().putExtras(bundle));
					finish();
				}
			}else{
				Tools.openToastShort(this, "请正确输入数量。");
			}
		
					
			break;
		case R.id.btn_cancel:
			this.finish();
			break;
		}
	}
	
}
