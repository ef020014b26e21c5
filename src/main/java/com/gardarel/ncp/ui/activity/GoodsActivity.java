/*
 * Drives a product detail screen with three tabs: basic information, a web-rendered description,
 * and buyer reviews. It starts background ThreedRequest calls, each tagged with a "what" code, and
 * parses each result in handleMessage on the shared handler. The basic-information response is
 * parsed first, setting shop_id and siteAreaId; the same message then triggers the shop,
 * sales-ranking and delivery-area requests that use those fields. Prices, stock and SKUs from that
 * response go into the goods and skuMap fields. Add-to-cart checks those fields, then either opens
 * SkuChooseActivity (request code 12) or posts the cart item directly, and both paths refresh the
 * floating cart badge.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.GoodsCommentAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.MD5;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Comment;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.Sku;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品类
 *
 */
public class GoodsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Message code for the star-distribution response. Its value 10 lies outside the 0–8 codes
     * used by the other requests, so handleMessage can route it to its own case.
     */
    private static final int STARINFO = 10;

    /**
     * Message code for the cart-count response, which decides which floating cart icon is shown.
     */
    private static final int RESPONSE_CART_COUNT_CODE = 11;
    /**
     * Text views of the basic-information tab. All of them are looked up from the inflated
     * baseInfo view, so they exist even while another tab is shown.
     */
    private TextView sellname, sale_price, marketPrice,
            fromMarket, sellcount, salePriceUnit, selltemp1text,
            selltemp2text, placeoforigin, mincount, brand_name, distributioninfo,
            shop_name, stand_name;
    private RatingBar shopstar;
    private LayoutInflater layoutInflater;// 引入布局资源
    private LinearLayout warpLayout;
    private View baseInfo, detailed, comment;// 基本信息,详细,评论
    private ImageView selltemp1, selltemp2, ivFloatCart;
    /**
     * Review list, created on first use in sellComment and cleared and refilled on each reviews
     * response.
     */
    private List<Comment> comments = null;
    private GoodsCommentAdapter gca;
    /**
     * itemid comes from the intent extras. shop_id and siteAreaId are filled by baseSellInfo and
     * feed the follow-up shop and delivery-area requests. unit is the selling unit shown after the
     * price.
     */
    private String itemid, shop_id, siteAreaId, unit;
    private WebView webView;
    private EditText etBuyNum;
    private ImageButton ibSub, ibAdd;
    /**
     * Last value read from etBuyNum. addOrSub re-reads the field on each press, so typed edits are
     * respected.
     */
    private int buyNum = 1;
    private ListView listView;
    private RadioGroup radioGroup;
    private RadioButton radiosellcomment;
    private Button enterShop, savefav;
    public Button savecart;
    private LinearLayout imagegoutline;
    private TextView tvSatisfaction, tvStars1, tvStars2, tvStars3, tvStars4, tvStars5;
    private ProgressBar pbStar1, pbStar2, pbStar3, pbStar4, pbStar5;
    /**
     * Review counts per star level, filled from the star response. totalScoreCount is clamped to
     * at least 1 so the percentages never divide by zero.
     */
    private int score1Count = 0, score2Count = 0, score3Count = 0, score4Count = 0, score5Count = 0,
            totalScoreCount = 0;
    private double satisfaction = 0.0;
    /**
     * Collects unit, stock, minimum order, name, thumbnail and SKUs from the basic-information
     * response. The add-to-cart checks read it, and it is passed to SkuChooseActivity.
     */
    private Goods goods = new Goods();
    /**
     * Request parameters for the cart count, kept as a field and refilled on each call to
     * responseCartCount.
     */
    private Map<String, String> paramsForShoppingCartCount = new LinkedHashMap<>();
    private Sku sku = null;

    /**
     * SKUs keyed by their description text. Two SKUs with the same description leave only the
     * later one in the map.
     */
    private HashMap<String, Sku> skuMap = null;
    /**
     * price is the single-item price after ObjectUtil.updatePrice. minPrice and maxPrice hold raw
     * SKU prices, with 0.0 on both meaning that no SKU has been seen yet.
     */
    private double price = 0.0, minPrice = 0.0, maxPrice = 0.0,
            //按净重计算的最小/最大规格单价
            minSkuNetWeightPrice = 0.0, maxSkuNetWeightPrice = 0.0;
    /**
     * Fees read from the basic-information response. They go into every updatePrice call and are
     * handed to SkuChooseActivity.
     */
    private double transfee = 0.0, viptransfee = 0.0;
    /**
     * Minimum order quantity and stock from the basic-information response. Together with status,
     * they decide whether the add-to-cart button is enabled.
     */
    private int minamount = 0, amount = 0;
    private TextView netweightPriceUnit;
    private TextView netWeightMinPrice;
    /**
     * Net weight per unit. After baseSellInfo it is at least 1, so dividing a price by it cannot
     * divide by zero.
     */
    private double netweight = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Startup goes through the inherited onCreateInfo, which is expected to invoke the
        // initActivity, findAll, bindBtnEvent, getParams_2 and defaultRequest overrides below.
        onCreateInfo(savedInstanceState);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each tab swaps its own inflated view into warpLayout and opens the progress dialog. The
        // dialog is closed by handleMessage or, for the description tab, by onPageFinished.
        switch (checkedId) {
            case R.id.sellbase:
                openTipDialog();
                warpLayout.removeAllViews();
                warpLayout.addView(baseInfo);
                // The map is cleared before filling, so only the three keys set here are sent,
                // even if the returned map already held entries.
                Map<String, String> params = ObjectUtil.getMap();
                params.clear();
                params.put("userid", "0");
                params.put("itemid", itemid);
                params.put("type", "1");
                // Uses what code 0 again, so switching back to this tab re-parses the basic
                // information and repeats the shop, ranking and delivery-area requests.
                ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,
                        "sellinfo"));
                break;
            case R.id.selldesc:
                openTipDialog();
                warpLayout.removeAllViews();
                warpLayout.addView(detailed);
                // The key is the MD5 of the item id, then "1", then a fixed suffix. The "1"
                // matches the type=1 parameter in the URL below.
                String key = MD5.getMD5(new StringBuilder(String.valueOf(itemid)).append("1").append("YOUR_SIGN_SALT").toString());
                WebSettings setting = webView.getSettings();
                setting.setSupportZoom(true);
                setting.setBuiltInZoomControls(false);
                setting.setLoadWithOverviewMode(true);
                // An initial scale of 130 percent. Zoom is enabled, but the on-screen zoom
                // controls are turned off.
                webView.setInitialScale(130); // 设置初始比例
                webView.loadUrl("http://203.0.113.1:8586/ncpretapp/sellcontent"
                        + "?itemid=" + itemid + "&key=" + key + "&type=1");
                // No ThreedRequest is made for this tab, so handleMessage never runs for it. The
                // progress dialog is hidden here, when the page finishes loading.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loads followed links inside the same WebView instead of handing them to
                        // an outside browser.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ProgressDialogUtil.hideDialog();
                    }
                });
                break;
            case R.id.sellcomment:
                openTipDialog();
                warpLayout.removeAllViews();
                warpLayout.addView(comment);
                // Review-list request (code 1). The star-distribution request (STARINFO) below
                // runs alongside it, and whichever answer arrives first hides the dialog.
                Map<String, String> params2 = new LinkedHashMap<>();
                params2.clear();
                params2.put("productid", itemid);
                params2.put("type", "1");
                ObjectUtil.startThreed(new ThreedRequest(handler, 1, params2,
                        "sellinfocommon"));
                //星级评论数据获取
                Map<String, String> paramsForStar = new LinkedHashMap<>();
                paramsForStar.clear();
                paramsForStar.put("productid", itemid);
                paramsForStar.put("type", "1");
                ObjectUtil.startThreed(new ThreedRequest(handler, STARINFO, paramsForStar,
                        "sellinfocommonstar"));
                break;
            default:
                break;
        }
    }

    @Override
    public void findAll() {
        layoutInflater = LayoutInflater.from(this);
        warpLayout = (LinearLayout) findViewById(R.id.otherlayout);
        baseInfo = layoutInflater.inflate(R.layout.fragment_goods_basic_info, null);
        detailed = layoutInflater.inflate(R.layout.fragment_goods_detail, null);
        comment = layoutInflater.inflate(R.layout.fragment_goods_comment, null);
        radioGroup = (RadioGroup) findViewById(R.id.choose_sellinfo);
        radiosellcomment = (RadioButton) findViewById(R.id.sellcomment);
        savefav = (Button) findViewById(R.id.savefav);
        // The favourite button stays visible only for a logged-in user whose usertype is not 0.
        // Logged-out users and usertype 0 (seller) accounts lose it.
        if ((App.dataSharedPreferences.getBoolean("logined", false) && App.dataSharedPreferences
                .getInt("usertype", -1) == 0)
                || !App.dataSharedPreferences.getBoolean("logined", false))
            savefav.setVisibility(View.GONE);
        // Container for the product photos. sellImage and the code-200 message fill it.
        imagegoutline = (LinearLayout) this.baseInfo.findViewById(R.id.imagegoutline);
        sale_price = (TextView) this.baseInfo.findViewById(R.id.sale_price);
        netWeightMinPrice = (TextView) this.baseInfo.findViewById(R.id.netweight_price);
        marketPrice = (TextView) this.baseInfo.findViewById(R.id.tv_market_price);
        fromMarket = (TextView) this.baseInfo.findViewById(R.id.tv_from_market);
        salePriceUnit = (TextView) this.baseInfo.findViewById(R.id.sale_price_unit);
        netweightPriceUnit = (TextView) baseInfo.findViewById(R.id.netweight_price_unit);

        brand_name = (TextView) this.baseInfo.findViewById(R.id.brand_name);
        stand_name = (TextView) this.baseInfo.findViewById(R.id.stand_name);
        placeoforigin = (TextView) this.baseInfo.findViewById(R.id.placeoforigin);
        mincount = (TextView) this.baseInfo.findViewById(R.id.mincount);
        sellcount = (TextView) this.baseInfo.findViewById(R.id.sellcount);
        sellname = (TextView) this.baseInfo.findViewById(R.id.sellname);
        distributioninfo = (TextView) this.baseInfo.findViewById(R.id.distributioninfo);
        shop_name = (TextView) this.baseInfo.findViewById(R.id.shop_name);
        shopstar = (RatingBar) this.baseInfo.findViewById(R.id.shopstar);
        selltemp1 = (ImageView) this.baseInfo.findViewById(R.id.selltemp1);
        selltemp2 = (ImageView) this.baseInfo.findViewById(R.id.selltemp2);
        enterShop = (Button) this.baseInfo.findViewById(R.id.btn_shop_enter);
        savecart = (Button) this.baseInfo.findViewById(R.id.btn_add_to_cart);
        selltemp1text = (TextView) this.baseInfo.findViewById(R.id.selltemp1text);
        selltemp2text = (TextView) this.baseInfo.findViewById(R.id.selltemp2text);
        // The description WebView lives in the detailed view, not in the activity layout.
        this.webView = (WebView) this.detailed.findViewById(R.id.webView1);

        listView = (ListView) comment.findViewById(R.id.lv_comments);

        // Review-tab widgets: an overall satisfaction figure plus a text label and a bar for each
        // star level 1–5.
        tvSatisfaction = (TextView) comment.findViewById(R.id.tv_satisfaction);
        tvStars1 = (TextView) comment.findViewById(R.id.tv_stars_1);
        tvStars2 = (TextView) comment.findViewById(R.id.tv_stars_2);
        tvStars3 = (TextView) comment.findViewById(R.id.tv_stars_3);
        tvStars4 = (TextView) comment.findViewById(R.id.tv_stars_4);
        tvStars5 = (TextView) comment.findViewById(R.id.tv_stars_5);

        pbStar1 = (ProgressBar) comment.findViewById(R.id.pb_stars_1);
        pbStar2 = (ProgressBar) comment.findViewById(R.id.pb_stars_2);
        pbStar3 = (ProgressBar) comment.findViewById(R.id.pb_stars_3);
        pbStar4 = (ProgressBar) comment.findViewById(R.id.pb_stars_4);
        pbStar5 = (ProgressBar) comment.findViewById(R.id.pb_stars_5);

        etBuyNum = (EditText) baseInfo.findViewById(R.id.et_buy_num);
        ibSub = (ImageButton) baseInfo.findViewById(R.id.ib_sub);
        ibAdd = (ImageButton) baseInfo.findViewById(R.id.ib_add);
        // The floating cart icon is part of the activity layout, so it stays visible across tab
        // switches.
        ivFloatCart = (ImageView) this.findViewById(R.id.iv_float_cart);
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // The platform's onCreate runs here, immediately before setContentView, because the
        // onCreate override above only delegates to onCreateInfo.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        // Opened before the first request. handleMessage hides it after the first response it
        // handles.
        openTipDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Routes each response by the code given to its ThreedRequest: 0 basic info, 1 reviews, 2
        // review count, 3 shop sales, 4 cart save, 5 ranking, 7 favourite, 8 delivery area, plus
        // STARINFO, cart count, 200 and 404.
        switch (msg.what) {
            case 0:
                // 基本信息
                baseSellInfo(msg);
                // The shop requests depend on shop_id, which baseSellInfo has just set from this
                // same message. Swapping the order would send a stale or null id.
                Map<String, String> params = ObjectUtil.getMap();
                params.clear();
                params.put("userid", shop_id);
                params.put("type", "1");
                ObjectUtil.startThreed(new ThreedRequest(handler, 3, params,
                        "shop_sellcount"));
                //销售排名
                Map<String, String> p2 = ObjectUtil.getMap();
                p2.put("userid", shop_id);
                p2.put("type", "1");
                ObjectUtil.startThreed(new ThreedRequest(handler, 5, p2,
                        "shop_salesranking"));
                // 获取商品展示图片
                sellImage(msg);
                //配送范围
                Map<String, String> map = ObjectUtil.getMap();
                map.clear();
                // Falls back to the fixed area id "440300" when the product reports no site area.
                // The same literal is the default station id in responseCartCount.
                map.put("areaid",
                        (ObjectUtil.isNotEmpty(siteAreaId)) ? siteAreaId : "440300");
                map.put("type", "1");
                ObjectUtil.startThreed(new ThreedRequest(handler, 8, map,
                        "sell_distribution"));
                break;
            case 1:
                // 评论
                sellComment(msg);
                break;
            case 2:
                // 评论数量
                sellCommentCount(msg);
                break;
            case 3:
                // 店铺销量
                shopSellCount(msg);
                break;
            case 4:
                // 保存购物车
                saveChar(msg);
                break;
            case 5:
                //销售排名
                salesRanking(msg);
                break;
            case 7:
                //保存收藏
                ObjectUtil.saveFavorite(msg, this);
                break;
            case 8:
                //配送范围
                distribution(msg);
                break;
            // Fills the five score counters, then derives the overall satisfaction and the
            // per-level percentages. An empty result keeps the old counters and shows a "no
            // reviews yet" toast.
            case STARINFO:
                JSONArray jsonArray = Tools.responseDataJSONArray(msg, this);
                if (ObjectUtil.isNotEmpty(jsonArray)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject temp = (JSONObject) jsonArray.get(i);
                            if (ObjectUtil.isNotEmpty(temp))
                                switch (temp.getInt("score")) {
                                    case 1:
                                        score1Count = temp.getInt("count");
                                        break;
                                    case 2:
                                        score2Count = temp.getInt("count");
                                        break;
                                    case 3:
                                        score3Count = temp.getInt("count");
                                        break;
                                    case 4:
                                        score4Count = temp.getInt("count");
                                        break;
                                    case 5:
                                        score5Count = temp.getInt("count");
                                        break;
                                    default:
                                        break;
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Example: counts 0,0,1,1,2 give a total of 4 and satisfaction (3+4+10)/4 =
                    // 4.25, with the five-star label at 50%. When every count is 0, the total is
                    // clamped to 1, so all values show 0.
                    totalScoreCount = Math.max(1, score1Count + score2Count + score3Count + score4Count + score5Count);
                    satisfaction = (score1Count + score2Count * 2 + score3Count * 3 + score4Count * 4 + score5Count * 5) / (double) totalScoreCount;
                    tvSatisfaction.setText(ObjectUtil.formatSatisfactionStr(satisfaction));
                    tvStars1.setText(ObjectUtil.formatSatisfactionStr((score1Count * 100.0 / totalScoreCount)) + "%");
                    tvStars2.setText(ObjectUtil.formatSatisfactionStr((score2Count * 100.0 / totalScoreCount)) + "%");
                    tvStars3.setText(ObjectUtil.formatSatisfactionStr((score3Count * 100.0 / totalScoreCount)) + "%");
                    tvStars4.setText(ObjectUtil.formatSatisfactionStr((score4Count * 100.0 / totalScoreCount)) + "%");
                    tvStars5.setText(ObjectUtil.formatSatisfactionStr((score5Count * 100.0 / totalScoreCount)) + "%");

                    // Integer division truncates the bar values: 1 review out of 3 gives a
                    // progress of 33, while the label above shows the formatted fraction.
                    pbStar1.setProgress(score1Count * 100 / totalScoreCount);
                    pbStar2.setProgress(score2Count * 100 / totalScoreCount);
                    pbStar3.setProgress(score3Count * 100 / totalScoreCount);
                    pbStar4.setProgress(score4Count * 100 / totalScoreCount);
                    pbStar5.setProgress(score5Count * 100 / totalScoreCount);
                } else {
                    Tools.openToastShort(this, "暂时没有评论。");
                }
                break;
            case RESPONSE_CART_COUNT_CODE:
                // Only a code of 0 counts as success. Any other code, or missing data, leaves the
                // icon as it is.
                JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
                if (Tools.getJsonCode(jsonObject) == 0) {
                    JSONObject joTemp = Tools.getJsonData(jsonObject);
                    if (ObjectUtil.isNotEmpty(joTemp)) {
                        try {
                            if (ObjectUtil.isNotEmpty(joTemp)) {
                                // A total above 0 switches to the icon with an item marker; 0 or
                                // less shows the plain cart icon.
                                if (joTemp.getInt("total") > 0) {
                                    ivFloatCart
                                            .setImageResource(R.drawable.icon_float_cart_has);
                                } else {
                                    ivFloatCart.setImageResource(R.drawable.icon_float_cart);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 200:
                //单独设置图片
                Tools.setImgSrc(msg, imagegoutline);
                break;
            case 404:
                Tools.errorTip(this, R.string.neterror);
                break;
            default:
                break;
        }
        // Runs after each switch branch, whatever the code, so the progress dialog opened for a
        // request closes when its answer is handled. Returning true marks the message as handled.
        ProgressDialogUtil.hideDialog();
        return true;
    }

    @Override
    public void bindBtnEvent() {
        radioGroup.setOnCheckedChangeListener(this);
        // Plus and minus share one listener. addOrSub tells them apart by view id.
        final ImageButton[] imageButtons = new ImageButton[]{ibSub, ibAdd};

        for (ImageButton button : imageButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    addOrSub(view);
                }
            });
        }
        ivFloatCart.setOnClickListener(this);

        enterShop.setOnClickListener(this);

        savecart.setOnClickListener(this);

        savefav.setOnClickListener(this);

        selltemp1.setOnClickListener(this);
        selltemp2.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 12 is the request code used to open SkuChooseActivity. When that screen returns
        // RESULT_OK, the cart badge is refreshed.
        if (requestCode == 12 &&
                resultCode == RESULT_OK) {
            responseCartCount();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 评论数目
     *
     * @param msg
     */
    public void sellCommentCount(Message msg) {
        // Writes the review count into the reviews tab label. A missing count key is logged, and
        // the old label stays.
        JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
        try {
            if (ObjectUtil.isNotEmpty(jsonObject)) {
                radiosellcomment.setText("评价(" + jsonObject.getString("count") + ")");
            }
        } catch (Exception e) {
            ObjectUtil.writeLog("json数据转换失败_sellCommentCount", e.getLocalizedMessage());
        }
    }

    /**
     * 保存购物车
     *
     * @param msg
     */
    public void saveChar(Message msg) {
        // The code is compared as the string "0". On success the cart badge is refreshed;
        // otherwise the server's desc text is shown if present, else a generic error. A missing
        // code key jumps to the catch, which shows the generic error.
        JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
        if (ObjectUtil.isNotEmpty(jsonObject)) {
            try {
                if (jsonObject.getString("code").equals("0")) {
                    Tools.errorTip(this, R.string.savechartsuccess);
                    responseCartCount();
                } else {
                    if (ObjectUtil.isNotEmpty(jsonObject.getString("desc"))) {
                        Tools.openToastShort(this, jsonObject.getString("desc"));
                    } else {
                        Tools.errorTip(this, R.string.savecharterror);
                    }
                }
            } catch (Exception e) {
                Tools.errorTip(this, R.string.savecharterror);
                ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
            }
        }
    }

    /**
     * 店铺销量
     *
     * @param msg
     */
    public void shopSellCount(Message msg) {
        // Sets the shop name and star rating. This request is sent after baseSellInfo has set the
        // fixed 4.5 rating, so a successful answer replaces that value. A non-numeric star throws
        // after the name is already set.
        JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
        try {
            if (ObjectUtil.isNotEmpty(jsonObject)) {
                shop_name.setText(jsonObject.getString("shopname"));
                shopstar.setRating(Float.parseFloat(jsonObject.getString("star")));
            }
        } catch (Exception e) {
            ObjectUtil.writeLog("json数据转换失败_shopSellCount", e.getLocalizedMessage());
        }
    }

    /**
     * 评论数据
     *
     * @param msg
     */
    public void sellComment(Message msg) {
        // The response array is stored in the inherited jsonArray field. An empty result leaves
        // the current list and adapter untouched.
        jsonArray = Tools.responseDataJSONArray(msg, this);
        if (ObjectUtil.isNotEmpty(jsonArray)) {
            if (!ObjectUtil.isNotEmpty(comments)) {
                comments = new LinkedList<>();
            }
            comments.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String username;
                    Comment comment = new Comment();
                    JSONObject temp = jsonArray.getJSONObject(i);
                    // optString returns an empty string for a missing key, so a missing score is
                    // stored as 0 instead of throwing.
                    if (ObjectUtil.isNotEmpty(temp.optString("score"))) {
                        comment.setScore(temp.optInt("score"));
                    } else {
                        comment.setScore(0);
                    }
                    if (ObjectUtil.isNotEmpty(temp.optString("commentcontent"))) {
                        comment.setCommentContent(temp.optString("commentcontent"));
                    } else {
                        comment.setCommentContent("无评论内容");
                    }
                    // Names are masked to first character, "***", last character: "Zhang" becomes
                    // "Z***g" and a single "L" becomes "L***". truename is preferred over
                    // username, and "匿名" is used when neither is present.
                    if (ObjectUtil.isNotEmpty(temp.optString("truename"))) {
                        username = temp.optString("truename").trim();
                        if (username.length() >= 2) {
                            username = username.substring(0, 1) + "***"
                                    .concat(username.substring(username.length() - 1));
                        } else {
                            username = username + "***";
                        }
                        comment.setUsernameSend(username);// 用户名
                    } else {
                        if (ObjectUtil.isNotEmpty(temp.optString("username"))) {
                            username = temp.optString("username").trim();
                            if (username.length() >= 2) {
                                username = username.substring(0, 1) + "***"
                                        .concat(username.substring(username.length() - 1));
                            } else {
                                username = username + "***";
                            }
                            comment.setUsernameSend(username);// 用户名
                        } else {
                            comment.setUsernameSend("匿名");// 用户名
                        }
                    }
                    // Keeps only the text before the first space, so a timestamp with a time part
                    // shows just its date portion. An empty value stores an empty string.
                    if (ObjectUtil.isNotEmpty(temp.optString("commenttime").split(" ")[0])) {
                        comment.setCommentTime(temp.optString("commenttime").split(" ")[0]);
                    } else {
                        comment.setCommentTime("");
                    }
                    // The seller's explanation and its time default to empty strings when
                    // ObjectUtil.isNotEmptyAndNaN rejects the value. The time is cut at the first
                    // space like the comment time.
                    if (ObjectUtil.isNotEmptyAndNaN(temp.optString("commentexplain"))) {
                        comment.setCommentExplain(temp.optString("commentexplain"));
                    } else {
                        comment.setCommentExplain("");
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(temp.optString("explaintime"))) {
                        comment.setCommentExplainTime(temp.optString("explaintime").split(" ")[0]);
                    } else {
                        comment.setCommentExplainTime("");
                    }
                    comments.add(comment);
                }

                // A new adapter is built for each response, so the list shows exactly the items
                // parsed from this answer.
                gca = new GoodsCommentAdapter(this, comments);
                listView.setAdapter(gca);
            } catch (JSONException e) {
                ObjectUtil.writeLog("json数据转换失败_sellComment", e.getLocalizedMessage());
            }
        }
    }

    /**
     * 基本信息
     *
     * @param msg
     */
    public void baseSellInfo(Message msg) {
        // Parses the basic-information response into the goods and price fields and the tab's text
        // views. A JSONException stops parsing midway; fields set before it keep their values.
        JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
        if (ObjectUtil.isNotEmpty(jsonObject)) {

            try {
                // siteAreaId is replaced only when the response has a value. Otherwise
                // handleMessage falls back to the fixed area id for the delivery request.
                if (ObjectUtil.isNotEmpty(jsonObject.optString("site_area_id")))
                    siteAreaId = jsonObject.optString("site_area_id");
                if (ObjectUtil.isNotEmpty(jsonObject.optString("unit"))) {
                    unit = jsonObject.optString("unit");
                    goods.setUnit(unit);
                    salePriceUnit.setText("/" + unit);
                }

                // The net weight comes from changeweight. Values below 1 are raised to 1, so a
                // reported 0.5 is treated as 1 and the per-weight price equals the unit price.
                if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optDouble("changeweight"))) {
                    netweight = jsonObject.optDouble("changeweight");
                }
                // 净重小于1时按1计算
                if (netweight < 1) netweight = 1;

                // Label after the per-weight price: changeunit when given; otherwise the selling
                // unit, but only when the net weight is exactly 1; otherwise plain "元".
                if (ObjectUtil.isNotEmpty(jsonObject.optString("changeunit"))) {
                    netweightPriceUnit.setText(getString(R.string.yuan) + jsonObject.optString
                            ("changeunit"));
                } else {
                    if (netweight == 1 && ObjectUtil.isNotEmpty(unit)) {
                        netweightPriceUnit.setText(getString(R.string.yuan) + unit);
                    } else {
                        netweightPriceUnit.setText("元");
                    }
                }

                // org.json optDouble returns NaN for a missing key. These values go straight into
                // ObjectUtil.updatePrice here and in every SKU price below.
                transfee = jsonObject.optDouble("transfee");
                viptransfee = jsonObject.optDouble("viptransfee");
                // The displayed single price is the raw price passed through updatePrice with both
                // fees and the trailing argument 1 used at every call in this file.
                if (ObjectUtil.isNotEmpty(jsonObject.optString("price"))) {
                    price = ObjectUtil.updatePrice(jsonObject.optDouble("price"), transfee, viptransfee,
                            1);
                }

                // SKUs arrive as an object keyed "0", "1", … rather than as an array, so each
                // entry is fetched by the string form of its index. A gap in the keys throws and
                // ends the parse.
                JSONObject skuJA = jsonObject.optJSONObject("sku");
                if (ObjectUtil.isNotEmpty(skuJA)) {
                    if (!ObjectUtil.isNotEmpty(skuMap)) {
                        skuMap = new LinkedHashMap<>();
                    }
                    skuMap.clear();
                    for (int i = 0; i < skuJA.length(); i++) {
                        sku = new Sku();
                        JSONObject js = skuJA.getJSONObject(i + "");
                        sku.setSku_id(js.optInt("sku_id"));
                        sku.setSkudesc(js.optString("skudesc"));
                        sku.setQuantity(js.optInt("quantity"));
                        double tempPrice = js.optDouble("price");
                        sku.setPrice(tempPrice);
                        // The SKU weight defaults to 1.0, and values below 1 are raised to 1.0, so
                        // the division below never uses a zero weight.
                        double tempw = 1.0;
                        if (ObjectUtil.isNotEmptyAndNaN(js.optString("weight"))) {
                            tempw = js.optDouble("weight");
                            if (tempw < 1) {
                                tempw = 1.0;
                            }
                        }
                        sku.setWeight(tempw);
                        // The per-weight SKU price is the fee-adjusted price divided by the
                        // weight: an adjusted price of 20 with weight 2.5 gives 8.
                        double netWeightTempPrice =
                                ObjectUtil.updatePrice(tempPrice, transfee, viptransfee, 1) / tempw;
                        skuMap.put(js.optString("skudesc"), sku);

                        // 0.0 in both bounds means "unset", so the first SKU seeds both minimum
                        // and maximum before the comparisons below.
                        if (minPrice == 0.0 && maxPrice == 0.0) {
                            minPrice = tempPrice;
                            maxPrice = tempPrice;
                        }
                        if (minSkuNetWeightPrice == 0.0 && maxSkuNetWeightPrice == 0.0) {
                            minSkuNetWeightPrice = netWeightTempPrice;
                            maxSkuNetWeightPrice = netWeightTempPrice;
                        }

                        // Widens the raw price range. The else-if skips the minimum check whenever
                        // the maximum moved.
                        if (tempPrice > maxPrice) {
                            maxPrice = tempPrice;
                        } else if (tempPrice < minPrice) {
                            minPrice = tempPrice;
                        }

                        if (netWeightTempPrice > maxSkuNetWeightPrice) {
                            maxSkuNetWeightPrice = netWeightTempPrice;
                        } else if (netWeightTempPrice < minSkuNetWeightPrice) {
                            minSkuNetWeightPrice = netWeightTempPrice;
                        }
                    }
                    if (ObjectUtil.isNotEmpty(skuMap)) {
                        goods.setSkuMap(skuMap);
                    }
                }
                    // With no usable SKU range, the single price is shown. Equal bounds show one
                    // adjusted price. Otherwise a range is shown, e.g. raw 10 and 15 display as
                    // "¥a~b", with a and b the adjusted values of 10 and 15.
                    if (minPrice == 0.0 || maxPrice == 0.0) {
                        sale_price.setText("¥" + ObjectUtil.formatPriceStr(price));
                    } else if (minPrice == maxPrice) {
                        double price = ObjectUtil.updatePrice(minPrice, transfee, viptransfee,
                                1);
                        sale_price.setText("¥" + ObjectUtil.formatPriceStr(price));
                    } else {
                        double miPrice = ObjectUtil.updatePrice(minPrice, transfee, viptransfee,
                                1);
                        double maPrice = ObjectUtil.updatePrice(maxPrice, transfee, viptransfee,
                                1);
                        sale_price.setText("¥" + ObjectUtil.formatPriceStr(miPrice) + "~" +
                                ObjectUtil.formatPriceStr(maPrice));
                    }

                    // Without SKU data, the per-weight price is price / netweight, e.g. 30 / 2 =
                    // 15. Otherwise it is the single SKU value or the min~max range.
                    if (minSkuNetWeightPrice == 0.0 || maxSkuNetWeightPrice == 0.0) {
                        netWeightMinPrice.setText(ObjectUtil.formatPriceStr(price / netweight));

                    } else if (minSkuNetWeightPrice == maxSkuNetWeightPrice) {
                        netWeightMinPrice.setText(ObjectUtil.formatPriceStr(minSkuNetWeightPrice));
                    } else {
                        netWeightMinPrice.setText(ObjectUtil.formatPriceStr(minSkuNetWeightPrice) + "~" +
                                ObjectUtil.formatPriceStr(maxSkuNetWeightPrice));
                    }
                    // The per-SKU market price (entry "0" of maxmarketprice) is preferred and
                    // shown struck through, with its memo. Otherwise the flat marketprice and memo
                    // are used, struck through by Tools.setMiddleLine.
                    JSONObject marketpriceJA =
                            jsonObject.optJSONObject("maxmarketprice");
                    if (ObjectUtil.isNotEmpty(marketpriceJA) &&
                            ObjectUtil.isNotEmpty(marketpriceJA.optJSONObject("0"))) {
                        JSONObject marketpriceJO =
                                marketpriceJA.optJSONObject("0");
                        if (ObjectUtil.isNotEmpty(marketpriceJO)) {
                            if (ObjectUtil.isNotEmpty(marketpriceJO
                                    .optString("maxmarketprice"))) {
                                marketPrice
                                        .setText(ObjectUtil.formatPriceStr(marketpriceJO
                                                .optDouble("maxmarketprice")));
                                marketPrice.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG
                                                | Paint.ANTI_ALIAS_FLAG);

                            }
                            if (ObjectUtil.isNotEmpty(marketpriceJO.optString("maxmemo"))) {
                                fromMarket.setText(marketpriceJO.optString("maxmemo"));
                                fromMarket.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (ObjectUtil.isNotEmpty(jsonObject.optString("marketprice"))) {
                        marketPrice.setText(ObjectUtil.formatPriceStr(jsonObject
                                .optDouble("marketprice")));
                        Tools.setMiddleLine(marketPrice);
                        if (ObjectUtil.isNotEmpty(jsonObject.optString("memo"))) {
                            fromMarket.setText(jsonObject.optString("memo"));
                            fromMarket.setVisibility(View.VISIBLE);
                        }
                    }
                if (ObjectUtil.isNotEmpty(jsonObject.optString("standard"))) {
                    stand_name.setText(jsonObject.optString("standard"));
                }
                if (ObjectUtil.isNotEmpty(jsonObject.optString("originarea"))) {
                    placeoforigin.setText(jsonObject.optString("originarea"));
                }
                // A positive minimum order pre-fills the quantity field. The minimum label gets
                // the unit in parentheses: a minimum of 5 with unit "box" reads "5(box)".
                if (ObjectUtil.isNotEmpty(jsonObject.optString("minamount"))) {
                    minamount = jsonObject.optInt("minamount");
                    goods.setMinamount(minamount);
                    mincount.setText("");
                    mincount.setText(jsonObject.optString("minamount"));
                    if (minamount > 0) {
                        etBuyNum.setText(minamount + "");
                    }
                    if (ObjectUtil.isNotEmpty(jsonObject.optString("unit"))) {
                        mincount.setText(mincount.getText().toString()
                                .concat("(" + jsonObject.optString("unit") + ")"));
                    }
                }

                // Negative stock is displayed as "0". The unit is appended without parentheses,
                // e.g. "12box".
                if (ObjectUtil.isNotEmpty(jsonObject.optString("amount"))) {
                    amount = jsonObject.optInt("amount");
                    sellcount.setText("");
                    goods.setAmount(amount);
                    if (amount < 0) {
                        sellcount.setText("0");
                    } else {
                        sellcount.setText(amount + "");
                    }

                    if (ObjectUtil.isNotEmpty(jsonObject.optString("unit"))) {
                        sellcount.setText(sellcount.getText().toString()
                                .concat(jsonObject.optString("unit")));
                    }
                }
                // Buying is blocked when stock is below the minimum order or not positive: stock 3
                // with minimum 5 disables the button and turns it gray.
                if (amount < minamount || amount <= 0) {
                    savecart.setEnabled(false);
                    savecart.setBackgroundResource(R.drawable.gray_corner_btn_selector);
                } else {
                    savecart.setEnabled(true);
                    savecart.setBackgroundResource(R.drawable.green_corner_btn_selector);
                }
                // Status 5 or 9 disables the button and relabels it. This check comes after the
                // stock check, so it overrides an enabled state set there.
                if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("status"))) {
                    int status = jsonObject.optInt("status");
                    if (status == 5 || status == 9) {
                        savecart.setEnabled(false);
                        savecart.setText(getString(R.string.deleted_or_unsale));
                        savecart.setBackgroundResource(R.drawable.gray_corner_btn_selector);
                    }
                }
                if (ObjectUtil.isNotEmpty(jsonObject.optString("title"))) {
                    sellname.setText(jsonObject.optString("title"));
                    goods.setGoodsName(jsonObject.optString("title"));
                }
                if (ObjectUtil.isNotEmpty(jsonObject.optString("thumb"))) {
                    goods.setPic(jsonObject.optString("thumb"));
                }
                // shop_id is stored even when empty. The enter-shop handler checks the button tag
                // for emptiness before opening the shop. The 4.5 rating stays until the shop
                // response arrives.
                shop_id = jsonObject.optString("userid");
                enterShop.setTag(shop_id);
                shopstar.setRating(4.5f);
            } catch (JSONException e) {
                ObjectUtil.writeLog("解析错误", e.getLocalizedMessage());
            }
        } else {
            // An empty response shows a load error and leaves every field as it was.
            Tools.errorTip(this, R.string.dataloaderror);
        }
    }

    @Override
    public void getParams_2() {
        // Builds the inherited params map that defaultRequest sends for the basic information.
        // Without an itemid extra, an empty item id is sent and the itemid field stays unset.
        bundle = getIntent().getExtras();
        if (!ObjectUtil.isNotEmpty(params)) {
            params = new LinkedHashMap<>();
        }
        params.clear();
        params.put("userid", "0");
        if (ObjectUtil.isNotEmpty(bundle.getString("itemid"))) {
            itemid = bundle.getString("itemid");
            params.put("itemid", itemid);
        } else {
            params.put("itemid", "");
        }
        params.put("type", "1");
        // Puts the basic tab into the container. warpLayout must already be set by findAll, or
        // this call fails.
        warpLayout.addView(baseInfo);
    }

    /**
     * Reads the quantity field, then steps it. An empty field counts as 1, so plus gives 2. Minus
     * never goes below 1 ("1" stays "1"). Non-numeric text shows an error and leaves the field
     * unchanged.
     */
    public void addOrSub(View v) {
        if (etBuyNum.getText().toString() == null
                || etBuyNum.getText().toString().equals("")) {
            buyNum = 1;
        } else {
            try {
                buyNum = Integer.valueOf(etBuyNum.getText().toString());
            } catch (NumberFormatException e) {
                Tools.errorTip(this, R.string.numbererror);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.ib_sub:
                buyNum--;
                if (buyNum <= 1) {
                    buyNum = 1;
                }
                break;
            case R.id.ib_add:
                buyNum++;
                break;
            default:
                break;
        }
        etBuyNum.setText(buyNum + "");
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            // Saves a favourite using the product title as both tag and title. The reply (code 7)
            // is handled by ObjectUtil.saveFavorite; nothing is sent until itemid is known.
            case R.id.savefav: {
                if (ObjectUtil.isNotEmpty(itemid)) {
                    Map<String, String> map = new LinkedHashMap<String, String>();
                    map.put("userid", App.dataSharedPreferences.getString("userid", "0"));
                    map.put("favoriteType", "0");
                    map.put("objectid", itemid);
                    map.put("favtag", sellname.getText().toString());
                    map.put("objecttitle", sellname.getText().toString());
                    map.put("type", "1");
                    Tools.openTipDialog(this);
                    ObjectUtil.startThreed(new ThreedRequest(handler, 7, map, "savefavorite"));
                }
                break;
            }
            case R.id.iv_float_cart: {
                // Jumps to the main screen's cart tab and closes this screen.
                Tools.GoToHomeTab(this, MainActivity.class, MainActivity.TAB_CAR);
                finish();
                break;
            }
            case R.id.btn_add_to_cart: {
                int buynum = 0;
                try {
                    // Checks run in order: empty, non-positive or unparsable quantity, then seller
                    // account, then stock, then minimum order. With stock 10 and minimum 2, a
                    // quantity of 12 is refused as a shortage and 1 is refused as below the
                    // minimum.
                    if (!ObjectUtil.isNotEmpty(etBuyNum.getText())
                            || !ObjectUtil.isNotEmpty(etBuyNum.getText().toString().trim())
                            || Integer.parseInt(etBuyNum.getText().toString()) <= 0
                            || !ObjectUtil.isNotEmpty(goods)) {
                        Tools.errorTip(this, R.string.errormin);
                        break;
                    }
                    buynum = Integer.parseInt(etBuyNum.getText().toString().trim());
                    if (App.dataSharedPreferences.getBoolean("logined", false)
                            && App.dataSharedPreferences.getInt("usertype", -1) == 0) {
                        Tools.errorTip(this, R.string.sellersaveshoppingtip);
                    } else if (buynum > goods.getAmount()) {
                        Tools.errorTip(this, R.string.inventoryshortage);
                    } else if (buynum < goods.getMinamount()) {
                        Tools.errorTip(this, R.string.mincounterror);
                    } else {
                        // For products with SKUs, the choice of SKU is left to SkuChooseActivity.
                        // It gets the goods, the SKU map, both fees, the quantity and the product
                        // id, and is opened with request code 12 so its OK result refreshes the
                        // cart badge.
                        if (skuMap != null && skuMap.size() > 0) {
                            if (!ObjectUtil.isNotEmpty(this.bundle)) {
                                this.bundle = new Bundle();
                            }
                            this.bundle.clear();
                            this.bundle.putSerializable("goods", goods);
                            this.bundle.putSerializable("skuMap", skuMap);
                            this.bundle.putDouble("transfee", transfee);
                            this.bundle.putDouble("viptransfee", viptransfee);
                            this.bundle.putString("goodsNum", buynum + "");
                            this.bundle.putString("productid", itemid);
                            Tools.changeActivityForResult(this, SkuChooseActivity.class,
                                    this.bundle, 12);
                        } else {
                            // Products without SKUs are added directly with skuid "0". Guests are
                            // identified by App.loginid with flag "1"; logged-in users by their
                            // stored userid with flag "0".
                            openTipDialog();
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            map.clear();
                            map.put("userid", App.dataSharedPreferences.getBoolean("logined",
                                    false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
                            map.put("productid", itemid);
                            map.put("skuid", "0");
                            try {
                                map.put("amount", etBuyNum.getText().toString());
                                map.put("flag", App.dataSharedPreferences.getBoolean("logined", false)
                                        ? "0" : "1");
                                map.put("type", "1");
                                ObjectUtil.startThreed(new ThreedRequest(handler, 4, map,
                                        "saveshoppingcart"));
                            } catch (Exception e) {
                                Tools.errorTip(this, R.string.numbererror);
                                break;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    Tools.errorTip(this, R.string.numbererror);
                }
                break;
            }
            case R.id.btn_shop_enter: {
                // The tag is shop_id, set in baseSellInfo. v is the same button, so its tag
                // becomes the shop id extra.
                if (ObjectUtil.isNotEmpty(enterShop.getTag())) {
                    bundle = new Bundle();
                    bundle.putString("shop_id", v.getTag().toString());
                    changeActivity(GoodsActivity.this, ShopIndexActivity.class, bundle);
                }
                break;
            }
            case R.id.selltemp1: {
                // Recommended items open another instance of this screen for the tagged item id.
                // salesRanking sets the tag only when a thumbnail exists, so an untagged slot does
                // nothing.
                if (ObjectUtil.isNotEmpty(v.getTag())) {
                    bundle = new Bundle();
                    bundle.putString("itemid", v.getTag().toString());
                    Tools.changeActivity(this, GoodsActivity.class, bundle);
                }
                break;
            }
            case R.id.selltemp2: {
                if (ObjectUtil.isNotEmpty(v.getTag())) {
                    bundle = new Bundle();
                    bundle.putString("itemid", v.getTag().toString());
                    Tools.changeActivity(this, GoodsActivity.class, bundle);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void defaultRequest() {
        // First load: basic information with the params from getParams_2 (code 0), then the review
        // count (code 2) and the cart count.
        ObjectUtil.startThreed(new ThreedRequest(handler, 0, this.params, "sellinfo"));
        warpLayout.removeAllViews();
        warpLayout.addView(baseInfo);
        Map<String, String> params = ObjectUtil.getMap();
        params.clear();
        params.put("itemid", itemid);
        params.put("type", "1");
        ObjectUtil.startThreed(new ThreedRequest(handler, 2, params,
                "sellcommentcount"));
        responseCartCount();
    }

    private void responseCartCount() {
        // 当登录用户为卖家身份时，隐藏购物车
        if (App.dataSharedPreferences.getBoolean("logined", false)
                && App.dataSharedPreferences.getInt("usertype", -1) == 0) {
            ivFloatCart.setVisibility(View.GONE);
        } else {
            // 获取购物车数目
            if (!ObjectUtil.isNotEmpty(paramsForShoppingCartCount)) {
                paramsForShoppingCartCount = new LinkedHashMap<String, String>();
            }
            paramsForShoppingCartCount.clear();
            paramsForShoppingCartCount.put(
                    "userid",
                    App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences
                            .getString("userid", "0") : App.loginid);
            paramsForShoppingCartCount.put("flag",
                    App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
            paramsForShoppingCartCount.put("site_area_id",
                    App.dataSharedPreferences.getString("stationId", "440300"));
            paramsForShoppingCartCount.put("type", "1");
            ObjectUtil.startThreed(new ThreedRequest(handler, RESPONSE_CART_COUNT_CODE,
                    paramsForShoppingCartCount,
                    "shoppingcartcount"));
        }

    }

    /**
     * 销售排名
     *
     * @param msg
     */
    public void salesRanking(Message msg) {
        // Fills two recommendation slots from the first two ranking entries. A slot is tagged and
        // given an image only when it has a thumbnail; its price text is hidden when the price is
        // missing.
        JSONArray ja = Tools.responseDataJSONArray(msg, this);
        if (ObjectUtil.isNotEmpty(ja)) {
            JSONObject temp;
            try {
                if (ObjectUtil.isNotEmpty(ja.optJSONObject(0))) {
                    temp = ja.getJSONObject(0);
                    if (ObjectUtil.isNotEmpty(temp.optString("thumb"))) {
                        selltemp1.setTag(temp.optString("itemid"));
                        App.getInstance();
                        App.mImageWorker.loadBitmap("http://203.0.113.1:82/"
                                + temp.optString("thumb"), selltemp1);
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(temp.optString("price"))) {
                        // getDouble throws when the price is not numeric. The catch then skips the
                        // rest, including the second slot. Missing fees reach updatePrice as NaN
                        // from optDouble.
                        double pri = ObjectUtil.updatePrice(temp.getDouble("price"),
                                temp.optDouble("transfee"),
                                temp.optDouble("viptransfee"),
                                1);
                        selltemp1text.setText(
                                "¥" + ObjectUtil.formatPriceStr(pri));
                    } else {
                        selltemp1text.setVisibility(View.INVISIBLE);
                    }
                }
                if (ObjectUtil.isNotEmpty(ja.optJSONObject(1))) {
                    temp = ja.getJSONObject(1);
                    if (ObjectUtil.isNotEmpty(temp.optString("thumb"))) {
                        selltemp2.setTag(temp.optString("itemid"));
                        App.getInstance();
                        // Unlike the first slot, the second image request adds the w=300 width
                        // parameter.
                        App.mImageWorker.loadBitmap("http://203.0.113.1:82/"
                                + temp.optString("thumb") + "?w=300", selltemp2);
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(temp.optString("price"))) {
                        double pri = ObjectUtil.updatePrice(temp.getDouble("price"),
                                temp.optDouble("transfee"),
                                temp.optDouble("viptransfee"),
                                1);
                        selltemp2text.setText(
                                "¥" + ObjectUtil.formatPriceStr(pri));
                    } else {
                        selltemp2text.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                ObjectUtil.writeLog("数据转换异常", e.getLocalizedMessage());
            }
        }
    }

    /**
     * 获取展示图片
     *
     * @param msg
     */
    public void sellImage(Message msg) {
        // Reads up to five photo paths (thumb, then thumb1 to thumb4), skipping empty ones. Each
        // becomes a 200dp square ImageView with a 50dp left margin, all sharing one LayoutParams
        // instance.
        JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
        if (ObjectUtil.isNotEmpty(jsonObject)) {
            try {
                // Old photos are removed first, so a repeated basic-info response does not
                // duplicate them.
                imagegoutline.removeAllViews();
                List<String> list = new LinkedList<>();
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(this, 200), Tools.dip2px(this, 200));
                params.setMargins(Tools.dip2px(this, 50), 0, 0, 0);
                if (ObjectUtil.isNotEmpty(jsonObject.optString("thumb")))
                    list.add(jsonObject.optString("thumb"));
                if (ObjectUtil.isNotEmpty(jsonObject.optString("thumb1")))
                    list.add(jsonObject.optString("thumb1"));
                if (ObjectUtil.isNotEmpty(jsonObject.optString("thumb2")))
                    list.add(jsonObject.optString("thumb2"));
                if (ObjectUtil.isNotEmpty(jsonObject.optString("thumb3")))
                    list.add(jsonObject.optString("thumb3"));
                if (ObjectUtil.isNotEmpty(jsonObject.optString("thumb4")))
                    list.add(jsonObject.optString("thumb4"));
                for (String s : list) {
                    ImageView view = new ImageView(this);
                    view.setLayoutParams(params);
                    view.setBackgroundResource(R.drawable.background_corners);
                    view.setPadding(Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1), Tools.dip2px(this, 1));
                    imagegoutline.addView(view);
                    App.getInstance();
                    App.mImageWorker.loadBitmap("http://203.0.113.1:82/"
                            + s + "?w=300", view);
                }
            } catch (Exception e) {
                ObjectUtil.writeLog("数据转换异常", e.getLocalizedMessage());
            }


        }
    }

    /**
     * 配送范围
     *
     * @param msg
     */
    public void distribution(Message msg) {
        // Joins the area names with "、" and drops the trailing separator: areas A and B give
        // "配送范围:A、B". An empty result leaves the previous text.
        JSONArray jsonArray = Tools.responseDataJSONArray(msg, this);
        if (ObjectUtil.isNotEmpty(distributioninfo)) {
            if (ObjectUtil.isNotEmpty(jsonArray)) {
                String temp = "配送范围:";
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        temp = temp + obj.optString("areaname").concat("、");
                    }
                    if (temp.indexOf("、") != -1) {
                        temp = temp.substring(0, temp.length() - 1);
                    }
                    distributioninfo.setText(temp);
                } catch (Exception e) {
                    ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
                }
            }
        }
    }
}
