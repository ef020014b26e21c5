/*
 * Collects a user name and password, sends them with the password run through MD5.getMD5 as a
 * "user_login" request via ThreedRequest, and handles the reply in handleMessage through the
 * Handler built in initView. A reply with code 0 copies the returned user fields into
 * App.dataSharedPreferences, sets "logined", then either follows the "jumpto" value of the
 * launching extras or opens a center activity chosen by usertype, and finishes. The user name, the
 * remember-password state and, when that box is checked, the password are persisted so initView
 * can prefill them next time.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.EditTextWithDel;
import com.gardarel.ncp.ui.fragment.MicrolifeFragment;
import com.gardarel.ncp.util.MD5;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Area;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, Handler.Callback {
	
	private EditTextWithDel etUserName, etPassword;
	private Button btnLogin;
	private CheckBox cbRememberPassword;
	private TextView tvGoRegister;
	/**
	 * Passed to ThreedRequest; its messages are dispatched to handleMessage on the thread that
	 * created it, the main thread, since initView runs from onCreate.
	 */
	private Handler handler;
	
	/**
	 * Set by onClick before a request goes out; handleMessage stores this password, not the
	 * field's current text, when remember is checked.
	 */
	private String userName;
	private String password;
	
	private Map<String, String> userMap;
	private int code;
	/**
	 * Keeps its previous value, 0 at first, when the reply has no usable data, which sends routing
	 * to the non-1 branch.
	 */
	private int userType;
	
	/**
	 * These three match reply codes 1 to 3 in handleMessage.
	 */
	private static final int LOGINFAILED = 1;         //登录失败
	private static final int USERINBLACK = 2;         //用户在黑名单中
	private static final int USERNAMEORPASSWORDERROR = 3; //用户名或密码错误
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
	}
	
	private void initView() {
		// bundle is inherited from BaseActivity and is null when the activity was started without
		// extras; handleMessage and the register link both pass or test it.
		bundle = getIntent().getExtras();
		handler = new Handler(this);
		
		etUserName = (EditTextWithDel) findViewById(R.id.et_login_name);
		etPassword = (EditTextWithDel) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		cbRememberPassword = (CheckBox) findViewById(R.id.cb_remember_password);
		cbRememberPassword.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_checkbox), null, null, null);
		cbRememberPassword.setCompoundDrawablePadding(Tools.dip2px(this, 10));
		tvGoRegister = (TextView) findViewById(R.id.tv_go_register);
		tvGoRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		cbRememberPassword.setOnCheckedChangeListener(this);
		
		// Defaults to checked, so a saved password is restored unless the user unchecked the box
		// earlier. The listener is already attached, so a state change here also fires
		// onCheckedChanged, which writes the same value back.
		cbRememberPassword.setChecked(App.dataSharedPreferences.getBoolean("cb_remember_password_checked", true));
		etUserName.setText(App.dataSharedPreferences.getString("username", ""));
		if(cbRememberPassword.isChecked()) {
			etPassword.setText(App.dataSharedPreferences.getString("password", ""));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Saves whatever the fields hold at teardown, even without a successful login; an empty
		// user name skips both writes and an empty password never overwrites a stored one.
		userName = etUserName.getText().toString();
		password = etPassword.getText().toString();
		  
		if(ObjectUtil.isNotEmpty(userName)) {
			App.dataSharedPreferences.edit().putString("username", userName).commit();
			if(cbRememberPassword.isChecked() && ObjectUtil.isNotEmpty(password)) {
				App.dataSharedPreferences.edit().putString("password", password).commit();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The dialog opened in onClick is hidden for every message, before the reply is parsed.
		ProgressDialogUtil.hideDialog();
		switch (msg.what) {
			// Matches the what value 0 given to ThreedRequest in onClick.
			case 0:
				try {
					JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
					if (ObjectUtil.isNotEmpty(jsonObject)) {
						// getInt throws JSONException when "code" is missing; the catch below then
						// shows login_failed.
						code = jsonObject.getInt("code");
						switch (code) {
							case 0:
								// A missing "data" object also throws here, so nothing is saved
								// and the activity stays open.
								JSONObject dataJsonObject = jsonObject.getJSONObject("data");
								if(ObjectUtil.isNotEmpty(dataJsonObject)) {
									userType = dataJsonObject.optInt("usertype");
									// 保存用户信息
									SharedPreferences.Editor userEditor = App.dataSharedPreferences.edit();
																		
									// An unchecked box stores an empty password, which also clears
									// one saved earlier.
									if(cbRememberPassword.isChecked()) {
										userEditor.putString("password", password);
									}
									else {
										userEditor.putString("password", "");
									}
									userEditor.putInt("usertype", userType);
									userEditor.putString("userid", dataJsonObject.optString("userid"));
									userEditor.putString("shopname", dataJsonObject.optString("shopname"));
									userEditor.putString("mobile", dataJsonObject.optString("mobile"));
									userEditor.putString("telephone", dataJsonObject.optString("telephone"));
									userEditor.putString("thumb", dataJsonObject.optString("thumb"));
									userEditor.putString("username", dataJsonObject.optString("username"));
									userEditor.putString("truename", dataJsonObject.optString("truename"));
									userEditor.putInt("membergrade", dataJsonObject.optInt("membergrade"));
									userEditor.putInt("userclass", dataJsonObject.optInt("userclass"));
									userEditor.putInt("areaid", dataJsonObject.optInt("areaid"));
									userEditor.putInt("cityid", dataJsonObject.optInt("cityid"));
									userEditor.putString("address", dataJsonObject.optString("address"));		
									userEditor.putString("weshopid", dataJsonObject.optString("weshopid"));	
									
									// Built from the local area table by walking parent ids up to
									// three levels. Example: area "D" whose parent is "C" whose
									// parent is "P", with address "12 Road", gives "P C D 12
									// Road"; if only "D" resolves the result is "D 12 Road", and
									// an unknown areaid leaves it empty.
									String detailedaddress = "";
									Area area = App.dbManager.getArea(String.valueOf(dataJsonObject.optInt("areaid"))); //区/县
									if(ObjectUtil.isNotEmpty(area)) {
										detailedaddress = area.getAreaName() + " " + dataJsonObject.optString("address"); //区/县+详细地址
										Area temp = App.dbManager.getArea(area.getParentid());                            //市
										if(ObjectUtil.isNotEmpty(temp)) {
											detailedaddress = temp.getAreaName() + " " + detailedaddress;                 //市+区/县+详细地址
											Area temp2 = App.dbManager.getArea(temp.getParentid());                       //省
											if(ObjectUtil.isNotEmpty(temp2)) {
												detailedaddress = temp2.getAreaName() + " " + detailedaddress;            //省+市+区/县+详细地址
											}
										}
									}
									userEditor.putString("detailedaddress", detailedaddress);	
									
									// MainActivity's LOGIN message reads this flag to decide
									// between a center activity and this screen.
									userEditor.putBoolean("logined", true);	//用户已登录		
									userEditor.commit();	
								}
								//根据用户类型跳转到相应的个人中心
								if (userType == 1) {
									App.cartMerge = true;
									// Bundle.getInt returns 0 for a missing key, so extras without
									// "jumpto" behave like case 0 and return RESULT_OK.
									if (ObjectUtil.isNotEmpty(bundle)) {
										switch(bundle.getInt("jumpto")) {
										case 0:
											setResult(RESULT_OK);
											break;
										case 1:
											Tools.changeActivity(this, QuickBuyActivity.class, null);
											break;
										case 3:
											Bundle b = new Bundle();
											b.putInt("tab", MyOrderActivity.TAB_MY_ORDER_TAB_WAITING_FOR_THE_PAYMENT); //0-买家订单页
											Tools.changeActivity(this, MyOrderActivity.class, b);
											break;
										case 4:
											setResult(RESULT_OK);
											break;
										case 5:
											MicrolifeFragment.refreshThumb = true;
											break;
										case 6:
											// Without a stored weshopid, the stored userid
											// (default "0") is compared with the bundle's userid:
											// equal only raises App.refreshCommentList, different
											// opens CommentActivity with the same bundle.
											if(!ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("weshopid", ""))) {
												if(App.dataSharedPreferences.getString("userid", "0").equals(bundle.getString("userid"))) {
													App.refreshCommentList = true;
												}
												else {
													Tools.changeActivity(this, CommentActivity.class, bundle);
												}
											}
											else {
												App.refreshCommentList = true;		
											}											
											break;
										default:
											break;
										}
									}
									else {
										startActivity(new Intent(this, UserCenterActivity.class));
										Tools.openToastShort(this, getString(R.string.login_success));
									}
								} 
								else {
									App.refreshCart = true;
									if (ObjectUtil.isNotEmpty(bundle)) {
										switch(bundle.getInt("jumpto")) {
										case 0:
											// For usertype other than 1, jumpto 0 and 4 show this
											// toast and return result code 3 instead of RESULT_OK.
											Tools.openToastShort(this, "只有买家才能参与团购。");
											setResult(3);
											break;
										case 3:
											Bundle b = new Bundle();
											b.putInt("tab", 0);
											Tools.changeActivity(this, SellerOrderManageActivity.class, b);
											break;
										case 4:
											Tools.openToastShort(this, "只有买家才能参与团购。");
											setResult(3);
											break;
										case 5:
											MicrolifeFragment.refreshThumb = true;
											break;
										case 6:
											if(!ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("weshopid", ""))) {
												if(App.dataSharedPreferences.getString("userid", "0").equals(bundle.getString("userid"))) {
													App.refreshCommentList = true;
												}
												else {
													Tools.changeActivity(this, CommentActivity.class, bundle);
												}
											}
											else {
												App.refreshCommentList = true;		
											}											
											break;
										default:
											break;
										}
									}
									else {
										startActivity(new Intent(this, SellerCenterActivity.class));
										Tools.openToastShort(this, getString(R.string.login_success));
									}
								}
								// Reached on every code-0 path, including one where "data" was
								// empty and nothing was saved.
								finish();
								break;
							case LOGINFAILED:
								Tools.openToastShort(this, getString(R.string.login_failed));
								break;
							case USERINBLACK:
								Tools.openToastShort(this, getString(R.string.user_in_black));
								break;
							case USERNAMEORPASSWORDERROR:
								Tools.openToastShort(this, getString(R.string.username_or_password_error));
								break;
							// Code 606 has its own message string; any unlisted code falls back to
							// login_failed.
							case 606:
								Tools.openToastShort(this, getString(R.string.hasJSCode));
								break;
							default:
								Tools.openToastShort(this, getString(R.string.login_failed));
								break;
						}
					} else {
						Tools.openToastShort(this, getString(R.string.login_failed));
					}
				} catch (JSONException e) {
					Tools.openToastShort(this, getString(R.string.login_failed));
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		// Returning true tells Handler the message is fully handled.
		return true;		
	}
	
	/**
	 * 回调函数 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK and non-null data is used.
		switch(requestCode) {
		case 1:
			if(resultCode == RESULT_OK) {
				if(ObjectUtil.isNotEmpty(data)) {
					etUserName.setText(data.getStringExtra("username"));
					etPassword.setText(data.getStringExtra("password"));
					// performClick runs onClick, so the returned credentials are validated and
					// sent at once.
					if(ObjectUtil.isNotEmpty(btnLogin)) {		//自动登录
						btnLogin.performClick();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				userName = etUserName.getText().toString();
				// The name is checked and sent trimmed; the password is checked and hashed as
				// typed.
				if(ObjectUtil.isNotEmpty(userName.trim())) {
					password = etPassword.getText().toString();
					if(ObjectUtil.isNotEmpty(password)) {
						ProgressDialogUtil.showDialog(this, getString(R.string.login), getString(R.string.logining_and_wait));
						
						// LinkedHashMap keeps the parameters in the order they are put.
						userMap = new LinkedHashMap<String, String>();
						userMap.put("username", userName.trim());
						userMap.put("password", MD5.getMD5(password));
						userMap.put("type", "1");
						ObjectUtil.startThreed(new ThreedRequest(handler, 0, userMap, "user_login"));
					}
					else {
						Tools.openToastShort(this, "密码不能为空");
					}
				}
				else {
					Tools.openToastShort(this, "用户名不能为空");
				}
				break;
			case R.id.tv_go_register:
				// The same extras go to RegisterActivity, and this activity finishes so it is not
				// left behind it.
				Tools.changeActivity(this, RegisterActivity.class, bundle);
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Set before the default Back handling closes the activity.
		MicrolifeFragment.refreshThumb = true;
		super.onBackPressed();
	}	
	
	/**
	 * whenever this chekbox is checked,dose something here
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch (buttonView.getId()) {
			case R.id.cb_remember_password:
				//纪录复选框的选定状态
				App.dataSharedPreferences.edit().putBoolean("cb_remember_password_checked", isChecked).commit();
				break;

		default:
			break;
		}
	}
	
}
