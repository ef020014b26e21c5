/*
 * Dialog-style screen that collects reply text for a comment and posts it to one of two server
 * endpoints, chosen by the "fromFlag" extra. onCreate copies the extras into fromflag and comment,
 * then initView widens the window and wires both buttons. A reply click checks the text is not
 * blank, fills params, opens a tip dialog and starts a background ThreedRequest that reports back
 * through handler under the message code it was given. Both result branches hide the progress
 * dialog and read the JSON code: 0 sets RESULT_OK and closes, and any other code shows a toast and
 * leaves the dialog open for another try.
 */
package com.gardarel.ncp.ui.activitydialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Comment;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CommentReplyActivity extends BaseActivity implements View.OnClickListener{
	
	/**  全局变量 */
	private static final int REPLY = 1;

	/**  UI变量声明 */
	private Button btnReply;
	private Button btnCancel;
	private EditText etCommentContent; // 商品评论内容

	/**  Data变量声明 */
	int code;
	/**
	 * Bundle.getInt returns 0 for a missing key, so non-empty extras without "fromFlag" select the
	 * "0" endpoint; every other value selects shop_replaycomment.
	 */
	private int fromflag = -1;
	/**
	 * Both request paths take the comment id from this object, read from the "comment" extra.
	 */
	private Comment comment = null; // 评价对象

	/** 网络请求Handler */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the code handed to ThreedRequest: 0 for we_shop_commentreply and REPLY
			// (1) for shop_replaycomment, and both branches treat the result the same way.
			switch (msg.what) {

			// 商品评论回复结果
			case REPLY:
				// The dialog is hidden before parsing, so it closes even when the response yields
				// no JSON object.
				ProgressDialogUtil.hideDialog();
				JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, CommentReplyActivity.this);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					code = Tools.getJsonCode(jsonObject);
					switch (code) {
					case 0:
						Tools.openToastShort(CommentReplyActivity.this,getString(R.string.reply_success));
						// RESULT_OK tells the launching activity that the reply was stored.
						CommentReplyActivity.this.setResult(RESULT_OK);
						CommentReplyActivity.this.finish();
						break;
					// On 606 the screen stays open with the hasJSCode message, so the user can
					// edit the text and send again.
					case 606:
		  				Tools.openToastShort(CommentReplyActivity.this, getString(R.string.hasJSCode));
		  				break;
					default:
						Tools.openToastShort(CommentReplyActivity.this,getString(R.string.reply_failed));
						break;
					}
				}
				break;

			case 0:
				ProgressDialogUtil.hideDialog();
				JSONObject storeJO = Tools.responseOriginalJsonObject(msg,CommentReplyActivity.this);
				if (ObjectUtil.isNotEmpty(storeJO)) {
					code = Tools.getJsonCode(storeJO);
					switch (code) {
					case 0:
						Tools.openToastShort(CommentReplyActivity.this,getString(R.string.reply_success));
						CommentReplyActivity.this.setResult(RESULT_OK);
						CommentReplyActivity.this.finish();
						break;
					case 606:
		  				Tools.openToastShort(CommentReplyActivity.this, getString(R.string.hasJSCode));
		  				break;
					default:
						Tools.openToastShort(CommentReplyActivity.this,getString(R.string.reply_failed));
						break;
					}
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
		setContentView(R.layout.activity_comment_reply);

		// bundle is an inherited field; it stays empty when the activity was started without
		// extras.
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			this.fromflag = bundle.getInt("fromFlag");
			this.comment = (Comment) bundle.getSerializable("comment");
		}
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		// Full-width window, so the dialog spans the screen.
		wl.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(wl);

		btnReply = (Button) findViewById(R.id.btn_reply);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		etCommentContent = (EditText) findViewById(R.id.et_comment);

		btnReply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.btn_cancel:
			this.finish();
			break;

		// 回复
		case R.id.btn_reply:
			/** 非空判断 */
			if (ObjectUtil.isNotEmpty(etCommentContent.getText())
					&& ObjectUtil.isNotEmpty(etCommentContent.getText().toString().trim())) {
				// params is an inherited map, created on first use and cleared so that keys from
				// an earlier click or the other endpoint are not sent.
				if (!ObjectUtil.isNotEmpty(params)) {
					params = new LinkedHashMap<String, String>();
				}
				params.clear();
				// The two endpoints use different key names for the same data: commentid/reply
				// here, comment_id/userid/comment below.
				if(fromflag==0)
				{
					params.clear();
					params.put("commentid", new StringBuilder()
					.append(this.comment.getCommentid()).toString());
					// The text is sent untrimmed; trim() is used only for the blank check.
					params.put("reply", etCommentContent.getText().toString());
					params.put("type", "1");
					Tools.openTipDialog(this);
					ObjectUtil.startThreed(new ThreedRequest(handler, 0,
							params, "we_shop_commentreply"));	
				}
				else
				{
					// The user id comes from shared preferences with "0" as the fallback; if this
					// check fails, nothing is sent and no message is shown.
					if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid", "0"))) {
						params.put("comment_id", new StringBuilder()
								.append(this.comment.getCommentid()).toString());
						params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
						params.put("comment", etCommentContent.getText().toString());
						params.put("type", "1");
						Tools.openTipDialog(this);
						ObjectUtil.startThreed(new ThreedRequest(handler, REPLY, params, "shop_replaycomment"));
					} 
				}
			}
			/** alert提示回复内容不能为空 */
			else {
				// Reached for empty text and for text made only of whitespace.
				Tools.openToastShort(this, "回复内容不能为空。");
			}
			break;
		default:
			break;
		}
	}
}
