/*
 * Sets up process-wide static state before any screen runs: the database through DBManager, the
 * "data" preferences with one shared editor, a per-install login id, and the image loader's cache
 * settings. On each start the login-related keys are cleared and the station is reset to its
 * default. As a result, the stored login state does not carry over a process restart.
 */
package com.gardarel.ncp.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.gardarel.ncp.R;
import com.gardarel.ncp.db.DBHelper;
import com.gardarel.ncp.db.DBManager;
import com.gardarel.ncp.geturlimage.ImageCache;
import com.gardarel.ncp.geturlimage.ImageWorker;
import com.gardarel.ncp.geturlimage.Utils;
import com.gardarel.ncp.util.ObjectUtil;

import java.security.SecureRandom;

public class App extends Application {
	
	public static final String TAG = "App";
	
	//数据库变量
	public static DBHelper dbHelper; 
	public static DBManager dbManager;
	
	//当前选择的tab
	public static int curTab;
	
	//用户ID
	public static String loginid;
	
	//当前需刷新购物车
	public static boolean refreshCart = false;
	
	//当前需合并购物车
	public static boolean cartMerge = false;
	
	//评论页面是否需要刷新
	public static boolean refreshCommentList = false;
	
	//商店详情刷新
	public static boolean refreshStoreDetail = false;
	//商店列表刷新
	public static boolean refreshStoreList = false;
	
	private static App instance;

	//缓存变量
	public static ImageCache.ImageCacheParams cacheParams;
	public static ImageWorker mImageWorker;
	//第一次加载时打开缓存
	public static boolean firstOpenCache=true;
	
	public static SharedPreferences dataSharedPreferences;
	public static SharedPreferences.Editor editor;
	
	public static App getInstance() {
		return instance;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		curTab = 0;
		
    	//初始化数据库
    	dbManager=new DBManager(this);
    	dbManager.openDatabase();
    	dbManager.closeDatabase();
		
		dataSharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
		editor = dataSharedPreferences.edit();
		
		
		// Must come after the editor is assigned, because clearDataSharedPreferences writes
		// through the static editor.
		clearDataSharedPreferences();
		
		editor.putString("station", "深圳").putString("stationId","440300").commit();
		
		loginid=dataSharedPreferences.getString("loginid", "");
		if(!ObjectUtil.isNotEmpty(loginid)){
			// nextInt(99999) yields 0 to 99998, which is stored as its decimal string. A new id is
			// made only when none is stored, so it persists across starts.
			loginid = new SecureRandom().nextInt(99999) +"";
			editor.putString("loginid", loginid).commit();
		}
		
	       //初始化图片异步加载
        // cache params
        cacheParams = new ImageCache.ImageCacheParams();


        // For example, a screen 1080 pixels wide gives reqWidth 720 and reqHeight 720*7/9 = 560,
        // with integer division truncating.
        cacheParams.reqWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        cacheParams.reqHeight = cacheParams.reqWidth * 7 / 9;
        cacheParams.loadingResId = R.drawable.nophoto;  //加载中显示的图片
        // The expression is evaluated left to right, so a memory class of 64 gives 1024*1024*64/2
        // = 33554432.
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this)/2; // 使用应用可用内存的一半来存储图片
        mImageWorker = ImageWorker.newInstance(this);
        mImageWorker.addParams(TAG, cacheParams);

	}
	/**
	 * 清除用户登录数据
	 */
	public static void clearDataSharedPreferences(){
		editor.remove("userid");
		editor.remove("cityid");
		editor.remove("userclass");
		editor.remove("detailedaddress");
		editor.remove("weshopid");
		editor.remove("logined");  //用户登录状态
		editor.commit();
	}
}
