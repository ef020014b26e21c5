/*
 * Dialog for editing a purchase quantity in three modes, chosen by the "flag" extra. Flag 1 edits
 * the quantity for a goods item before it goes into the cart and returns it as "buynumReturn".
 * Flag 2 writes the amount into QuickBuyActivity.allGoodslist at the "position" extra, and any
 * other flag edits an AndroidCart entry through an updateshoppingcart request. The OK button
 * checks that the text is present, parses as an int, is at most 999999, is no less than the
 * minimum order and is no more than stock; the +/- buttons step the value through addOrSub. On a
 * successful cart update the handler closes the dialog and sends message 4 to CartFragment's
 * static handler.
 */
package com.gardarel.ncp.ui.activitydialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.ui.activity.QuickBuyActivity;
import com.gardarel.ncp.ui.fragment.CartFragment;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.AndroidCart;
import com.gardarel.ncp.vo.Goods;

import java.util.LinkedHashMap;

public class ModifyCartGoodsNumDialogActivity extends BaseActivity implements View.OnClickListener {
	/* 全局变量 */
	private static final int OK = 1;

	/* uI声明 */
	private EditText etBuyNum;// 购买数量
	private Button btnOk;// 确定
	private Button btnCancel;// 取消
	private ImageButton ibSub;// 减
	private ImageButton ibAdd;// 加
	/**
	 * Working value for the +/- buttons; it is parsed again from the text on each press.
	 */
	private int buyNum = 1;// 购买数量
	/**
	 * Bundle.getInt returns 0 for a missing key, so extras without "flag" put the screen in cart
	 * mode.
	 */
	private int flag = -1;
	/**
	 * Stock ceiling for the goods modes: the "amountcount" extra, replaced by
	 * goods.getAmountCount() when that is positive. For example, an extra of 50 with a goods count
	 * of 30 gives 30.
	 */
	private int amountconut = 0;

	// 商品实例
	private Goods goods;
	
	// 购物车商品实例
	private AndroidCart cart;

	int code;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				ProgressDialogUtil.hideDialog();
				// Only the cart-mode request posts OK, so this result always belongs to a cart
				// update.
				code = Tools.getJsonCode(msg);
				switch (code) {
				case 0:
					Tools.openToastShort(ModifyCartGoodsNumDialogActivity.this,getString(R.string.goods_amount_modify_success));
					ModifyCartGoodsNumDialogActivity.this.finish();
					// Message 4 goes to CartFragment's static handler after the dialog finishes.
					if(flag!=1)
					{
						CartFragment.handler.sendEmptyMessage(4);
					}
					break;

				default:
					Tools.openToastShort(ModifyCartGoodsNumDialogActivity.this,getString(R.string.goods_amount_modify_failed));
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_cart_goods_num);
		initView();
	}
	private void initView() {
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		ibSub = (ImageButton) findViewById(R.id.ib_sub);
		ibAdd = (ImageButton) findViewById(R.id.ib_add);
		etBuyNum = (EditText) findViewById(R.id.et_buy_num);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ibSub.setOnClickListener(this);
		ibAdd.setOnClickListener(this);
		
        bundle=this.getIntent().getExtras();
        if(ObjectUtil.isNotEmpty(bundle))
        {
        	this.flag=bundle.getInt("flag");
        	this.amountconut=bundle.getInt("amountcount");
        	if(flag==1||flag==2)
        	{
            	this.goods=(Goods)bundle.getSerializable("goods");
            	if(ObjectUtil.isNotEmpty(goods))
            	{
            		if(flag==1)
            		{
        				// Flag 1 shows the "buyNum" extra exactly as passed.
        				etBuyNum.setText(bundle.getString("buyNum"));
                    	if(ObjectUtil.isNotEmpty(goods)&&(ObjectUtil.isNotEmpty(goods.getAmountCount()))&&(goods.getAmountCount()>0))
                    	{
                    		amountconut=goods.getAmountCount();
                    	}	
            		}
            		else
            		{
            			// Flag 2 prefers the goods item's own amount and uses the "buyNum" extra
            			// only when that amount is missing or not positive.
            			if((ObjectUtil.isNotEmpty(goods.getAmount()))&&goods.getAmount() > 0) {
                            etBuyNum.setText(goods.getAmount().toString());
                        } else if((ObjectUtil.isNotEmpty(bundle.getString("buyNum")))&&Integer.valueOf(bundle.getString("buyNum")) > 0) {
                            etBuyNum.setText(bundle.getString("buyNum"));
                        }
            			
		            	if((ObjectUtil.isNotEmpty(goods.getAmountCount()))&&goods.getAmountCount()>0)
		            	{
		            		amountconut=goods.getAmountCount();
		            	}            			
            		}
            	}
        	}
        	else
        	{
            	// Every flag other than 1 and 2 reads the "cart" extra instead of a goods item.
            	this.cart=(AndroidCart)bundle.getSerializable("cart");
            	if(ObjectUtil.isNotEmpty(cart))
            	{
            		etBuyNum.setText("" + cart.getAmount());
            	}
        	}
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:

			this.finish();

			break;
		case R.id.ib_sub:
			addOrSub(R.id.ib_sub);

			break;
		case R.id.ib_add:
			addOrSub(R.id.ib_add);
			break;
		case R.id.btn_ok:
			if (!ObjectUtil.isNotEmpty(etBuyNum.getText().toString())) {
				Tools.openToastShort(this, "请正确输入数量。");
				break;
			}

			// Text that is not an int, for example "abc" or "9999999999", is rejected here. Only
			// emptiness is checked above.
			int buynum;
			try {
				buynum = Integer.valueOf(etBuyNum.getText().toString().trim());
			} catch (NumberFormatException e) {
				Tools.openToastShort(this, "请正确输入数量。");
				break;
			}

			// The cap applies in every mode, before the minimum-order and stock checks.
			if (buynum > 999999) {
				Tools.openToastShort(this, "输入数量太大。");
				break;
			}

			// Goods modes return locally without a request. The cart branch below runs only when
			// this one does not match.
			if (ObjectUtil.isNotEmpty(goods)
					&& (flag == 1 || flag == 2)) // 商品加入购物车前修改数量
			{
				if (buynum < goods.getMinamount()) {
					Tools.openToastShort(this, "您输入的数量小于最小起订量: "+ goods.getMinamount() + ",请重新输入。");
					break;
				}
				if (buynum > this.amountconut) {
					Tools.openToastShort(this, R.string.inventoryshortage);
					break;
				}
				if (flag == 2) {
					// The position comes from the extras read in initView, which bundle still
					// holds at this point.
					QuickBuyActivity.allGoodslist
							.get(bundle.getInt("position")).setAmount(buynum);
					this.setResult(RESULT_OK);
				} else {
					if (!ObjectUtil.isNotEmpty(bundle)) {
						bundle = new Bundle();
					}
					// The reused extras bundle is cleared, so the result intent carries only
					// "buynumReturn".
					bundle.clear();
					bundle.putString("buynumReturn", ""+buynum);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					this.setResult(RESULT_OK, intent);
				}
				this.finish();
				break;
			} 
			else if (ObjectUtil.isNotEmpty(cart)
					&& flag != 1) // 购物车商品修改数量
			{
				if (buynum < cart.getMinamount()) {
					Tools.openToastShort(this, "您输入的数量小于最小起订量: "+ cart.getMinamount() + ",请重新输入。");
					break;
				}

				// In cart mode the stock ceiling is the sku's amount rather than amountconut.
				if (buynum > cart.getSku_amount()) {
					Tools.openToastShort(this, R.string.inventoryshortage);
					break;
				}
				if (!ObjectUtil.isNotEmpty(params)) {
					params = new LinkedHashMap<String, String>();
				}
				params.clear();
				// Logged-in users send the stored "userid" with flag 0; guests send App.loginid
				// with flag 1.
				params.put("userid",App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
				params.put("cartid", cart.getCartid() + "");
				params.put("amount", buynum + "");
				params.put("flag",App.dataSharedPreferences.getBoolean("logined", false) ? 0 + "" : 1 + "");
				params.put("type", "1");
				/** 修改购物车数量网络请求 */
				ObjectUtil.startThreed(new ThreedRequest(handler, OK, params,"updateshoppingcart"));
				// The dialog shown here is hidden by the handler when the OK reply arrives.
				ProgressDialogUtil.showDialog(this,getString(R.string.tip), getString(R.string.tipinfo));
			}

			break;
		default:
			break;
		}
	}

	public void addOrSub(int id) {
		// Empty text starts from 1. For example, "1" minus gives 0, which is clamped back to 1,
		// and "5" plus gives 6; no upper limit applies until OK is pressed.
		if ((etBuyNum.getText().toString() != null)&& !etBuyNum.getText().toString().equals("")) {
			try {
				buyNum = Integer.valueOf(etBuyNum.getText().toString().trim());
			} catch (NumberFormatException e) {
				Tools.openToastShort(this, "请正确输入数量。");
				// On unparsable text the field is left unchanged.
				return;
			}
		} 
		else {
			buyNum = 1;
		}
		switch (id) {
		// 减法
		case R.id.ib_sub:
			buyNum--;
			if (buyNum <= 1) {
				buyNum = 1;
			}
			break;

		case R.id.ib_add:
			buyNum++;
			break;

		default:
			break;
		}
		etBuyNum.setText(buyNum + "");
	}
}
