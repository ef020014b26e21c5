/*
 * Holds app-wide settings as static fields: server and image base addresses, image width query
 * suffixes, default station and region codes, status and result codes, timeouts, and int flags
 * that tell pages and list modes apart. HttpBitmapThreed strips imghoturl from a url and, when
 * nothing is left, sends a null bitmap instead of downloading. Nearly all fields are final;
 * responseJson, responseJsonArray, responseSuccessCode, responseParamsError and
 * responseParamsValidError are not, so any class can replace them and every reader sees the last
 * value written.
 */
package com.gardarel.ncp.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调用接口常用常量
 */
public class IConstant {
	//接口根路径
	public static final String hoturl = "http://203.0.113.20:8586/ncpretapp/";
	//帮助中心路径
	public static final String helpCenterUrl = "http://www.shop.example/help/app_help/";
	//商品图片大图尺寸
	public static final String bigImgWidth = "?w=500";
	//其他图片尺寸
	public static final String imgWidth = "?w=300";
	//默认秘钥
	public static final String privateKey = "YOUR_PRIVATE_KEY";
	//货币符号
	public static final String moneyChar="¥";
	//底盒中是否显示站点按钮，默认为不显示
	public final static boolean showStation=false;
	//是否支持区域，一定要和站点保持一致
	public final static boolean hasStation=true;
	//默认站点名称和代码
	public final static String DEFAULTSTATIONID = "440300";
	/**
	 * Read together with DEFAULTSTATIONID, which holds the same code as SHENZHENCID.
	 */
	public final static String DEFAULTSTATIONNAME = "深圳";
	public final static String SHENZHENCID="440300";
	/**
	 * Province-level code in the same six-digit form; it ends in 0000 and shares its first two
	 * digits with SHENZHENCID.
	 */
	public final static String GUANGDONGID="440000";
	//全部省份的区域代码
	public final static String CHECKALLPROVINCEID = "156";
	
//	上传图片路径
	public final static String uploadImgUrl="http://203.0.113.20:82/upinformation.php";
	//商品图片URL
	public final static String imghoturl="http://203.0.113.20:82/";
	/**
	 * Null until some class assigns it; being static and not final, it is one slot shared by every
	 * caller, and a later write replaces an earlier one.
	 */
	public static JSONObject responseJson = null;
	/**
	 * Same shared, reassignable slot as responseJson, typed as a JSONArray.
	 */
	public static JSONArray responseJsonArray = null;
	
	/**
	 * Each of these three keys holds a string equal to its own name.
	 */
	public final static String index_focusicon = "index_focusicon";
	public final static String index_new_focusicon = "index_new_focusicon";
	public final static String index_procat_area = "index_procat_area";
	//用户未登录时的ID值
	public final static String defaultuserid = "0";

	public final static String commentUserNamePrefix = "***";
	/**
	 * 默认 商铺标题图片地址(待完善)
	 */
	public final static String defaultSellPic = "http://d.hiphotos.baidu.com/image/w%3D2048/sign=e81eac4d014f78f0800b9df34d090b55/29381f30e924b899baf24b216c061d950b7bf6d8.jpg";
	/**
	 * 默认 店铺LOGO(待完善)
	 */
	public final static String defaultShopPic = "";
	//默认购物车的常量
	public final static String LOGINEDCART = "0";
	/**
	 * Page number and page size are strings, "1" and "10", not ints.
	 */
	public final static String page="1";
	public final static String pageSize="10";
	//祥云币常量
	public final static String starcoinkey="starcoinLimit";
	/**
	 * Holds the same value as starcoinkey, so the two strings are interchangeable.
	 */
	public final static String starcointype="starcoinLimit";
	public final static int RESPONSEHASJS = 606;//网状内容中含有html的js的状态码
	/** 请求成功状态码 */
	public static String responseSuccessCode = "0";
	/**
	 * Like responseSuccessCode, these codes are non-final strings, unlike the int
	 * RESPONSESUCCESSCODE, so compare them with equals.
	 */
	public static String responseParamsError = "707";
	public static String responseParamsValidError = "808";
	/** 响应成功状态码 */
	public final static int RESPONSESUCCESSCODE = 0;
	/** 接口请求错误状态码 */
	public final static int INTERFACEREQUESTERROR = 404;
	/** 确认商品但不选择快递 */
	public final static int DEFAULTCODE = 0;
	/** 确认商品添加快递地址,填写地址进行添加*/
	public final static int ADDPAGECODE = 1;
	/** 取消填写地址页面 */
	public final static int CANCELCODE = 3;
	/** 显示大图 */
	public final static int SHOWBIGIMGCODE = 3;
	/** 通知令牌页面刷新页面 */
	public final static int BACKREFRESHCODE = 4;
	/** 已经付款成功状态码 */
	public final static int PAYEDRESULTCODE = 7;
	/** 评论成功 */
	public final static int COMMENT_SUCCESS_CODE = 11;
	/**返回成功后提示*/
	public final static int SHOWORDER_SUCCESS_CODE = 12;
	/** 网络请求超时时间 */
	public final static int CONNECTIONTIMEOUT = 10000;
	/**
	 * Twice CONNECTIONTIMEOUT: 20000 against 10000.
	 */
	public final static int REQUESTTIMEOUT = 20000;
	/**
	 * Each key/type pair below holds one shared string value.
	 */
	public final static String fullmoneykey="fullToSendHome";
	public final static String fullmoneytype="fullToSendHome";
	public final static String sendToAreaMoneyType="sendToAreaMoney";
	public final static String sendToAreaMoneyKey="sendToAreaMoney";
	public final static String sendToBuyerAdressMoneyKey="sendToBuyerAdressMoney";
	public final static String sendToBuyerAdressMoneyType="sendToBuyerAdressMoney";
	
	//活动分销编辑页面商品勾选时传递标记
	public final static int EDITFLAG = 2;
	/**
	 * With EDITFLAG at 2, publishing and editing get distinct values.
	 */
	public final static int PUBLISHFLAG = 1;
	//活动列表页面显示标记
	public final static int GROUPBUY = 0;
	/**
	 * GROUPBUY through STOREDETAIL run 0 to 6 with no repeats, so one int tells these pages apart.
	 */
	public final static int QUICKBUY = 1;
	public final static int CART = 2;
	public final static int ORDER = 3;
	public final static int GROUPBUYDETAIL = 4;
	/**微商分享消息属性常量*/
	public final static int MICROLIFE = 5;
	public final static int STOREDETAIL = 6;
		/** 自定义图片加载线程常量 */
		public final static int imgLoadMessageCode = 200;
		/** 首页上传图片延时时间*/
		public final static int UPLOADIMGTIMEDELAY = 0;
		/** 上传图片像素最大宽度*/
		public final static int PICWIDTH = 500;
		
		/**微商评论，用于图片选择常量*/
		public final static int MICROSTORECOMMENT = 0;
		/**
		 * Values 0 and 1 only tell the two comment kinds apart; the activity flags below reuse 1
		 * in a separate group.
		 */
		public final static int GOODSCOMMENT = 1;
		public final static int GOODSACTIVITYFLAG = 1;
		public final static int QUICKBUYACTIVITYFLAG = 2;
		/**
		 * String codes, unlike the int flags around them.
		 */
		public final static String favoriteTypeShop = "2";
		public final static String type="1";
		public final static String mMode="00";
		/**提示内容判断宽度*/
		public final static int CHECKBOX_PADDING = 5;
		/**配送方式：1上门配送， 2自提点配，3到商场自提*/
		public final static int DELIVERY_HOME = 1;
		public final static int DELIVERY_PICK_POINT = 2;
		public final static int DELIVERY_MALL_POINT = 3;
		//是否在开发状态
		public static final boolean isDebug = false;
}
