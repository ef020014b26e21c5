/*
 * Validates an old password and a new password entered twice, then sends MD5 hashes of both to the
 * user_modpasswd service on a background thread while a progress dialog shows. The reply arrives
 * in the handler under what 0. The handler hides the dialog and maps the result code to a toast.
 * On code 0 it also stores the new password in shared preferences and closes the screen. Each
 * failed check shows a toast and returns, leaving the fields as typed.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.EditTextWithDel;
import com.gardarel.ncp.util.MD5;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {
	//密码修改失败
	private static final int PASSWORDCHANGEFAILED = 1;
	//输入的旧密码出错
	private static final int OLDPASSWORDERROR = 2;
	//保存按钮
	private Button btnSave;
	//输入旧密码
	private EditTextWithDel etOldPassword;
	//输入新密码
	private EditTextWithDel etNewPassword;
	//第二次输入新密码
	private EditTextWithDel etConfirmNewPassword;
	//旧密码、新密码、确认新密码
	private String oldPassword, newPassword, confirmNewPassword;
	//保存四个参数的map   登录 userid  密码 password  旧密码 oldpassword 密码类型 type
	private Map<String, String> passwordMap;
	//修改密码时返回的code
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);
		initView();		
	}
		
	private void initView() {
		btnSave = (Button) findViewById(R.id.btn_save);
		etOldPassword = (EditTextWithDel) findViewById(R.id.et_old_password);
		etNewPassword = (EditTextWithDel) findViewById(R.id.et_new_password);
		etConfirmNewPassword = (EditTextWithDel) findViewById(R.id.et_confirm_new_password);
		//保存按钮
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:	//保存新密码
			oldPassword = etOldPassword.getText().toString();
			newPassword = etNewPassword.getText().toString();
			confirmNewPassword = etConfirmNewPassword.getText().toString();
			// 判断输入新密码的合法性，如果出错则弹Toast提示，继续返回等待输入
			if (!ObjectUtil.isNotEmpty(oldPassword) || !ObjectUtil.isNotEmpty(newPassword) || !ObjectUtil.isNotEmpty(confirmNewPassword)) {
				Tools.openToastShort(this, "密码不能为空");
				return;
			}
			// Only the new password is bounded, to 6 through 16 characters inclusive; the old one
			// just needs to be non-empty.
			if (newPassword.length() < 6) {
				Tools.openToastShort(this, "密码长度不能小于6");
				return;
			}else if (newPassword.length() > 16) {
				Tools.openToastShort(this, "密码长度不能大于16");
				return;
			}
			if (Tools.isNum(newPassword)) {
				// b1: 全部为同一数字  b2: 逐位递增的连续数字
				boolean b1 = true ,b2 = true;
				char[] c = newPassword.toCharArray();
				// Compares each neighbouring pair of digits, and each flag stays true only if
				// every pair fits its pattern. So "111111" keeps b1 and "123456" keeps b2, while
				// "654321" clears both and is accepted, since only ascending runs are caught.
				for (int i = 0; i < c.length-1; i++) {
					if (b1 && c[i] !=c[i+1]) {
						b1 = false;
					}
					if (b2 && c[i]+1!=c[i+1]) {
						b2 = false;
					}
				}
				if (b1) {
					Tools.openToastShort(this, "密码不能是重复数字");
					return;
				}
				if (b2) {
					Tools.openToastShort(this, "密码不能是连续数字");
					return;
				}
			}
			// Matching is checked after the strength rules, so a weak password is reported as weak
			// even when the two entries differ.
			if (!newPassword.equals(confirmNewPassword)) {
				Tools.openToastShort(this, "新密码两次输入不一样，请重新输入");
				return;
			}
			// The server gets hashes, not plain text; type is always "1" here and userid falls
			// back to "0" when none is stored.
			passwordMap = new LinkedHashMap<String, String>();
			passwordMap.put("userid", App.dataSharedPreferences.getString("userid", "0"));
			passwordMap.put("password", MD5.getMD5(newPassword));
			passwordMap.put("oldpassword", MD5.getMD5(oldPassword));
			passwordMap.put("type", "1");
			ProgressDialogUtil.showDialog(this, this.getString(R.string.tip),this.getString(R.string.tipinfo));
			// Request code 0 is the only case the handler acts on.
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, passwordMap, "user_modpasswd"));

			break;
		}
	}
	
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch views and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			//隐藏进度对话框
			ProgressDialogUtil.hideDialog();
			switch (msg.what) {	
			case 0:
				//返回code值判断密码修改成功或失败
				JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, PasswordChangeActivity.this);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					//获取返回code值 判断是否密码修改成功
					code = Tools.getJsonCode(jsonObject);
					switch (code) {
					case PASSWORDCHANGEFAILED:	//密码修改失败 1
						Tools.openToastShort(PasswordChangeActivity.this, PasswordChangeActivity.this.getString(R.string.password_change_failed));
						break;
					case OLDPASSWORDERROR:    //旧密码不正确 2
						Tools.openToastShort(PasswordChangeActivity.this, PasswordChangeActivity.this.getString(R.string.old_password_error));
						break;
					case 0: //成功
						Tools.openToastShort(PasswordChangeActivity.this, PasswordChangeActivity.this.getString(R.string.password_change_success));
						//保存新登录密码
						Editor ed = App.dataSharedPreferences.edit();
						// The text is read from the field again at reply time and stored unhashed
						// under "password"; commit writes it synchronously.
						ed.putString("password", etNewPassword.getText().toString()).commit();
						PasswordChangeActivity.this.finish();
						break;
					default:
						Tools.openToastShort(PasswordChangeActivity.this, "Unknown");
						break;
					}
				}
				break;
			}
		};
	};
}
