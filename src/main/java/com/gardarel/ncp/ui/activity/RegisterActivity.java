/*
 * Registers a new user by phone number and then logs them in at once. Tapping the code button
 * checks the number, starts a 60-second countdown on that button and asks the server for an SMS
 * code. The handler stores that code, and the activity remembers which number it was sent to.
 * Tapping register checks the number, the stored code, the password rules and the agreement box.
 * If a referrer is entered, the server checks that user first, and only an accepted referrer leads
 * to the registration request. A successful registration triggers a login with the same
 * credentials; the returned profile is saved to shared preferences before the user or seller
 * centre opens.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.EditTextWithDel;
import com.gardarel.ncp.util.MD5;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Area;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditTextWithDel etMobile;
	private EditTextWithDel etLoginPassword;
	private EditTextWithDel etEnsurePassword;
	private EditTextWithDel etPushUser;
	
	private Button btnRegister;
	private Button btnCancel;
	private Button btnVerificationCode;
	private CheckBox cbAgree;
	private EditText etVerificationCode;
	private TextView tvRegistrationProtocol;
	
	private String userName;
	private String password;
	private String ensurePassword;
	/**
	 * Starts empty, so register is refused until an SMS reply supplies a code.
	 */
	private String verificationCode="";
	/** 验证码发往的手机号，注册时须仍是这个号码 */
	private String verificationMobile="";
	/**
	 * Set from the login reply: 1 opens the user centre and any other value opens the seller
	 * centre; if the reply carries no data it keeps its earlier value, 0 at first.
	 */
	private int userType;
	
	private Context mContext;
	
	/**
	 * One map reused for the referrer check, registration and login requests; each use clears and
	 * refills it, and it is created when ObjectUtil reports it empty.
	 */
	private Map<String,String> userMap;
	/**
	 * Request codes passed to each ThreadRequest and returned as Message.what, so handleMessage
	 * can tell which reply arrived.
	 */
	private static final int REGISTERCODE = 0x000;
	private static final int VERIFICATIONCODE = 0X001;
	private static final int PUSHUSERCODE = 0x002;
	private static final int LoginCODE = 0x003;
	
	/**
	 * Last result code from the server, shared by the registration and login replies.
	 */
	private int code;
	/**
	 * Registration result codes; LOGINFAILED and USERINBLACK reuse the values 1 and 2 but are only
	 * tested in the login switch.
	 */
	private static final int REGISTERFAILED = 1;
	private static final int USERNAMEEXISTS = 2;
	//登录失败
	private static final int LOGINFAILED = 1;
	private static final int USERINBLACK = 2;
	private static final int USERNAMEORPASSWORDERROR = 3;
	
	/**
	 * 60,000 ms in total; the timer built in onCreate ticks every 1,000 ms.
	 */
	private int millisInFuture = 1 * 60 * 1000;
	private TimeCount timer;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		// Built once and restarted for each code request.
		timer = new TimeCount(millisInFuture,1000l);
		initView();
	}
	
	private void initView() {
		tvRegistrationProtocol = (TextView) findViewById(R.id.tv_registration_protocol);
		// Lets the long agreement text scroll inside its own view.
		tvRegistrationProtocol.setMovementMethod(ScrollingMovementMethod.getInstance());
		// While a finger moves over the text, the parent is told not to intercept, so the text
		// scrolls instead of the surrounding container; on up or cancel the parent may intercept
		// again. Returning false leaves the event to the TextView itself.
		tvRegistrationProtocol.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
               switch (event.getAction()) {
               case MotionEvent.ACTION_MOVE:
            	   v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
               case MotionEvent.ACTION_UP:
            	   v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
               case MotionEvent.ACTION_CANCEL:
            	  v.getParent().requestDisallowInterceptTouchEvent(false);
                  break; 
			}
               return false;  
            }  
		});		
		etMobile = (EditTextWithDel) findViewById(R.id.et_register_mobile);
		etLoginPassword = (EditTextWithDel) findViewById(R.id.et_register_login_password);
		etEnsurePassword = (EditTextWithDel) findViewById(R.id.et_register_ensure_password);	
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		etPushUser = (EditTextWithDel) findViewById(R.id.et_push_user);
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnVerificationCode = (Button) findViewById(R.id.btn_verification_code);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		
		cbAgree.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_checkbox), null, null, null);
		// The 10 dp gap is converted to pixels for the current screen.
		cbAgree.setCompoundDrawablePadding(Tools.dip2px(this, 10));
		
		btnRegister.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnVerificationCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_verification_code:
			// Unlike register, the number is not trimmed here, so surrounding spaces make the
			// anchored regex fail.
			userName = etMobile.getText().toString();
			if(!ObjectUtil.isNotEmpty(userName)){
				Tools.openToastShort(this, "手机号码不能为空");
			}else{
				//手机验证
	            String REGEX_MOBILE = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";  
	            Pattern pattern = Pattern.compile(REGEX_MOBILE);  
	            Matcher matcher =  pattern.matcher(userName);  
	            if(matcher.matches()){
	            	// Clears any older code and records the target number; register later needs
	            	// both to match.
	            	verificationCode = "";
	            	verificationMobile = userName;
	        		// The countdown starts before the request, so the button stays locked even if
	        		// the request fails.
	        		timer.start();
					Tools.openTipDialog(this);
	    			Map<String,String> params = new LinkedHashMap<String,String>();
	    			
	    			params.put("verify_content",userName);
	    			params.put("type", "1");
	    			ObjectUtil.startThreed(new ThreedRequest(handler, VERIFICATIONCODE,
	    					params,"common_smscode" ));	
	    			
	            }else{  
	        		Tools.openToastShort(this, "手机号码输入有误");
	            }  
			}
			break;
		case R.id.btn_register:
			
			userName = etMobile.getText().toString().trim();
			if(!ObjectUtil.isNotEmpty(userName)){
				Tools.openToastShort(this, "手机号码不能为空");
			}else{
				//手机验证
	            String REGEX_MOBILE = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";  
	            Pattern pattern = Pattern.compile(REGEX_MOBILE);  
	            Matcher matcher =  pattern.matcher(userName);  
	            if(matcher.matches()){
	            	// Refuses when no code has arrived yet or when the number was edited after the
	            	// code was sent.
	            	if(!ObjectUtil.isNotEmpty(verificationCode) || !userName.equals(verificationMobile)){
	            		Tools.openToastShort(this,"请先获取验证码");
	            	}else{
						//校验验证码
						if(ObjectUtil.isNotEmpty(etVerificationCode)&&ObjectUtil.isNotEmpty(etVerificationCode.getText().toString().trim())){
							if(!etVerificationCode.getText().toString().equals(verificationCode)){
								Tools.openToastShort(this,"验证码不对");
							}else{
				        		password = etLoginPassword.getText().toString();
				        		ensurePassword = etEnsurePassword.getText().toString();
				                // Allowed lengths are 6 to 16 characters inclusive.
				                if(!ObjectUtil.isNotEmpty(password)){
				                	Tools.openToastShort(RegisterActivity.this, "密码不能为空");
				                }else if (password.length() < 6) {
				                	Tools.openToastShort(RegisterActivity.this, "密码长度不能小于6");
								}else if(password.length() > 16){
				                	Tools.openToastShort(RegisterActivity.this, "密码长度不能大于16");
								}else{
									// For all-digit passwords, one pass over neighbouring pairs is
									// made. circle stays true only if every digit equals the next,
									// and circle1 only if each digit is one less than the next. So
									// 111111 sets circle, 123456 sets circle1, and 654321 sets
									// neither, because only rising runs are tested.
									if (Tools.isNum(password)) {
										boolean  circle = true;
										boolean  circle1 = true;
										char []  c = password.toCharArray();
					        			for(int i=0;i<c.length-1;i++){
					        				if(circle&&c[i]!=c[i+1]){
					        					circle = false;
					        				}
					        				if(circle1&&(c[i]+1)!=c[i+1]){
					        					circle1 = false;
					        				}
					        			}
					        			if(circle){
						                	Tools.openToastShort(RegisterActivity.this, "密码不能是重复数字");
						                	// break leaves the switch, so no request is sent.
						                	break;
					        			}
					        			if(circle1){
						                	Tools.openToastShort(RegisterActivity.this, "密码不能是连续数字");
						                	break;
					        			}
						                
									}
									// The confirmation must match exactly, with no trimming.
									if(password.equals(ensurePassword)){
						                if(cbAgree.isChecked()){
						                	//判断推送人是否为空，如果不为空，先访问服务器获取推送人存不存在
						                	String pushUser = etPushUser.getText().toString();
						                	// With a referrer, registration waits for the
						                	// PUSHUSERCODE reply, and the handler sends user_reg
						                	// only if the referrer is accepted.
						                	if(ObjectUtil.isNotEmpty(pushUser)){
						                		ProgressDialogUtil.showDialog(RegisterActivity.this,
						                				getString(R.string.register), getString(R.string.searching_push_user_and_wait));
						                		if (!ObjectUtil.isNotEmpty(userMap)) {
						                			userMap = new LinkedHashMap<String, String>();
						                		}
						                		userMap.clear();
						                		userMap.put("username", pushUser);
						        				userMap.put("type", "1");
						        				ObjectUtil.startThreed(new ThreedRequest(handler, PUSHUSERCODE,userMap,"user_checkusernamepush" ));
						                	}else{
						                		ProgressDialogUtil.showDialog(RegisterActivity.this, getString(R.string.register), getString(R.string.registering_and_wait));
						                		if (!ObjectUtil.isNotEmpty(userMap)) {
						                			userMap = new LinkedHashMap<String, String>();
						                		}
						                		userMap.clear();
						                		userMap.put("username", userName);
						        				// The server receives the MD5 of the password. The
						        				// plain text stays in the field for the login that
						        				// follows registration.
						        				userMap.put("password", MD5.getMD5(password));
						        				userMap.put("type", "1");
						        				ObjectUtil.startThreed(new ThreedRequest(handler, REGISTERCODE,userMap,"user_reg" ));
						                	}
						                }else{
						                	Tools.openToastShort(RegisterActivity.this, "注册必须先同意遵守《绿源用户服务协议》！");
						                }
									}else{
						                Tools.openToastShort(RegisterActivity.this, "再次密码输入不同，请重新输入");
									}
								}
							}
						}else{
							Tools.openToastShort(this,"验证码不能为空");
						}
	            	}
	            }else{  
	        		Tools.openToastShort(this, "手机号码输入有误");
	            }  
			}
			
			break;
		}
	}
	/**
	 * Drives the code button: each tick disables it and shows the whole seconds left, so 59,400 ms
	 * left shows 59秒后重发, and the finish re-enables it with the resend text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {// 计时完毕时触发
			btnVerificationCode.setText("重发验证码");
			btnVerificationCode.setClickable(true);

		}

		@SuppressLint("NewApi")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVerificationCode.setClickable(false);
			btnVerificationCode.setText(millisUntilFinished / 1000 + "秒后重发");

		}
	}
	/**
	 * Built while the activity is created, so replies are handled on that thread and can update
	 * views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 starts a login with the same number and password, and the progress dialog
			// stays up until the login reply hides it. Every other code hides the dialog and shows
			// a toast.
			case REGISTERCODE:
				
				JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, RegisterActivity.this);
				code =  Tools.getJsonCode(jsonObject);
				switch (code) {
				case 0:
					Tools.openToastShort(mContext, getString(R.string.register_success));
					//直接登录
					ProgressDialogUtil.showDialog(mContext,getString(R.string.login),
							getString(R.string.logining_and_wait));
					if (!ObjectUtil.isNotEmpty(userMap)) {
						userMap = new LinkedHashMap<String, String>();
					}
					userMap.clear();
					userMap.put("username", userName.trim());
					userMap.put("password", MD5.getMD5(password));
					userMap.put("type", "1");
					ObjectUtil.startThreed(new ThreedRequest(handler, LoginCODE,userMap,"user_login" ));
					break;
				case REGISTERFAILED:
					Tools.openToastShort(RegisterActivity.this, getString(R.string.register_failed));
					ProgressDialogUtil.hideDialog();
					break;
				case USERNAMEEXISTS:
					Tools.openToastShort(RegisterActivity.this, getString(R.string.username_exists));
					ProgressDialogUtil.hideDialog();
					break;
				// 606 has its own message instead of the general failure text.
				case 606:
					Tools.openToastShort(mContext, getString(R.string.hasJSCode));
					ProgressDialogUtil.hideDialog();
					break;
				default:
					Tools.openToastShort(RegisterActivity.this, getString(R.string.register_failed));
					ProgressDialogUtil.hideDialog();
					break;
				}
				break;
			// If the reply has no data, verificationCode stays empty and register keeps refusing,
			// though the countdown still runs.
			case VERIFICATIONCODE:
				ProgressDialogUtil.hideDialog();

				JSONObject vcJsonObject = Tools.responseDataJsonObject(msg, RegisterActivity.this);
				if(ObjectUtil.isNotEmpty(vcJsonObject)){
					verificationCode = vcJsonObject.optString("validateCode");
				}else{
					Tools.openToastShort(mContext, getString(R.string.get_code_failed));
				}
				break;
			// Only the first array element is read. A referrer is refused if usertype is 0 or
			// userclass is 2, or if membergrade is below 1. optInt turns a missing field into 0,
			// so a missing usertype is refused.
			case PUSHUSERCODE:
				ProgressDialogUtil.hideDialog();
				JSONArray pcJsonArray = Tools.responseDataJSONArray(msg, RegisterActivity.this);
				if (ObjectUtil.isNotEmpty(pcJsonArray)) {
					JSONObject pcJsonObject = pcJsonArray.optJSONObject(0);
					if (ObjectUtil.isNotEmpty(pcJsonObject)) {
						int userclass = pcJsonObject.optInt("userclass");
						int usertype = pcJsonObject.optInt("usertype");
						int memberGrade = pcJsonObject.optInt("membergrade");
						String pushUserId = pcJsonObject.optString("userid");
						
						if(ObjectUtil.isNotEmpty(pushUserId)){
							if(usertype == 0 || userclass == 2){
								Tools.openToastShort(mContext, getString(R.string.push_user_should_not_be_jxs_or_seller));
							}else if(memberGrade>=1){
								//有推送人时一并写入注册信息
								ProgressDialogUtil.showDialog(RegisterActivity.this, getString(R.string.register), getString(R.string.registering_and_wait));
								if (!ObjectUtil.isNotEmpty(userMap)) {
									userMap = new LinkedHashMap<String, String>();
								}
								userMap.clear();
								userMap.put("username", userName);
								userMap.put("password", MD5.getMD5(password));
				                // Same request as direct registration, plus the referrer's id.
				                userMap.put("pushUserId", pushUserId);
								userMap.put("type", "1");
								ObjectUtil.startThreed(new ThreedRequest(handler, REGISTERCODE,userMap,"user_reg" ));
							}else{
								Tools.openToastShort(mContext, getString(R.string.push_user_memberGrade_should_not_lower_than_one));
							}
						}else{
							Tools.openToastShort(mContext, getString(R.string.push_user_not_exist));
						}
					}else{
						Tools.openToastShort(RegisterActivity.this, getString(R.string.push_user_not_exist));
					}
				}else{
					Tools.openToastShort(RegisterActivity.this, getString(R.string.push_user_not_exist));
				}
				break;
			case LoginCODE:
				ProgressDialogUtil.hideDialog();
				
				JSONObject loginJsonObject = Tools.responseOriginalJsonObject(msg, mContext);
				if(ObjectUtil.isNotEmpty(loginJsonObject)){
					// Login codes 1 and 2 mean something different from the registration codes
					// with the same values.
					code =  loginJsonObject.optInt("code");
					switch (code) {
					case 0:
						Tools.openToastShort(mContext, getString(R.string.login_success));
						JSONObject dataJsonObject = Tools.getJsonData(loginJsonObject);
						if(ObjectUtil.isNotEmpty((dataJsonObject))){
							userType = dataJsonObject.optInt("usertype");//区分供应商和用户
							SharedPreferences.Editor userEditor = App.dataSharedPreferences.edit();
							// The remember-password flag defaults to true when never set, so the
							// password is stored unless that flag was turned off.
							if(App.dataSharedPreferences.getBoolean("cb_remember_password_checked", true)){
								userEditor.putString("password",password);					
							}else{
								userEditor.putString("password","");
							}
							userEditor.putInt("usertype", userType);//区分供应商和用户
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
							//按地区层级逐级拼接完整地址
							String detailedaddress = "";
							Area area = App.dbManager.getArea(dataJsonObject.optString("areaid"));
							if(ObjectUtil.isNotEmpty(area)){
								detailedaddress = area.getAreaName() + " " + dataJsonObject.optString("address");
								Area temp = App.dbManager.getArea(area.getParentid());
								if(ObjectUtil.isNotEmpty(temp)){
									detailedaddress = temp.getAreaName() + " " + detailedaddress;
									Area temp2 = App.dbManager.getArea(temp.getParentid());
									if(ObjectUtil.isNotEmpty(temp2)){
										detailedaddress = temp2.getAreaName() + " " + detailedaddress;
									}
								}
							}
							userEditor.putString("detailedaddress", detailedaddress);
							userEditor.putBoolean("logined",true );
							// commit writes synchronously, so the saved profile is in place before
							// the next screen opens.
							userEditor.commit();
						}
						// For userType 1, jumpto 1 opens quick-buy and jumpto 2 opens nothing, so
						// finish returns to the earlier screen. Any other jumpto value, or no
						// extras at all, opens the user centre.
						if(userType == 1){//设置cartMerge:可以合并
							bundle = getIntent().getExtras();
							App.cartMerge = true;
							if(ObjectUtil.isNotEmpty(bundle)){//如果不为空，就是由登录之前的操作跳转过来的
								if(bundle.getInt("jumpto") == 1){//来自立即购买
									Tools.changeActivity(RegisterActivity.this, QuickBuyActivity.class, null);
								}else if (bundle.getInt("jumpto") != 2) {//来自购物车时回到购物车
									startActivity(new Intent(mContext, UserCenterActivity.class));
								}
							}else{//否则就跳转到个人中心
								startActivity(new Intent(mContext, UserCenterActivity.class));
							}
						}else{
							App.refreshCart = true;
							startActivity(new Intent(mContext, SellerCenterActivity.class));
						}
						// Runs on every successful login, whichever screen was opened.
						finish();
						break;
					// Failed logins only show a toast, so the activity stays open with the entered
					// data.
					case LOGINFAILED:
						Tools.openToastShort(mContext, getString(R.string.login_failed));
						break;
					case USERINBLACK:
						Tools.openToastShort(mContext, getString(R.string.user_in_black));
						break;
					case USERNAMEORPASSWORDERROR:
						Tools.openToastShort(mContext, getString(R.string.username_or_password_error));
						break;
					case 606:
						Tools.openToastShort(mContext, getString(R.string.hasJSCode));
						break;
					default:
						Tools.openToastShort(mContext, getString(R.string.login_failed));
						break;
					}
				}else{
					Tools.openToastShort(mContext, getString(R.string.login_failed));
				}
				break;
			}
		}
	};
	
}
