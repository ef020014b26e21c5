/*
 * Base screen class for fragment hosts. Like the plain base class, it runs the subclass hooks from
 * onCreateInfo and tells the shared image worker whether this screen is in front. It also turns
 * handler messages that carry a "response" string into JSON. The shared fields jsonObject,
 * jsonArray and bundle are overwritten by each parse. The getJson helpers read whatever jsonObject
 * holds at that moment, so getTopJsonObject must be called before them. Each failure path hides
 * the progress dialog and shows the empty-data message through errorTip.
 */
package com.gardarel.ncp.baseview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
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
import com.gardarel.ncp.util.Tools;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：带有Fragment的Activity的父类
 */
public class BaseFragmentActivity extends FragmentActivity implements IActivity {
    /** bundle对象 */
    protected Bundle bundle;
    /** 公用handler */
    protected Handler handler;
    /** 通用params参数 */
    protected Map<String, String> params;
    /** 转换为JSONObject对象 */
    protected JSONObject jsonObject;
    /** 转换为JSONArray对象 */
    protected JSONArray jsonArray;

    /**
     * 说明：切换Activity
     * @param sourceActivity 来源Activity
     * @param activityclass 去向Activity
     * @param parmasBundle bundle
     */
    public void changeActivity(Activity sourceActivity, Class<?> activityclass, Bundle parmasBundle) {
        Intent intent = new Intent(sourceActivity, activityclass);
        if (ObjectUtil.isNotEmpty(parmasBundle)) {
            intent.putExtras(parmasBundle);
        }
        // Every screen opened here returns under request code 1001, and the result comes to this
        // activity, not to sourceActivity.
        startActivityForResult(intent,1001);
    }

    /**
     * 说明：关闭进度对话框，并以Toast显示错误信息
     * @param activity 显示Toast的Activity
     * @param msgId 错误信息的字符串资源ID
     */
    public void errorTip(Activity activity, int msgId) {
        // The dialog is hidden before the message is shown, so a failed request does not leave the
        // spinner up.
        ProgressDialogUtil.hideDialog();
        Tools.openToastShort(activity, this.getResources().getString(msgId));
    }

    /**
     * 说明：获得焦点时，处理back按钮的回退
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Only ib_back is handled here; unlike the plain base class there is no btn_cancel
            // binding.
            if (ObjectUtil.isNotEmpty((View) findViewById(R.id.ib_back))) {
                ImageButton ibBack = findViewById(R.id.ib_back);
                ibBack.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // Returns the intent this screen was started with as an OK result, then
                        // closes the screen.
                        setResult(Activity.RESULT_OK ,getIntent());
                        onBackPressed();
                    }

                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance();
        // Paired with onPause, this keeps the worker's "App" flag true only while this screen is
        // resumed.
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
     * @param savedInstanceState 页面传递对象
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
     * 说明：绑定事件监听都放在这儿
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
        return false;
    }

    /**
     * 说明：创建CreateInfo信息
     */
    @Override
    public void onCreateInfo(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
        findAll();
        getParams_2();
        // The handler is created only after initActivity, findAll and getParams_2, so it is not
        // yet built by this method while those hooks run; defaultRequest and bindBtnEvent can use
        // it.
        handler = new Handler(this);
        defaultRequest();
        bindBtnEvent();
    }

    /**
     * 说明：根据msg中的图片设置对应ImageView
     * @param msg msg对象
     */
    @Override
    public void setImgSrc(Message msg) {
        bundle = msg.getData();
        if (ObjectUtil.isNotEmpty(bundle)) {
            // If the bitmap or the id is missing, nothing changes; this version sets no default
            // image.
            if (ObjectUtil.isNotEmpty((Object) bundle.getParcelable("bitmap"))
                && ObjectUtil.isNotEmpty(bundle.getInt("id"))) {
                if (findViewById(bundle.getInt("id")) == null) {
                    ObjectUtil.writeLog("找不到ID对应元素", "ID值" + bundle.getInt("id"));
                } else {
                    ImageView mImage = findViewById(bundle.getInt("id"));
                    mImage.setImageBitmap((Bitmap) bundle.getParcelable("bitmap"));
                }
            }
        }
    }

    private final LinearLayout.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private final LinearLayout.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Only the latest footer is kept, so removeFooterView can remove only the last one built.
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
            mLoadLayout.setMinimumHeight(60);
            mLoadLayout.setGravity(Gravity.CENTER);
            mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
            ProgressBar mProgressBar = new ProgressBar(this);
            mProgressBar.setPadding(0, 0, 15, 0);
            mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);
            TextView mTipContent = new TextView(this);
            mTipContent.setText("加载中...");
            mLoadLayout.addView(mTipContent, mTipContentLayoutParams);
            // Returns the footer so the caller can keep it, but removeFooterView uses the stored
            // field instead.
            mListView.addFooterView(mLoadLayout);
            return mLoadLayout;
        } else {
            return null;
        }
    }

    /**
     * 说明：取消加载更多布局
     * @param mListView 列表对象
     */
    public void removeFooterView(ListView mListView) {
        if (ObjectUtil.isNotEmpty(mListView)) {
            // Removing the footer here always comes with the empty-data message, so it marks the
            // end of the data.
            mListView.removeFooterView(mLoadLayout);
            errorTip(this, R.string.emptydata);
        }
    }

    /**
     * 说明：转换Response.String为jsonObject
     * @param msg  response-String 的对象
     * @return 响应中的data对象
     */
    public JSONObject responseDataJsonObject(Message msg) {
        if(ObjectUtil.isNotEmpty(msg)){
            bundle = msg.getData();
            if (ObjectUtil.isNotEmpty(bundle)
                    && ObjectUtil.isNotEmpty(bundle.getString("response"))) {
                try {
                    if (ObjectUtil.isNotEmpty(jsonObject)) {
                        jsonObject = null;
                    }
                    // Replaces the shared jsonObject; if the code check below fails, it keeps this
                    // top-level object rather than null.
                    jsonObject = new JSONObject(bundle.getString("response"));
                    ObjectUtil.writeLog("responseDataJsonObject",
                                        "响应结果:" + jsonObject.toString());
                    // Example: {"code":"0","data":{"id":5}} returns {"id":5}. A non-zero code or
                    // an empty data object goes to the else branch. A missing "data" key, or one
                    // that is not an object, makes getJSONObject throw, which the catch handles.
                    if (ObjectUtil.isNotEmpty(jsonObject)
                            && jsonObject.getString("code").equals("0")
                            && ObjectUtil.isNotEmpty(jsonObject.getJSONObject("data"))
                            && jsonObject.getJSONObject("data").length()>0) {
                        // After success jsonObject holds only the data part, so a later
                        // getJsonCode reads "code" from inside data.
                        jsonObject = jsonObject.getJSONObject("data");
                        return jsonObject;
                    } else {
                        ObjectUtil.writeLog("responseDataJsonObject","响应信息转换为json对象失败,或响应数据为空");
                        // Each failure case returns null after errorTip, so callers only have to
                        // check for null.
                        errorTip(this, R.string.emptydata);
                        return null;
                    }
                } catch (JSONException e) {
                    ObjectUtil.writeLog("responseDataJsonObject","响应信息转换为json对象失败");
                    errorTip(this, R.string.emptydata);
                    return null;
                }
            } else {
                ObjectUtil.writeLog("responseDataJsonObject","响应bundle对象中找不到reponse信息");
                errorTip(this, R.string.emptydata);
                return null;
            }
        } else {
            ObjectUtil.writeLog("responseDataJsonObject","msg对象为空");
            errorTip(this, R.string.emptydata);
            return null;
        }
    }
    
    /**
     * 说明：转换Response.String为顶层jsonObject
     */
    protected JSONObject getTopJsonObject(Message msg) {
    	 if(ObjectUtil.isNotEmpty(msg)){
             bundle = msg.getData();
             if (ObjectUtil.isNotEmpty(bundle)
                     && ObjectUtil.isNotEmpty(bundle.getString("response"))) {
                 try {
                     if (ObjectUtil.isNotEmpty(jsonObject)) {
                         jsonObject = null;
                     }
                     // Nothing beyond parsing is checked, so a non-zero code is returned too; use
                     // getJsonCode to tell success from failure.
                     jsonObject = new JSONObject(bundle.getString("response"));
                     ObjectUtil.writeLog("getTopJsonObject",
                                         "响应结果:" + jsonObject.toString());
                     if (ObjectUtil.isNotEmpty(jsonObject)
                             ) {
                         return jsonObject;
                     } else {
                         ObjectUtil.writeLog("getTopJsonObject","响应信息转换为json对象失败,或响应数据为空");
                         errorTip(this, R.string.emptydata);
                         return null;
                     }
                 } catch (JSONException e) {
                     ObjectUtil.writeLog("getTopJsonObject","响应信息转换为json对象失败");
                     errorTip(this, R.string.emptydata);
                     return null;
                 }
             } else {
                 ObjectUtil.writeLog("getTopJsonObject","响应bundle对象中找不到reponse信息");
                 errorTip(this, R.string.emptydata);
                 return null;
             }
         } else {
             ObjectUtil.writeLog("getTopJsonObject","msg对象为空");
             errorTip(this, R.string.emptydata);
             return null;
         }
    }

    /**
     * 说明：通过传值过来的jsonObject,提取data数据
     */

    protected JSONObject getJsonData(){
    	JSONObject temp = null;
        try {
            // getString throws when "data" is absent; the catch prints the error and temp stays
            // null.
            if (ObjectUtil.isNotEmpty(jsonObject) && ObjectUtil.isNotEmpty(jsonObject.getString("data"))) {
                temp = jsonObject.getJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return temp;
    }
    protected JSONArray getJsonArrayData(){
    	// Reset first, so a missing or non-array "data" returns null rather than an array left
    	// from an earlier call.
    	jsonArray = null;
        try {
            if (ObjectUtil.isNotEmpty(jsonObject) && ObjectUtil.isNotEmpty(jsonObject.getString("data"))) {
                jsonArray = jsonObject.getJSONArray("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return jsonArray;
    }
    /**
     * 说明：通过传值过来的jsonObject,提取code数据
     */
    protected int getJsonCode() {
        // -1 is returned when nothing has been parsed or "code" is missing or not a number.
        int code = -1;
        if (ObjectUtil.isNotEmpty(jsonObject)) {
            try {
                code = jsonObject.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * 说明：转换Response.String为JsonArray
     * @param msg response-String 的对象
     * @return 响应中的data数组
     */
    public JSONArray responseDataJSONArray(Message msg) {
        if(ObjectUtil.isNotEmpty(msg)){
            bundle = msg.getData();
            if (ObjectUtil.isNotEmpty(bundle)
                    && ObjectUtil.isNotEmpty(bundle.getString("response"))) {
                try {
                    if (ObjectUtil.isNotEmpty(jsonObject)) {
                        jsonObject = null;
                    }
                    // Unlike responseDataJsonObject, jsonObject keeps the whole top-level response
                    // after success, and the data array goes to jsonArray.
                    jsonObject = new JSONObject(bundle.getString("response"));
                    ObjectUtil.writeLog("responseDataJsonObject",
                                        "响应结果:" + jsonObject.toString());
                    // Example: {"code":"0","data":[{"id":1}]} returns that one-element array. An
                    // empty array, a non-zero code, or a "data" that is not an array leads to
                    // errorTip and null.
                    if (ObjectUtil.isNotEmpty(jsonObject)
                            && jsonObject.getString("code").equals("0")
                            && ObjectUtil.isNotEmpty(jsonObject.getJSONArray("data"))
                            && jsonObject.getJSONArray("data").length()>0) {
                        if (ObjectUtil.isNotEmpty(jsonArray)) {
                            jsonArray = null;
                        }
                        jsonArray = jsonObject.getJSONArray("data");
                        return jsonArray;
                    } else {
                        ObjectUtil.writeLog("responseDataJsonObject","响应信息转换为json对象失败,或响应数据为空");
                        errorTip(this, R.string.emptydata);
                        return null;
                    }
                } catch (JSONException e) {
                    ObjectUtil.writeLog("responseDataJsonObject","响应信息转换为json对象失败");
                    errorTip(this, R.string.emptydata);
                    return null;
                }
            } else {
                ObjectUtil.writeLog("responseDataJsonObject","响应bundle对象中找不到reponse信息");
                errorTip(this, R.string.emptydata);
                return null;
            }
        } else {
            ObjectUtil.writeLog("responseDataJsonObject","msg对象为空");
            errorTip(this, R.string.emptydata);
            return null;
        }
    }
}
