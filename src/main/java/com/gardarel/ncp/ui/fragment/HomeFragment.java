/*
 * Home screen that loads two advertisement blocks for the saved station and builds them into
 * views: a grid of catalog rows and a swipeable top image carousel with an indicator dot per
 * image. Both loads run through the shared handler: defaultRequest sends request 0, handleMessage
 * builds the catalog rows from that reply in listCatalogAdv and only then sends request 1, whose
 * reply listImg turns into carousel pages. An empty reply falls back to the last good response
 * stored in SharedPreferences under the station id. A background thread posts a tick every four
 * seconds to advance the carousel, and the lifecycle methods stop and restart it through the
 * startthreed flag. The shortcut buttons route to screens according to the stored login state and
 * user type.
 */
package com.gardarel.ncp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.IndexTopAdvAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.GoodsActivity;
import com.gardarel.ncp.ui.activity.GroupBuyListActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MyOrderActivity;
import com.gardarel.ncp.ui.activity.QuickBuyActivity;
import com.gardarel.ncp.ui.activity.SellerOrderManageActivity;
import com.gardarel.ncp.ui.activity.ShopGoodsSearchResultActivity;
import com.gardarel.ncp.ui.activity.StationSelectActivity;
import com.gardarel.ncp.util.DateUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements Callback, 
	OnPageChangeListener, Runnable, OnClickListener {
	/**
	 * Root view inflated in onCreateView; the other view fields are looked up inside it.
	 */
	private View view;
	private RadioButton radioBtn;// 单选图
	private RadioGroup radioGroup;
	/**
	 * Carousel page views, rebuilt by listImg and handed to the pager adapter.
	 */
	private List<ImageView> list;
	private ViewPager viewPager;
	/**
	 * Message code the carousel thread sends; handleMessage treats it as case 3.
	 */
	private final static int CHANGEADVPIC = 3;// 轮播图片消息标识
	private IndexTopAdvAdapter indexTopAdvAdapter;
	/**
	 * Current carousel page, advanced by each tick and reset by onPageSelected so automatic paging
	 * continues from a page the user swiped to.
	 */
	private int imageindex = 0;
	/**
	 * Static, so code outside the fragment can post to it; case 4 expects a station name as
	 * msg.obj. Each onCreateView replaces it with a handler bound to the newest instance.
	 */
	public static Handler handler;
	/**
	 * One map reused for both requests; it is cleared and refilled before each request.
	 */
	private Map<String, String> params = ObjectUtil.getMap();
	/**
	 * Static carousel thread, shared by every instance of this fragment; it is started only once,
	 * in listImg, and restarted by onStart or onResume when it has died.
	 */
	private static Thread t;
	/**
	 * Loop flag for run(): 0 keeps the carousel ticking, 1 (set in onPause) lets the loop end
	 * after its current sleep.
	 */
	private int startthreed = 0;
	private LinearLayout catalogadv;
	private LayoutInflater inflater;
	private Button btnChooseStation;
	private TextView tvMyAccount;
	private TextView tvCart;
	private TextView tvMyOrder;
	private TextView tvQuickBuy;
	/**
	 * Set only when an activity is attached at creation; the station button does nothing while it
	 * is null.
	 */
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ObjectUtil.isNotEmpty(getActivity())) {
			mContext = getActivity();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_home, container, false);
		tvMyAccount = (TextView) view.findViewById(R.id.ib_my_account);
		tvCart = (TextView) view.findViewById(R.id.ib_cart);
		tvMyOrder = (TextView) view.findViewById(R.id.ib_my_order);
		tvQuickBuy = (TextView) view.findViewById(R.id.ib_quick_buy);
		btnChooseStation = (Button) view.findViewById(R.id.btn_choose_station);
		// The station button is hidden but still wired, so its click and result handling stay
		// reachable if it is made visible.
		btnChooseStation.setVisibility(View.GONE);
		btnChooseStation.setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		// While a finger moves on the carousel, the parent is asked not to intercept touches, so a
		// horizontal swipe stays with the pager; a cancel gives control back to the parent.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		            case MotionEvent.ACTION_MOVE:  
		            	v.getParent().requestDisallowInterceptTouchEvent(true);
		                break;  
		            case MotionEvent.ACTION_CANCEL:     
		            	v.getParent().requestDisallowInterceptTouchEvent(false);
		                break; 
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the pager still does its own
				// paging.
				return false;
			}
		});
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_MAct);
		list = new LinkedList<ImageView>();
		ImageButton button =(ImageButton) view.findViewById(R.id.btn_search);
		catalogadv= (LinearLayout) view.findViewById(R.id.catalogadv);
		// The handler must exist before defaultRequest runs, because the request is built with it.
		handler = new Handler(this);
		
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The search button is handled by MainActivity through its handler rather than
				// here.
				MainActivity.mHandler.sendEmptyMessage(MainActivity.SELLSEARCH);
			}
		});

		tvMyAccount.setOnClickListener(this);
		tvCart.setOnClickListener(this);
		tvMyOrder.setOnClickListener(this);
		tvQuickBuy.setOnClickListener(this);
		// Starts the chain: catalog block first, then the carousel block.
		defaultRequest();
		return view;
	}
	/**
	 * @description 初始化默认的站点
	 */
	private void defaultRequest() {
		// Refills the shared map with the catalog block's parameters; the station comes from the
		// saved "stationId", with a fixed default when none is stored.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		} else {
			params.clear();
		}
		params.put("block_code", "index_procat_area");
		params.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
		params.put("type", "1");
		// Request id 0; its reply is handled by case 0 of handleMessage.
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "advinfo"));
	}
	/**
	 * 处理 handler 
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (ObjectUtil.isNotEmpty(msg)) {
			// Cases 0 and 1 are request replies, case 3 is a carousel tick, case 4 is a station
			// change; other codes are ignored.
			switch (msg.what) {
				case 0:
					listCatalogAdv(msg);
					// The carousel request is sent only after the catalog reply is handled, so the
					// two requests never run at the same time on the shared map.
					if (!ObjectUtil.isNotEmpty(params)) {
						params = new LinkedHashMap<String, String>();
					} else {
						params.clear();
					}
	
					params.put("block_code", "index_new_focusicon");
					params.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
					params.put("type", "1");
					// 大图
					ObjectUtil.startThreed(new ThreedRequest(handler, 1, params, "advinfo"));
					break;
				case 1:
					listImg(msg);
					break;
				// Wraps after the last indicator: with 3 dots, page 2 goes to 3, which is above 2,
				// so it resets to 0.
				case 3:
					// 轮播
					imageindex++;
					if (imageindex > (radioGroup.getChildCount() - 1)) {
						imageindex = 0;
					}
					viewPager.setCurrentItem(imageindex);
					break;
				case 4:
					// A new station name updates the button and reloads both blocks for the new
					// station.
					btnChooseStation.setText((String)msg.obj);
					defaultRequest();
					break;

			}
		}
	// Every message, including unknown codes, is reported as handled.
	return true;
	}

	/**
	 * @description 缓存首页的数据
	 */
	private void saveHomeCache(int id, Message msg) {
		String cacheStr = msg.getData().getString("response");
		// Stores the raw response under "<stationId>_<id>", e.g. station 12 with id 2 gives key
		// "12_2", so each station keeps its own cache.
		App.dataSharedPreferences.edit().putString(App.dataSharedPreferences.getString("stationId", "440300") + "_" + id, cacheStr).commit();
	}

	public void listCatalogAdv(Message msg) {
					Bundle b = msg.getData();
					// With no bundle or an empty response, the message is given the cached catalog
					// response for the current station, so the screen can still fill while
					// offline.
					if (b == null || !ObjectUtil.isNotEmpty(b.getString("response"))) {
						String cache = App.dataSharedPreferences.getString(App.dataSharedPreferences.getString("stationId", "440300") + "_" + 2, "");
						if (ObjectUtil.isNotEmpty(cache)) {
							Bundle b1 = new Bundle();
							b1.putString("response", cache);
							msg.setData(b1);
						}
					}
					JSONArray jsonArray = Tools.responseDataJSONArray(msg,
							getActivity());
					// Old rows are removed first, so a reload replaces the grid rather than
					// appending to it.
					catalogadv.removeAllViews();
					if (ObjectUtil.isNotEmpty(jsonArray)) {
						// The response is cached (id 2) only after it parsed into a non-empty
						// array, so a cached fallback is also written back under the same key.
						try {

							//缓存数据
							saveHomeCache(2, msg);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								// The description is split at "#"; the first piece is split at "|"
								// into the first category's text and tag, and the second at "_"
								// into up to six more "text|tag" categories. Rows with fewer than
								// two "#" pieces are skipped.
								String[] temparr = ObjectUtil.stringAnalytical(
										obj.optString("description"), "#");
								if (ObjectUtil.isNotEmpty(temparr)
										&& temparr.length >= 2) {
									String[] temp = ObjectUtil
											.stringAnalytical(temparr[0], "|");
									String[] tempch = ObjectUtil
											.stringAnalytical(temparr[1], "_");

									View tempview;
									// Rows alternate layouts: even indexes use the left layout,
									// odd indexes the right.
									if (i % 2 == 0) {
										tempview = inflater
												.inflate(
														R.layout.activity_index_catalogadv_left,
														null);
									} else {
										tempview = inflater
												.inflate(
														R.layout.activity_index_catalogadv_right,
														null);
									}

									// The image is found by its layout tag "advimg"; that tag
									// stays when the url yields no id, and a click then finds no
									// "&" and only logs.
									ImageView img = (ImageView) tempview
											.findViewWithTag("advimg");
									if (ObjectUtil.isNotEmptyAndNaN(obj
											.optString("url"))) {
										String u = obj.optString("url");
										// Everything after the first "=" in the url becomes the
										// tag, e.g. "a?id=55&kind=1" gives "55&kind=1".
										if (u.indexOf("=") != -1) {
											img
													.setTag(u.substring(u
															.indexOf("=") + 1));
										} else {
											ObjectUtil.writeLog("商品ID不能为空");
										}
									}
									if (ObjectUtil.isNotEmpty(img.getTag()
											.toString())) {
										img.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Bundle bundle = new Bundle();
												String s = v.getTag()
														.toString();
												if (s.indexOf("&") != -1) {
													String[] arr = ObjectUtil
															.stringAnalytical(
																	s, "&");

													if (arr[1].substring(5)
															.equals("1")) {
														bundle.putString(
																"itemid",
																arr[0]);// 商品ID
														Tools.changeActivityForResult(
																getActivity(),
																GoodsActivity.class,
																bundle, 1001);
													} else {
														bundle
																.putString(
																		"sellcatids",
																		arr[0]);
														Tools
																.changeActivityForResult(
																		getActivity(),
																		ShopGoodsSearchResultActivity.class,
																		bundle,
																		1001);
													}
												} else {
													ObjectUtil
															.writeLog("首页大图文本格式错误");
												}
											}
										});
									}

									App.getInstance();
									// Catalog images are requested 300 wide; carousel images in
									// listImg are requested 500 wide.
									App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
											+ obj.optString("thumb") + "?w=300", img);

									// The first category comes from the part before "#" and fills
									// cat1.
									if (ObjectUtil.isNotEmpty(temp)) {
										TextView car1 = (TextView) tempview
												.findViewById(R.id.cat1);
										car1.setText(temp[0]);
										car1.setTag(temp[1]);
										car1.setLines(1);
										car1.setEllipsize(TruncateAt.END);
										car1.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car1);
									}

									// Each further "_" piece fills the next slot, cat2 to cat7,
									// only when the piece exists; with three pieces, cat2 to cat4
									// are filled and cat5 to cat7 stay as laid out.
									if (tempch.length > 0) {
										TextView car2 = (TextView) tempview
												.findViewById(R.id.cat2);
										String[] tempstr = ObjectUtil
												.stringAnalytical(tempch[0], "|");
										car2.setText(tempstr[0]);
										car2.setTag(tempstr[1]);
										car2.setLines(1);
										car2.setEllipsize(TruncateAt.END);
										car2.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car2);
									}

									if (tempch.length > 1) {
										TextView car3 = (TextView) tempview
												.findViewById(R.id.cat3);
										String[] tempstr = ObjectUtil
												.stringAnalytical(tempch[1], "|");
										car3.setText(tempstr[0]);
										car3.setTag(tempstr[1]);
										car3.setLines(1);
										car3.setEllipsize(TruncateAt.END);
										car3.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car3);
									}

									if (tempch.length > 2) {
										TextView car4 = (TextView) tempview
												.findViewById(R.id.cat4);
										String[] tempstr = ObjectUtil
												.stringAnalytical(tempch[2], "|");
										car4.setText(tempstr[0]);
										car4.setTag(tempstr[1]);
										car4.setLines(1);
										car4.setEllipsize(TruncateAt.END);
										car4.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car4);
									}

									if (tempch.length > 3) {
										TextView car5 = (TextView) tempview
												.findViewById(R.id.cat5);
										String[] tempstr = ObjectUtil
												.stringAnalytical(tempch[3], "|");
										car5.setLines(1);
										car5.setEllipsize(TruncateAt.END);
										car5.setText(tempstr[0]);
										car5.setTag(tempstr[1]);
										car5.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car5);
									}

									if (tempch.length > 4) {
										TextView car6 = (TextView) tempview
												.findViewById(R.id.cat6);
										String[] tempstr = ObjectUtil
												.stringAnalytical(tempch[4], "|");
										car6.setText(tempstr[0]);
										car6.setTag(tempstr[1]);
										car6.setLines(1);
										car6.setEllipsize(TruncateAt.END);
										car6.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car6);
									}
									if (tempch.length > 5) {
										TextView car7 = (TextView) tempview
												.findViewById(R.id.cat7);
										String[] tempstr;
										if (tempch.length > 5) {
											tempstr = ObjectUtil
													.stringAnalytical(
															tempch[5], "|");
										} else {
											tempstr = new String[2];
											tempstr[0] = "";
											tempstr[1] = "";
										}
										car7.setText(tempstr[0]);
										car7.setTag(tempstr[1]);
										car7.setLines(1);
										car7.setEllipsize(TruncateAt.END);
										car7.setBackgroundResource(R.drawable.home_cat_btn_press);
										catClickEvent(car7);
									}
									// A row is added only after all its slots are filled.
									catalogadv.addView(tempview);
								}

							}
						} catch (Exception e) {
							// An exception stops processing the remaining rows, but rows already
							// added stay on screen.
							ObjectUtil
									.writeLog("数据转换错误", e.getLocalizedMessage());
						}

					} else {
						// When neither the response nor the cache gives data, an error tip is
						// shown and the grid stays empty.
						Tools.errorTip(getActivity(), R.string.nodata);
					}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the indicator dot and the carousel index in step with the visible page.
		radioGroup.check(radioGroup.getChildAt(arg0).getId());
		imageindex = arg0;
	}

	/**
	 * Adds one indicator dot per carousel page, each with a generated id so RadioGroup.check can
	 * select it by id.
	 */
	public void addPoint(int length) {
		for (int i = 0; i < length; i++) {
			radioBtn = new RadioButton(getActivity());
			radioBtn.setBackgroundResource(R.drawable.img_page_indicator);
			radioBtn.setButtonDrawable(android.R.color.transparent);
			radioBtn.setId(View.generateViewId());
			radioBtn.setPadding(0, 0, 0, 0);
			// Dots are disabled, so only page changes move the selection, not taps on the dots.
			radioBtn.setEnabled(false);
			radioGroup.addView(radioBtn, new LayoutParams(Tools.dip2px(
							getActivity(), 14), Tools.dip2px(getActivity(), 8)));
		}
		// Selects the first dot, which needs at least one page to have been added.
		radioGroup.check((int) radioGroup.getChildAt(0).getId());
	}

	/**
	 * 首页图片
	 */
	public void listImg(Message msg) {
				Bundle b = msg.getData();
				// Same cache fallback as the catalog, using the carousel key "<stationId>_1".
				if (b == null || !ObjectUtil.isNotEmpty(b.getString("response"))) {
					String cache = App.dataSharedPreferences.getString(App.dataSharedPreferences.getString("stationId", "440300") + "_" + 1, "");
					if (ObjectUtil.isNotEmpty(cache)) {
						Bundle b1 = new Bundle();
						b1.putString("response", cache);
						msg.setData(b1);
					}
				}
						JSONArray jsonArray = Tools.responseDataJSONArray(msg,
								getActivity());
						// Dots are cleared before parsing, so stale dots do not remain when the
						// new data is empty.
						radioGroup.removeAllViews();
						if (ObjectUtil.isNotEmpty(jsonArray)) {
								list.clear();
								try {
									//缓存数据
									saveHomeCache(1, msg);

									// Dots are added before the pages, so dot i and page i share
									// an index for onPageSelected and the tick in case 3.
									addPoint(jsonArray.length());
									ImageView imageView;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject temp = jsonArray
												.getJSONObject(i);
										imageView = new ImageView(getActivity());
										imageView.setLayoutParams(new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT));
										imageView.setId(DateUtil.getTimeId());
										imageView.setScaleType(ScaleType.FIT_XY);
										if (ObjectUtil.isNotEmptyAndNaN(temp
												.optString("url"))) {
											String u = temp.optString("url");
											if (u.indexOf("=") != -1) {
												imageView
														.setTag(u.substring(u
																.indexOf("=") + 1));
											} else {
												ObjectUtil
														.writeLog("商品ID不能为空",
																"商品ID不能为空");
											}
										}
										App.getInstance();
										App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
												+ temp.optString("thumb")
												+ "?w=500", imageView);
										// Only images whose url gave an id get a click handler;
										// the tag is parsed as in the catalog images.
										if (ObjectUtil.isNotEmpty(imageView
												.getTag())) {
											imageView
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View arg0) {
															Bundle bundle = new Bundle();
															String s = arg0
																	.getTag()
																	.toString();
															if (s.indexOf("&") != -1) {
																String[] arr = ObjectUtil
																		.stringAnalytical(
																				s,
																				"&");

																if (arr[1]
																		.substring(
																				5)
																		.equals("1")) {
																	bundle
																			.putString(
																					"itemid",
																					arr[0]);// 商品ID
																	Tools
																			.changeActivityForResult(
																					getActivity(),
																					GoodsActivity.class,
																					bundle,
																					1001);
																} else {
																	bundle
																			.putString(
																					"sellcatids",
																					arr[0]);
																	Tools
																			.changeActivityForResult(
																					getActivity(),
																					ShopGoodsSearchResultActivity.class,
																					bundle,
																					1001);
																}
															} else {
																ObjectUtil
																		.writeLog("首页大图文本格式错误");
															}
														}
													});
										}
										list.add(imageView);
									}
									// A new adapter is built on each load, so the pager shows
									// exactly the current list.
									indexTopAdvAdapter = new IndexTopAdvAdapter(
											getActivity(), list);
									viewPager.setAdapter(indexTopAdvAdapter);
									// The carousel thread is created only on the first successful
									// load; later loads reuse the running thread.
									if (!ObjectUtil.isNotEmpty(t)) {
										t = new Thread(this);
										t.start();
									}
								} catch (Exception e) {
									ObjectUtil
											.writeLog("数据转换错误", e
													.getLocalizedMessage());
								}
							
						} else {
							if (ObjectUtil.isNotEmpty(viewPager)) {
								// With no carousel data, the pager is emptied.
								viewPager.setAdapter(null);
							}
						}
	}

	@Override
	public void run() {
		// Posts a tick every 4000 ms until startthreed becomes non-zero; the change of page
		// happens on the handler, not on this thread.
		while (startthreed == 0) {
			try {
				Thread.sleep(4000);
				handler.sendEmptyMessage(CHANGEADVPIC);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The category id is read from the view's tag and the label from its text when clicked, so
	 * both must be set before the click.
	 */
	public void catClickEvent(TextView textView) {
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("sellcatids", v.getTag().toString());
				bundle.putString("catname", ((TextView) v).getText().toString());
				bundle.putBoolean("btnbuy", true);
				Tools.changeActivity(getActivity(),
						ShopGoodsSearchResultActivity.class, bundle);
			}
		});
	}

	@Override
	public void onPause() {
		// Stops the carousel loop; the thread ends after its current sleep.
		startthreed = 1;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts the carousel thread after a pause that was not followed by a stop.
		if (startthreed == 1) {
			startthreed = 0;
		}
		// A new thread is started only if one was started before and has since ended; before the
		// first carousel load, t is null and nothing starts.
		if (ObjectUtil.isNotEmpty(t)) {
			if (!t.isAlive()) {
				t = new Thread(this);
				t.start();
			}
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		// Same restart as onResume, so the carousel also resumes when the fragment becomes visible
		// again after being stopped.
		if (startthreed == 1) {
			startthreed = 0;
		}
		if (ObjectUtil.isNotEmpty(t)) {
			if (!t.isAlive()) {
				t = new Thread(this);
				t.start();
			}
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_my_account:
				// Each back stack entry is popped before MainActivity is told to show the login
				// screen, so it opens from the root.
				FragmentManager manager = getFragmentManager();
				int count = manager.getBackStackEntryCount();
				if (count != 0) {
					for (int i = 0; i < count; i++) {
						manager.popBackStack();
					}
				}
				MainActivity.mHandler.sendEmptyMessage(MainActivity.LOGIN);
				break;
			case R.id.ib_cart:
					// A logged-in user of type 0 is refused with a message; everyone else,
					// including users who are not logged in, sees the group buy list.
					if(App.dataSharedPreferences.getBoolean("logined", false) && 
						App.dataSharedPreferences.getInt("usertype", -1) == 0){
					Tools.openToastShort(getActivity(), "只有买家才能参与团购。");	
				}else{
					Tools.changeActivity(getActivity(), GroupBuyListActivity.class, null);
				}
				break;
			case R.id.ib_my_order:
				// Type 1 users open their orders on the awaiting-payment tab, other logged-in
				// users open seller order management on tab 0, and users who are not logged in go
				// to login with jumpto 3.
				if (App.dataSharedPreferences.getBoolean("logined", false)) {
					Bundle bundle = new Bundle();
					if (App.dataSharedPreferences.getInt("usertype", -1)== 1) {
						bundle.putInt("tab", MyOrderActivity.TAB_MY_ORDER_TAB_WAITING_FOR_THE_PAYMENT);
						Tools.changeActivity(getActivity(),
								MyOrderActivity.class, bundle);
					} else {
						bundle.putInt("tab", 0);
						Tools.changeActivity(getActivity(),
								SellerOrderManageActivity.class, bundle);
					}

				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("jumpto", 3);
					Tools.changeActivity(getActivity(), LoginActivity.class,
							bundle);
				}
				break;
			case R.id.ib_quick_buy:
				// Only logged-in type 1 users open quick buy; type 0 gets a message; anyone else,
				// including a logged-in user of another type, gets a message and the login screen
				// with jumpto 1.
				if (App.dataSharedPreferences.getBoolean("logined", false) && 
						App.dataSharedPreferences.getInt("usertype", -1) == 1) {
					Tools.changeActivity(getActivity(), QuickBuyActivity.class,
							null);
				}else if (App.dataSharedPreferences.getBoolean("logined", false) && 
						App.dataSharedPreferences.getInt("usertype", -1) == 0){ 
					Tools.openToastShort(getActivity(), "只有买家才能快速购买商品。");	
				}else{
					Tools.openToastShort(getActivity(), "请先登录买家账号，才能快速购买商品。");
					Bundle bundle = new Bundle();
					bundle.putInt("jumpto", 1);
					Tools.changeActivity(getActivity(), LoginActivity.class,bundle);
				}
				break;
			case R.id.btn_choose_station:
				if (ObjectUtil.isNotEmpty(mContext)) {
					Intent intent = new Intent(getActivity(),StationSelectActivity.class);
					// Request code 111 is matched in onActivityResult.
					startActivityForResult(intent, 111);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 4 from the station screen is handled; its "stationName" extra updates
		// the button, and both blocks reload for the newly saved station.
		if (requestCode == 111 && resultCode == 4) {
			btnChooseStation.setText(data.getStringExtra("stationName"));
			defaultRequest();
		}
	}
}
