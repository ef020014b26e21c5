/*
 * Base screen class: subclasses fill in the empty hooks, and onCreateInfo calls them in a fixed
 * order after creating the shared handler, whose messages go to handleMessage. It also wires the
 * optional back and cancel buttons whenever the window gains focus, and tells the shared image
 * worker whether this screen is in front. Its helpers open other screens, set images from handler
 * messages and add a loading footer to a list.
 */
package com.gardarel.ncp.baseview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.IActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：Activity的父类
 */
public class BaseActivity extends Activity implements IActivity {
	/** 请求参数公用Map */
	protected Map<String, String> params;
	/** 处理Response-String转换为jsonObject对象 */
	protected JSONObject jsonObject;
	/** 处理Response-String转换为jsonArray对象 */
	protected JSONArray jsonArray;
	/** handler */
	protected Handler handler;
	/** 公用bundle */
	protected Bundle bundle;

	/**
	 * 说明：切换Activity
	 * 
	 * @param sourceActivity
	 *            来源Activity
	 * @param activityclass
	 *            去向Activity
	 * @param parmasBundle
	 *            传递的参数bundle
	 */
	public void changeActivity(Activity sourceActivity,
			Class<?> activityclass, Bundle parmasBundle) {
		// The intent uses sourceActivity as its context, but this activity starts it, so the
		// result comes back to this activity's onActivityResult.
		Intent intent = new Intent(sourceActivity, activityclass);
		if (ObjectUtil.isNotEmpty(parmasBundle)) {
			intent.putExtras(parmasBundle);
		}
		// Request code 1001 is fixed, so every screen opened here returns under the same code.
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Listeners are set again each time focus returns; a layout without ib_back or btn_cancel
		// just skips that button.
		if (hasFocus) {
			if (ObjectUtil.isNotEmpty((View) findViewById(R.id.ib_back))) {
				ImageButton ibBack = findViewById(R.id.ib_back);
				ibBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Hands the intent this screen was started with back as an OK result
						// before closing, so the caller's 1001 result carries the original extras.
						BaseActivity.this.setResult(Activity.RESULT_OK, getIntent());
						BaseActivity.this.onBackPressed();
					}

				});
			}

			if (ObjectUtil.isNotEmpty((View) findViewById(R.id.btn_cancel))) {
				Button btnBack = findViewById(R.id.btn_cancel);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancel closes the screen without setting a result.
						BaseActivity.this.onBackPressed();
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		App.getInstance();
		// Turned on here and off again in onPause, so the flag follows whether this screen is in
		// front.
		App.mImageWorker.setOnScreen("App", true);
	}

	@Override
	public void onPause() {
		super.onPause();
		App.getInstance();
		App.mImageWorker.setOnScreen("App", false);
	}

	/**
     * 说明：打开一个关于提示信息的对话框
     */
    public void openTipDialog() {
    	ProgressDialogUtil.showDialog(this, getString(R.string.tip), getString(R.string.tipinfo));
    }

	/**
	 * 说明：Activity初始化
	 * 
	 * @param savedInstanceState
	 *            savedInstanceState
	 */
	@Override
	public void initActivity(Bundle savedInstanceState) {
	}

	/**
	 * 说明：功能，findById都放在这儿
	 */
	@Override
	public void findAll() {
	}

	/**
	 * Empty hook; onCreateInfo calls it last, after defaultRequest, so every view found in findAll
	 * is ready to bind.
	 */
	@Override
	public void bindBtnEvent() {
	}

	/**
	 * 方法：获取传递参数
	 */
	@Override
	public void getParams_2() {
	}

	/**
	 * 说明：单元加载时默认就请求的数据
	 */
	@Override
	public void defaultRequest() {
	}

	/**
	 * 说明：handler 队列消息处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false marks the message as not handled, so the Handler passes it on to its own
		// handleMessage.
		return false;
	}

	/**
	 * 说明：创建CreateInfo信息
	 */
	@Override
	public void onCreateInfo(Bundle savedInstanceState) {
		// The handler is created before any hook runs, so initActivity, findAll, getParams_2 and
		// defaultRequest can already post to it.
		handler = new Handler(this);
		initActivity(savedInstanceState);
		findAll();
		getParams_2();
		defaultRequest();
		bindBtnEvent();
	}

	/**
	 * 说明：根据msg中的图片设置对应ImageView，无图片时显示默认图
	 * 
	 * @param msg
	 *            msg对象
	 */
	@Override
	public void setImgSrc(Message msg) {
		bundle = msg.getData();
		ImageView mImage;
		// The lookup runs before the checks below; if the bundle has no "id", getInt gives 0.
		mImage = findViewById(bundle.getInt("id"));
		if (ObjectUtil.isNotEmpty(bundle)
				&& ObjectUtil.isNotEmpty((Object) bundle.getParcelable("bitmap"))
				&& ObjectUtil.isNotEmpty(bundle.getInt("id"))) {
			if (findViewById(bundle.getInt("id")) == null) {
				ObjectUtil.writeLog("找不到ID对应元素",
						"ID值" + bundle.getInt("id"));
			} else {
				mImage.setImageBitmap((Bitmap) bundle.getParcelable("bitmap"));
			}
		} else {
			// If the bitmap or the id is missing, the view found above, if any, shows the nophoto
			// drawable.
			if (ObjectUtil.isNotEmpty(mImage)) {
				mImage.setImageResource(R.drawable.nophoto);
			}
		}
	}
	
	/**
	 * These two LayoutParams objects are shared by every footer this instance builds.
	 */
	private final LinearLayout.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Holds only the most recently built footer.
	 */
	private LinearLayout mLoadLayout;
	
	/**
	 * 添加ListView底部loadMore布局
	 * @param mListView 设定的ListView对象
	 * @return LinearLayout 布局主题
	 */
    public LinearLayout addFooterView(ListView mListView) {
    	if (ObjectUtil.isNotEmpty(mListView)) {
    		mLoadLayout = new LinearLayout(this);
    		// The minimum height is 60 and the progress bar's right padding is 15, both in pixels,
    		// which keeps the spinner apart from the text.
    		mLoadLayout.setMinimumHeight(60);
    		mLoadLayout.setGravity(Gravity.CENTER);
    		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
    		ProgressBar mProgressBar = new ProgressBar(this);
    		mProgressBar.setPadding(0, 0, 15, 0);
    		mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);
    		TextView mTipContent = new TextView(this);
    		mTipContent.setText("加载中...");
    		mLoadLayout.addView(mTipContent, mTipContentLayoutParams);
    		mListView.addFooterView(mLoadLayout);
    		return mLoadLayout;
    	} else {
    		// No footer is built or stored for an empty list, and mLoadLayout keeps any earlier
    		// footer.
    		return null;
    	}
    }
}
