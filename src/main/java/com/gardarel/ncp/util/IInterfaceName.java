/*
 * Collects the names of the remote interfaces, one String constant per operation, grouped by
 * feature under header comments: user accounts, shop info, favorites, addresses, cart, group
 * buying, orders, shop management and payment. Because this is an interface, every field is
 * implicitly public, static and final, so the written modifiers change nothing, and any
 * implementing class can use the names unqualified. Almost every value is identical to its
 * constant name. The exceptions are confirmreceipt, whose value is "userconfirmreceipt", and
 * save_Order, whose value is "usersaveorders", so code must take the string from the constant
 * rather than from the field name. The constants hold no state and need no order of calls.
 */
package com.gardarel.ncp.util;

/**
 * 接口名称常量
 */
public interface IInterfaceName {

	// 登陆和注册 ===================
	public final static String user_countinfo = "user_countinfo";

	// 登陆和注册 ===================
	public final static String user_login = "user_login";

	/**
	 * Like every user_ name here, the value is the constant's own name, so renaming the field
	 * alone does not change the string.
	 */
	public final static String user_reg = "user_reg";

	public final static String user_info = "user_info";

	/**
	 * Uses the underscore form user_, unlike later names such as userorders or usercancelorder,
	 * which have none.
	 */
	public final static String user_modifythumb = "user_modifythumb";

	public final static String user_modpasswd = "user_modpasswd";

	public final static String user_checkusernamepush = "user_checkusernamepush";

	// 获取个人中心-商铺管理的个人信息 ======================
	/**
	 * 我的微店-店铺管理的个人信息
	 */
	public static final String we_shop_myweshopedit = "we_shop_myweshopedit";

	/**
	 * 上传商家信息
	 */ 
	public final static String shop_savemerchandise = "shop_savemerchandise";

	// 取回密码 ====================
	/**
	 * 查看微店共通参数
	 */
	public static final String common_params = "common_params";
	/**
	 * 微店批量通用接口
	 */
	public static final String batch_commonParams = "batch_commonParams";	
	/**
	 * 获取短信验证码
	 */
	public static final String common_smscode = "common_smscode";
	/**
	 * 获取版本信息
	 */
	public static final String common_version = "common_version";

	// 店铺信息 =======================
	/**
	 * 微店信息
	 */
	public final static String sellinfo = "sellinfo";

	/**
	 * 共通微店信息
	 */
	public final static String sellinfocommon = "sellinfocommon";

	/**
	 * 共通微店信息给出星星评价数
	 */
	public final static String sellinfocommonstar = "sellinfocommonstar";

	/**
	 * 微店商品分类
	 */
	public final static String sell_category = "sell_category";

	/**
	 * 微店搜索
	 */
	public final static String sell_search = "sell_search";

	/**
	 * 配送方式获取
	 */
	public final static String sell_distribution = "sell_distribution";

	/**
	 * 微店内容
	 */
	public final static String sellcontent = "sellcontent";

	/**
	 * 微店用户评论总数
	 */
	public final static String sellcommentcount = "sellcommentcount";

	/**
	 * 微店基本信息
	 */
	public final static String sellbaseinfo = "sellbaseinfo";

	/**
	 * 配送基本参数
	 */
	public final static String sellbaseparams = "sellbaseparams";

	/**
	 * 商品库存
	 */
	public final static String sellchecksku = "sellchecksku";

	/**
	 * 用户提交促销商品评论
	 */
	public final static String sell_savecomment = "sell_savecomment";
	
	/**
	 * 商品起售量
	 */
	public final static String sellgetgoodsunit = "sellgetgoodsunit";
	
	// 收藏夹==========================================
	/**
	 * 收藏列表
	 */
	public final static String favoritelist = "favoritelist";
	/**
	 * 保存收藏
	 */
	public final static String savefavorite = "savefavorite";
	/**
	 * 删除收藏
	 */
	public final static String favoritedel = "favoritedel";
	// 广告显示 =================
	/**
	 * 广告
	 */
	public final static String advinfo = "advinfo";

	// 获取所有省市地区列表 =====================
	public final static String common_arealist = "common_arealist";

	// 收货地址管理 ==============================
	/**
	 * 获取值城区级联
	 */
	public static final String common_findRegionalList="common_findRegionalList";
	/**
	 * 管理可购区域
	 */
	public static final String usergetAreaInfo="usergetAreaInfo";
	
	/**
	 * 创建、编辑、已有收货地址
	 */
	public final static String usergetBuyerAddressInfonew = "usergetBuyerAddressInfonew";

	/**
	 * 创建、编辑、删除地址并获取收货地址列表
	 */
	public final static String usermanageBuyerAddressnew = "usermanageBuyerAddressnew";

	/**
	 * 用户收货地址列表
	 */
	public final static String useraddresslistnew = "useraddresslistnew";

	// ===========================
	/**
	 * 检查购物车中商品是否为新品
	 */
	public final static String shoppingcartcount = "shoppingcartcount";

	// 购物车 ===============================
	/**
	 * 移除购物车
	 */
	public final static String delshoppingcart = "delshoppingcart";

	/**
	 * 批量添加购物车
	 */
	public final static String batchaddcart = "batchaddcart";
	/**
	 * 添加购物车
	 */
	public final static String saveshoppingcart = "saveshoppingcart";

	/**
	 * 购物车列表
	 */
	public final static String shoppingcartlist = "shoppingcartlist";

	/**
	 * 更新购物车
	 */
	public final static String updateshoppingcart = "updateshoppingcart";

	/**
	 * 更新购物车选中状态
	 */
	public final static String updateshoppingcartcheck = "updateshoppingcartcheck";

	/**
	 * 站点信息
	 */
	public final static String company_getSiteInfo = "company_getSiteInfo";

	/**
	 * 立即购买
	 */
	public final static String usersaveshowbuy = "usersaveshowbuy";

	/**
	 * A string name with no doc comment; it is unrelated by type to the int flag
	 * IConstant.QUICKBUY.
	 */
	public final static String quickbuy_goods = "quickbuy_goods";

	// 团购区域列表 =====================
	/**
	 * 团购确定可购区域
	 */
	public final static String groupbuy_area_list = "groupbuy_area_list";

	/**
	 * 团购详情
	 */
	public final static String groupbuy_detail = "groupbuy_detail";

	/**
	 * 团购活动列表
	 */
	public final static String groupbuy_list = "groupbuy_list";

	/**
	 * 自提团购商品列表
	 */
	public final static String groupbuy_sincethelift_list = "groupbuy_sincethelift_list";

	/**
	 * 验证当前商品的可购买的团购数量;-->判断是否可用服务
	 */
	public final static String groupbuy_check_tuanamount = "groupbuy_check_tuanamount";

	// 奖品，免费领取 ===============
	/**
	 * 金币兑换
	 */
	public final static String common_recommend = "common_recommend";

	// 我的订单 =============================
	/**
	 * 待付款
	 */
	public final static String userorders = "userorders";

	/**
	 * 全部订单
	 */
	public final static String userorderbyseq = "userorderbyseq";

	/**
	 * 取消订单
	 */
	public final static String usercancelorder = "usercancelorder";

	/**
	 * 待评论
	 */
	public final static String usercommentorders = "usercommentorders";

	/**
	 * 待收货
	 */
	public final static String myorder_sendgoods = "myorder_sendgoods";

	/**
	 * 订单详情
	 */
	public final static String myorder_detail = "myorder_detail";

	/**
	 * 商品列表 待增加状态标记------------------------------
	 */
	public final static String myorder_goodslist = "myorder_goodslist";

	/**
	 * Same form as userorderbyseq with product inserted; the two strings are distinct and not
	 * interchangeable.
	 */
	public final static String userorderproductbyseq = "userorderproductbyseq";
	/**
	 * 商品评论（总体评论及所有评论）
	 */
	public final static String shop_usercomment = "shop_usercomment";
	/**
	 * Paired by prefix with shop_usercomment above; its value is spelled exactly as the name.
	 */
	public final static String shop_replaycomment = "shop_replaycomment";

	/**
	 * 确认收货
	 */
	public final static String confirmreceipt = "userconfirmreceipt";

	// 待付款 ===========================
	/**
	 * 合并购物车
	 */
	public final static String shopmergecart = "shopmergecart";

	/**
	 * Sits under the pay header but carries the myorder_ prefix, like myorder_detail.
	 */
	public final static String myorder_topay = "myorder_topay";

	// 选择商品，立即支付
	public final static String orderflow = "orderflow";

	// 保存订单 ========================
	public final static String save_Order = "usersaveorders";
	
	// saveOrder success,优惠券===============
	public final static String shop_receivelist = "shop_receivelist";

	// 同一品牌多个商品进行价格比较 ==================================
	public final static String goods_parity = "goods_parity";

	// 微店商品搜索 ================================
	public final static String shop_search = "shop_search";
	/**
	 * Distinct from shop_search and sell_search; the three strings all differ, so picking the
	 * wrong constant names a different interface.
	 */
	public final static String shopsell_search = "shopsell_search";
	
	//微商商品主页
	/**
	 * 微店商品搜索分页作用于main_iv_scanning 扫描
	 */
	public static final String shop_indexproduct="shop_indexproduct";
	
	// 微店商品种类======================================
	public final static String shop_catalog = "shop_catalog";

	// 微店编辑商品页面
	public final static String shop_editmerchandise = "shop_editmerchandise";

	// 商品销量排行 =======================================
	public final static String shop_salesranking = "shop_salesranking";

	// 微店商品销售量
	public final static String shop_sellcount = "shop_sellcount";

	// 微店促销详情
	public final static String shop_promotion_detail = "shop_promotion_detail";

	// 微店自提点
	public final static String shop_sincethelift = "shop_sincethelift";

	// 获得微店用户参与团购的次数
	public final static String shop_tradecount = "shop_tradecount";

	// 批量信息推送用户----------编辑用户信息注册 ============================
	public final static String info_push_WeShop_Comment = "info_push_WeShop_Comment";

	// 微店评论
	public final static String we_shop_commentreply = "we_shop_commentreply";
	// 微店评论列表
	public final static String we_shop_commentlist = "we_shop_commentlist";
	// 用户一般对商品评论方式
	public final static String we_shop_list = "we_shop_list";
	// 共通商品详细---距离、默认商品数量、直达链接
	public final static String we_shop_detail = "we_shop_detail";
	// 需要支付定金的商品和商品信息
	public final static String we_shop_detail_promoinfo = "we_shop_detail_promoinfo";
	// 促销列表
	public final static String we_shop_promotionlist = "we_shop_promotionlist";
	/**编辑促销*/
	public final static String we_shop_promotionedit = "we_shop_promotionedit";
	/**添加促销*/
	public final static String we_shop_promotionadd = "we_shop_promotionadd";
	/**取消促销*/
	public final static String we_shop_promotiondelete = "we_shop_promotiondelete";
	/**支付宝支付*/
	public final static String sendalipay = "sendalipay";

	/**
	 * 使用银联接口
	 */
	public final static String unionpay_updatePaySucc = "unionpay_updatePaySucc";

	/**
	 * 银联支付接口
	 */
	public final static String sendunionpay = "sendunionpay";
}
