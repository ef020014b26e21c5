/*
 * Shows a payment page in a WebView for the batch and user given in the launching intent's extras,
 * signing the request with an MD5 digest of those values. Stopping the screen flags the cart for a
 * refresh. Back opens the order list on its awaiting-payment tab and closes this screen.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.MD5;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;

public class AlipayActivity extends Activity {
	private  WebView webView=null;
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		webView =(WebView) findViewById(R.id.alipay);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性,支持JavaScript交互,可以运行JavaScript  
		webSettings.setJavaScriptEnabled(true);
	    // 设置可以支持缩放  
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小  
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具  
		webSettings.setBuiltInZoomControls(true); 
		
		webSettings.setLoadWithOverviewMode(true);  //缩放至屏幕的大小 
		Bundle bundle=getIntent().getExtras();
		// The page loads only when the extras exist and both batchid and userid are non-empty;
		// otherwise the WebView stays blank.
		if(ObjectUtil.isNotEmpty(bundle)&&ObjectUtil.isNotEmpty(bundle.getString("batchid"))&&ObjectUtil.isNotEmpty(bundle.getString("userid"))){
			// The digest joins batchid, userid, the type value "1" and a fixed suffix, in that
			// order. The query string also sends type=1, so a change to the type must be made in
			// both places.
			String key=MD5.getMD5(bundle.getString("batchid")+bundle.getString("userid")+"1"+"YOUR_SIGN_KEY");
			webView.loadUrl("http://203.0.113.10:8586/ncpretapp/sendalipay?batchid="+bundle.getString("batchid")+"&userid="+bundle.getString("userid")+ "&type=1"+"&key="+key);
		}
	}
	 
	 
	@Override
	protected void onStop() {
		// App.refreshCart is a shared static flag. It is set on every stop, whether or not a
		// payment went through.
		App.refreshCart=true;
		super.onStop();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the navigation to the first press of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Bundle bundle=new Bundle();
			bundle.putInt("tab", MyOrderActivity.TAB_MY_ORDER_TAB_WAITING_FOR_THE_PAYMENT);
			Tools.changeActivity(AlipayActivity.this, MyOrderActivity.class, bundle);
			finish();
			// Finishes whatever instance the static MyOrderActivity.myOrderActivity field holds,
			// after the new order list has been started.
			if(ObjectUtil.isNotEmpty(MyOrderActivity.myOrderActivity)){
				MyOrderActivity.myOrderActivity.finish();
			}
		}
		return false;
	}
}
