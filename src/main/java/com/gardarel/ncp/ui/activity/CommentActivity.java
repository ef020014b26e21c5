/*
 * Collects a star rating and an optional text and submits it as a shop comment or as a goods
 * comment, depending on the "fromFlag" extra read in onCreate. onCreate stores the extras in
 * bundle and sets the title and shop id through initView. onClick builds the shared params map and
 * starts a background ThreedRequest carrying handler and a message code. handler turns the
 * response code into a toast, returns result 11 and finishes on success, and always hides the
 * progress dialog that onClick opened.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 评论页面
 */
@SuppressLint("HandlerLeak")
public class CommentActivity extends BaseActivity implements View.OnClickListener{
	private Button btnConfirm;		//确定
	private Button btnCancel;		//取消
	private TextView tvTitle;		//标题名称
	private RatingBar rbSeller;  //商家评分
	private EditText etCommentContent;	 //商品评论内容
	/**
	 * Stays -1 until onCreate reads "fromFlag"; any value other than 0 or 1 makes the confirm
	 * button do nothing after the rating check.
	 */
	private int fromflag = -1;	 // 标识从哪里过来的（0 是从一般店铺进入的，1 是从专卖进入的）
	private static final int SUBMITCOMMENT = 0;
	private static final int SUBMITSTORECOMMENT = 1;
	private Goods goods;
	private String weshopid;  //店铺id
	
	
	/**
	 * Gets request results on the main thread: SUBMITCOMMENT carries goods comment responses and
	 * SUBMITSTORECOMMENT shop ones. Code 0 is success, 606 shows the hasJSCode string and any
	 * other code a retry toast; the dialog is hidden after every message, even an unknown one.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObject;
			switch (msg.what) {
			case SUBMITCOMMENT:
				jsonObject = Tools.responseOriginalJsonObject(msg, CommentActivity.this);
				if(ObjectUtil.isNotEmpty(jsonObject)){
					switch (Tools.getJsonCode(jsonObject)) {
					case 0:
						Tools.openToastShort(CommentActivity.this, "评论成功");
						// Sends the commented goods back to the caller with result code 11.
						Bundle bundle = new Bundle();
						bundle.putSerializable("goods", goods);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						CommentActivity.this.setResult(11, intent);
						finish();
						break;
					case 606:
						Tools.openToastShort(CommentActivity.this, getString(R.string.hasJSCode));
						break;
					default:
						Tools.openToastShort(CommentActivity.this, "评论失败,请重试！");
						break;
					}
				}
				break;
			
			case SUBMITSTORECOMMENT:
				jsonObject = Tools.responseOriginalJsonObject(msg, CommentActivity.this);
				if(ObjectUtil.isNotEmpty(jsonObject)){
					switch (Tools.getJsonCode(jsonObject)) {
					case 0:
						Tools.openToastShort(CommentActivity.this, "评论成功");
						// Sets app-wide flags so the comment list and store detail screens reload;
						// the caller gets result 11 with no data.
						App.refreshCommentList = true;
						App.refreshStoreDetail = true;
						CommentActivity.this.setResult(11);
						finish();
						break;
					case 606:
						Tools.openToastShort(CommentActivity.this, getString(R.string.hasJSCode));
						break;
					default:
						Tools.openToastShort(CommentActivity.this, "评论失败,请重试！");
						break;
					}
				}
				break;
				
			default:
				break;
			}
			ProgressDialogUtil.hideDialog();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Must run before initView, which reads weshopid from this bundle for shop comments.
		bundle =getIntent().getExtras();
		fromflag = bundle.getInt("fromFlag");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvTitle = (TextView)findViewById(R.id.titleText);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		rbSeller =(RatingBar)findViewById(R.id.seller_rb);
		etCommentContent = (EditText)findViewById(R.id.et_comment);
		if(fromflag == 0){  //一般店区商家评论
			tvTitle.setText(getString(R.string.store_comment));
			// Only shop comments read their id here; the goods for fromflag 1 is read from the
			// bundle when confirm is pressed.
			weshopid = bundle.getString("weshopid");
			
		}
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// A zero rating stops both submit paths with a toast.
			if (rbSeller.getRating() == 0) {
				Tools.openToastLong(CommentActivity.this,"至少一颗星哦亲");
			} else {
				if(fromflag == 0){ //一般店铺评论
					if (ObjectUtil.isNotEmpty(weshopid)) {
						if (!ObjectUtil.isNotEmpty(params)) {
							params = new LinkedHashMap<>();
						}
						// The map is reused, so it is cleared first to keep keys from an earlier
						// request out of this one.
						params.clear();
				        params.put("weshopid", weshopid);
						params.put("userid",
								App.dataSharedPreferences.getString("userid", "0"));
						// The float rating is sent as text, e.g. 3.5 stars gives "3.5" and 4 stars
						// gives "4.0".
						params.put("commentlevel",
								(rbSeller.getRating() == 0) ? "1"
										: String.valueOf(rbSeller.getRating()));
						// Sends the trimmed text, or "好评！" when it is blank.
						params.put(
								"commentcontent",
								(ObjectUtil.isNotEmpty(etCommentContent.getText()
										.toString().trim())) ? etCommentContent
										.getText().toString().trim() : "好评！");
						params.put("type", "1");
						Tools.openTipDialog(CommentActivity.this);
						ObjectUtil.startThreed(new ThreedRequest(handler,
								SUBMITSTORECOMMENT, params, "info_push_WeShop_Comment"));
					}
				     // Leaves the switch right after the shop path, whether or not a request was
				     // started.
				     break;
				}else if(fromflag == 1){	 //专卖评论
					goods = (Goods) bundle
							    .getSerializable("goods");
					if (ObjectUtil.isNotEmpty(goods)) {
						if (!ObjectUtil.isNotEmpty(params)) {
							params = new LinkedHashMap<>();
						}
						params.clear();
						// The goods path sends itemid from the extras, and productid and skuid
						// from the goods, with skuid 0 when empty; unlike the shop path the text
						// is not trimmed.
						params.put("itemid",bundle.getString("itemid"));
						params.put("productid", goods.getGoodsId()+"");
						params.put("skuid", String.valueOf(ObjectUtil.isNotEmpty(goods
								.getSku_id()) ? goods.getSku_id() : 0));
						params.put("userid",
								App.dataSharedPreferences.getString("userid", "0"));
						params.put(
								"comment",
								(ObjectUtil.isNotEmpty(etCommentContent.getText().toString())) ? etCommentContent
										.getText().toString() : "好评！");
						params.put("score",
									(rbSeller.getRating() == 0) ? "1"
											: String.valueOf(rbSeller.getRating()));
						params.put("type", "1");
						Tools.openTipDialog(CommentActivity.this);
						ObjectUtil.startThreed(new ThreedRequest(handler,
								SUBMITCOMMENT, params, "sell_savecomment"));
					}
				}
				
				
			}
			break;
		case R.id.btn_cancel:
			// Cancel closes the screen without setting a result.
			finish();
			break;
		default:
			break;
		}
	}

}
