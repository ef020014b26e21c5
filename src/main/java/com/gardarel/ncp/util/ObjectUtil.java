/*
 * Static helpers shared by the app: emptiness checks, price and number formatting, and conversion
 * of server JSON into Goods and Shop objects. goodsList unpacks a network Message, walks the
 * numbered entries of the response data and hands each one to getJsonToGoods. That converter tests
 * each field with isNotEmptyAndNaN, fills in defaults, and rounds money values with formatPrice.
 * updatePrice and getShop read login state from App.dataSharedPreferences, so their results depend
 * on what has been saved there. The remaining helpers turn numbers into display strings, report
 * the outcome of a favorite request, and split or join strings.
 */
package com.gardarel.ncp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.vo.Category;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.Shop;
import com.gardarel.ncp.vo.Sku;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**工具类
 */
public class ObjectUtil {
	
	/**
	 * True unless the object is null or equals the empty string; any other value, including a
	 * boxed number or a string of spaces, counts as not empty.
	 */
	public static boolean isNotEmpty(Object object){
		return object!=null && !"".equals(object);
	}
	
	public static boolean isNotEmpty(List<?> list){
		return list!=null && list.size()>0;
	}
	
	public static boolean isNotEmpty(Map<?, ?> map){
		return map!=null && map.size()>0 ;
	}
	
	public static boolean isNotEmpty(Object[] objects){
		return objects!=null && objects.length > 0 ;
	}
	
	public static boolean isNotEmpty(JSONArray data){
		return data!=null && data.length()>0;
	}
	
	/**
	 * A JSONObject never equals a String, so this is true for any non-null object, even one with
	 * no keys.
	 */
	public static boolean isNotEmpty(JSONObject data){
		return data!=null && !"".equals(data);
	}
	
	public static void  writeLog(String tag,String msg){
	}
	
	public static void  writeLog(String msg){
		writeLog("",msg);
	}
	
	/**
	 * Each call starts a new thread; a null runnable is ignored.
	 */
	public static void startThreed(Runnable runnable){
		if(ObjectUtil.isNotEmpty(runnable)){
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Also rejects values whose text is "NaN", which is what JSONObject.optDouble returns for a
	 * missing or non-numeric field, so the converters below use it to detect absent numbers. For
	 * optInt and optLong results the check always passes, because those return 0 rather than NaN.
	 */
	public static boolean isNotEmptyAndNaN(Object object){
		return isNotEmpty(object)&&!object.toString().equals("NaN");
	}
	
	/**
	 * 更新金额(参数类型为double,如果是String进行强制转换)
	 * @param price:产品金额
	 * @param freight:运费
	 * @param viptransfee:vip运费
	 * @param count:产品数量
	 * @return
	 */
	public static Double updatePrice(double price, double freight,double viptransfee ,int count){
		Double resultprice = 0.00;
		// Users of class 1 or 2 pay viptransfee per unit; class 0 and every other value, including
		// the default 0 when nothing is saved, pay freight.
		int userclass = App.dataSharedPreferences.getInt("userclass", 0);// 当前登录用户级别
		if(userclass == 0){//个人用户
			resultprice = (price + freight)*count;
		}else if(userclass == 1 || userclass == 2){//代理商用户或经纪人用户
			resultprice = (price + viptransfee)*count;
		}else{//非代理商、未登录用户
			resultprice = (price + freight)*count;
		}
		// new BigDecimal(double) keeps the exact binary value before HALF_UP rounding to cents.
		// For example, price 10.5, freight 2 and count 3 give (10.5 + 2) * 3 = 37.5 for class 0;
		// with class 1 and viptransfee 1 they give 34.5.
		return new BigDecimal(resultprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 *获取商品合集
	 * 
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public static List<Goods>  goodsList(Message msg,Context context) throws Exception{
		// Unwraps the response carried by msg; a null result leads to a null return.
		JSONObject jsonObjectTemp = Tools.responseOriginalJsonObject(msg,context);
		if(isNotEmpty(jsonObjectTemp)){
			int code = Tools.getJsonCode(jsonObjectTemp);
			// Code 0 is success. Code 606 shows a long toast with the hasJSCode text and then
			// falls through to return null, as any other code does.
			if (code == 0) {
				JSONObject jsonObject = Tools.getJsonData(jsonObjectTemp);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					List<Goods> list = new LinkedList<Goods>();
					list.clear();
				  // The data is an object keyed "0", "1", … up to length-1 rather than an array. A
				  // missing numeric key makes getJSONObject throw JSONException, which propagates
				  // to the caller.
				  for (int i = 0; i < jsonObject.length(); i++) {
						JSONObject temp = jsonObject.getJSONObject(String.valueOf(i));
						if(ObjectUtil.isNotEmpty(temp)){
							Goods goodtemp = getJsonToGoods(temp);
							list.add(goodtemp);
						}
					}
				  return list;
				} else {
					return null;
				}
			}else if(code == 606){
				Tools.openToastLong(context,context.getString(R.string.hasJSCode));
			}else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 获取店铺
	 * @return
	 */
	public static Shop getShop(){
		Shop shop=null;
		try{
			// Each field is set only when its saved preference is non-empty; userid defaults to
			// "0", so a Shop is created even when no user id has been saved.
			if(isNotEmpty(App.dataSharedPreferences.getString("userid", "0"))){
				shop =new Shop();
				shop.setShopId(App.dataSharedPreferences.getString("userid", "0"));
			}
            
            if(isNotEmpty(App.dataSharedPreferences.getString("shopname", ""))){
            	shop.setShopName(App.dataSharedPreferences.getString("shopname", ""));
            }
            
            // star is stored as text and parsed with Double.valueOf, which throws
            // NumberFormatException on non-numeric text.
            if(isNotEmpty(App.dataSharedPreferences.getString("star", "0"))){
            	shop.setStar(Double.valueOf(App.dataSharedPreferences.getString("star", "0")));
            }
            
            if(isNotEmpty(App.dataSharedPreferences.getString("thumb", ""))){
            	shop.setLogpic(App.dataSharedPreferences.getString("thumb", ""));
            }
            if(isNotEmpty(App.dataSharedPreferences.getString("username", ""))){
            	shop.setUserName(App.dataSharedPreferences.getString("username", ""));
            }
            if(isNotEmpty(App.dataSharedPreferences.getString("mobile", ""))){
            	shop.setMobile(App.dataSharedPreferences.getString("mobile", ""));	
            }
		}catch(NullPointerException e){
			e.toString();
		}
		
		return shop;
	}
	
	/**
	 * 将json对象转化成Goods对象
	 *  
	 * @param jsonObject商品对象截取数据
	 */
	public static Goods getJsonToGoods(JSONObject jsonObject){
		Goods goods = null ;
		// Null input gives null. Otherwise each field below gets either the JSON value or a
		// default: mostly empty text or zero, 1 for minamount and 1.0 for changeweight.
		if(isNotEmpty(jsonObject)){
			goods = new Goods();
		    if(isNotEmptyAndNaN(jsonObject.optString("title"))){
		    	goods.setGoodsName(jsonObject.optString("title"));
		    }else{
		    	goods.setGoodsName("");
		    }
		    if(isNotEmptyAndNaN(jsonObject.optString("company"))){
		    	goods.setCompany(""+jsonObject.optString("company"));
		    }else{
		    	goods.setCompany("");
		    }
		    // Money fields go through formatPrice, so 12.345 becomes 12.35. A missing or
		    // non-numeric value reads as NaN and falls back to 0.0.
		    if(isNotEmptyAndNaN(jsonObject.optDouble("viptransfee"))){
		    	goods.setViptransfee(formatPrice(jsonObject.optDouble("viptransfee")));
			}else{
				goods.setViptransfee(0.0);
			}
		    
		    if(isNotEmptyAndNaN(jsonObject.optDouble("transfee"))){
		    	goods.setTransfee(formatPrice(jsonObject.optDouble("transfee")));
			}else{
				goods.setTransfee(0.0);
			}
		    
		    // The presence test uses the raw text while the value comes from optInt, so a
		    // non-numeric minamount becomes 0 rather than the default 1.
		    if(isNotEmptyAndNaN(jsonObject.optString("minamount"))){
		    	goods.setMinamount(jsonObject.optInt("minamount"));
			}else{
				goods.setMinamount(1);
			}
		    
		    if(isNotEmptyAndNaN(jsonObject.optDouble("price"))){
		    	goods.setPrice(formatPrice(jsonObject.optDouble("price")));
			}else{
				goods.setPrice(0.0);
			}
		    if(isNotEmptyAndNaN(jsonObject.optDouble("newprice"))){
		    	goods.setNewprice(formatPrice(jsonObject.optDouble("newprice")));
		    }else{
		    	goods.setNewprice(0.0);
		    }
		    
		    if(isNotEmptyAndNaN(jsonObject.optDouble("price2"))){
		    	goods.setPrice2(formatPrice(jsonObject.optDouble("price2")));
			}else{
				goods.setPrice2(0.0);
			}
		    
		    // optInt gives 0 for a missing field and never NaN, so this branch always stores
		    // optInt's result.
		    if(isNotEmptyAndNaN(jsonObject.optInt("soldamount"))){
		    	goods.setSalevalue(jsonObject.optInt("soldamount"));
			}else{
				goods.setSalevalue(0);
			}
		    if(isNotEmptyAndNaN(jsonObject.optString("thumb"))){
		    	goods.setPic(jsonObject.optString("thumb"));
		    }else{
		    	// Goods without a thumbnail get a fixed image URL; thumb1 and thumb2 fall back to
		    	// the same URL.
		    	goods.setPic("http://d.hiphotos.baidu.com/image/w%3D2048/sign=e81eac4d014f78f0800b9df34d090b55/29381f30e924b899baf24b216c061d950b7bf6d8.jpg");
		    }
		    
		    if(isNotEmptyAndNaN(jsonObject.optString("thumb1"))){
				goods.setThumb1(jsonObject.optString("thumb1"));
			}else{
				goods.setThumb1("http://d.hiphotos.baidu.com/image/w%3D2048/sign=e81eac4d014f78f0800b9df34d090b55/29381f30e924b899baf24b216c061d950b7bf6d8.jpg");
			}
		    
		    if(isNotEmptyAndNaN(jsonObject.optString("thumb2"))){
				goods.setThumb2(jsonObject.optString("thumb2"));
			}else{
				goods.setThumb2("http://d.hiphotos.baidu.com/image/w%3D2048/sign=e81eac4d014f78f0800b9df34d090b55/29381f30e924b899baf24b216c061d950b7bf6d8.jpg");
			}
		    // productid is used when its text is non-empty. Otherwise the id comes from itemid,
		    // which optInt reads as 0 when it is absent.
		    if(isNotEmptyAndNaN(jsonObject.optString("productid"))){
		    	goods.setGoodsId(jsonObject.optInt("productid"));
		    }else if(isNotEmptyAndNaN(jsonObject.optInt("itemid"))){
		    	goods.setGoodsId(jsonObject.optInt("itemid"));
		    }else{
		    	goods.setGoodsId(0);
		    }
		    if(isNotEmptyAndNaN(jsonObject.optInt("sku_id"))){
		    	goods.setSku_id(jsonObject.optInt("sku_id"));
		    }else{
		    	goods.setSku_id(0);
		    }
		    // The sku object is keyed "0", "1", …, and each entry becomes a Sku stored under its
		    // skudesc in a LinkedHashMap. Entries keep server order, and a repeated skudesc
		    // replaces the earlier Sku in its original slot.
		    JSONObject skuJO = jsonObject.optJSONObject("sku");
		    if(isNotEmpty(skuJO)){
		    	Sku sku = null;
		    	HashMap<String, Sku> skuMap = new LinkedHashMap<String, Sku>();
		        JSONObject js = null;
		        for(int i=0; i<skuJO.length();i++){
		        	sku = new Sku();
		        	js = skuJO.optJSONObject(i+"");
		        	sku.setSku_id(js.optInt("sku_id")); 
				    sku.setSkudesc(js.optString("skudesc"));
				    sku.setQuantity(js.optInt("quantity"));  //商品库存
				    double tempPrice = js.optDouble("price");  //商品规格（SKU)价格
				    sku.setPrice(tempPrice);
				    skuMap.put(js.optString("skudesc"), sku);
		        }
		      if(isNotEmpty(skuMap)){
		    	  goods.setSkuMap(skuMap);
		      }
			}
		    
		    // A "skus" field holds JSON text with a "data" array of the same entry shape. When it
		    // parses and is non-empty, its map replaces any map built from "sku", because
		    // setSkuMap runs later. A parse failure only prints the stack trace and keeps the
		    // earlier map.
		    String skus =  jsonObject.optString("skus");
		    if(isNotEmpty(skus)){
		    	JSONObject skusJO = null;
		    	try {
					skusJO = new JSONObject(skus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	if(isNotEmpty(skusJO)){
		    		JSONArray skuJA = skusJO.optJSONArray("data");
		    		if(isNotEmpty(skuJA)){
		    			Sku sku = null;
		    	    	HashMap<String, Sku> skuMap = new LinkedHashMap<String, Sku>();
		    	        JSONObject js = null;
		    	        for(int i=0; i<skuJA.length();i++){
		    	        	sku = new Sku();
		    	        	js = skuJA.optJSONObject(i);
		    	        	sku.setSku_id(js.optInt("sku_id")); 
		    			    sku.setSkudesc(js.optString("skudesc"));
		    			    sku.setQuantity(js.optInt("quantity"));  //商品库存
		    			    double tempPrice = js.optDouble("price");  //商品规格（SKU)价格
		    			    sku.setPrice(tempPrice);
		    			    skuMap.put(js.optString("skudesc"), sku);
		    	        }
		    	      if(isNotEmpty(skuMap)){
		    	    	  goods.setSkuMap(skuMap);
		    	      }
		    		}
		    	}
		    }
			
			if(isNotEmptyAndNaN(jsonObject.optString("unit"))){
				goods.setUnit(jsonObject.optString("unit"));
			}else{
				goods.setUnit("");
			}
			//产地
			if(isNotEmptyAndNaN(jsonObject.optString("originarea"))){
				goods.setOriginarea(jsonObject.optString("originarea"));
			}else{
				goods.setOriginarea("");
			}
			// The buy button is shown by default. It is hidden only when both amount and minamount
			// are present and amount is below minamount or not positive; for example, amount 3
			// with minamount 5 hides it.
			goods.setShowBuyBtn(true);
			if(isNotEmptyAndNaN(jsonObject.optString("amount"))){
				goods.setAmount(jsonObject.optInt("amount"));
				if(isNotEmptyAndNaN(jsonObject.optString("minamount"))){
					if(jsonObject.optInt("amount")<jsonObject.optInt("minamount")||jsonObject.optInt("amount")<=0){
						goods.setShowBuyBtn(false);
					}
				}
			}else{
				goods.setAmount(0);
			}
			
			if(isNotEmptyAndNaN(jsonObject.optInt("count_amount"))){
			    goods.setAmountCount(jsonObject.optInt("count_amount"));
			}else{
				goods.setAmountCount(0);
			}
			//收藏商品id
			if(isNotEmptyAndNaN(jsonObject.optLong("favid"))){
				goods.setFavid(jsonObject.optLong("favid"));
			}else{
				goods.setFavid(0l);
			}
			//商品spuid
			if(isNotEmptyAndNaN(jsonObject.optLong("spuid"))){
				goods.setSpuid(jsonObject.optLong("spuid"));
			}else{
				goods.setSpuid(0l);
			}
			//商品描述
			if(isNotEmptyAndNaN(jsonObject.optString("content"))){
				goods.setContent(jsonObject.optString("content"));
			}else{
				goods.setContent("");
			}
			//商品规格
			if(isNotEmptyAndNaN(jsonObject.optString("standard"))){
				goods.setStandard(jsonObject.optString("standard"));
			}else{
				goods.setStandard("");
			}
			//商铺id
			if(isNotEmptyAndNaN(jsonObject.optString("shopid"))){
				goods.setShopId(jsonObject.optString("shopid"));
			}else{
				goods.setShopId("");
			}
			//类目编号
			if(isNotEmptyAndNaN(jsonObject.optString("catid"))){
				goods.setCatid(jsonObject.optString("catid"));
			}else{
				goods.setCatid("");
			}
			//规格换算
			if(isNotEmptyAndNaN(jsonObject.optString("changeweight"))){
				// A zero or negative conversion factor is replaced with 1; for example, -2 becomes
				// 1.
				double tempcw = jsonObject.optDouble("changeweight");
				if(tempcw <=0){
					tempcw = 1;
				}
				goods.setChangeweight(tempcw);
			}else{
				goods.setChangeweight(1.0);
			}
			//规格换算标大单位
			if(isNotEmptyAndNaN(jsonObject.optString("changeunit"))){
				goods.setChangeunit(jsonObject.optString("changeunit"));
			}else{
				goods.setChangeunit("");
			}
			
		}
		return goods;
	}
	
	 /**
	  * 将json对象转化成Shop对象
	  *  
	  * @param jsonObject
	  */
	 public static Shop getJsonToShop(JSONObject jsonObject){
		 Shop shop = null ;
		 // Follows the getJsonToGoods pattern: null input gives null, and each field takes the
		 // JSON value or an empty default. userid becomes the shop id, and membergrade becomes the
		 // star rating, or 0.0 when it is missing or non-numeric.
		 if(isNotEmpty(jsonObject)){
			 shop = new Shop();
			 if(isNotEmptyAndNaN(jsonObject.optString("shopname"))){
				   shop.setShopName(jsonObject.optString("shopname"));
			    }else{
			      shop.setShopName("");
			    }
			 if(isNotEmptyAndNaN(jsonObject.optString("userid"))){
				    shop.setShopId(jsonObject.optString("userid"));
			    }else{
			    	shop.setShopId("");
			    }
			 if(isNotEmptyAndNaN(jsonObject.optDouble("membergrade"))){
				 shop.setStar(jsonObject.optDouble("membergrade"));
			    }else{
			    	shop.setStar(0.0);
			    }
			 if(isNotEmptyAndNaN(jsonObject.optString("brand"))){
				   shop.setBrand(jsonObject.optString("brand"));
			    }else{
			    	shop.setBrand("");
			    }
			 if(isNotEmptyAndNaN(jsonObject.optString("thumb"))){
				   shop.setLogpic(jsonObject.optString("thumb"));
			    }else{
			    	shop.setLogpic("");
			    }
			 
			 if(isNotEmptyAndNaN(jsonObject.optString("username"))){
				   shop.setUserName(jsonObject.optString("username"));
			    }else{
			    	shop.setUserName("");
			    }
			 if(isNotEmptyAndNaN(jsonObject.optString("mobile"))){
				   shop.setMobile(jsonObject.optString("mobile"));
			    }else{
			    	shop.setMobile("");
			    }
		 }
		return shop;
	 }
	  
	/**
	 * 去掉小数点后面的零
	 * @param num
	 * @return
	 */
	public static String formatDoubleHasPoint(double num){
		String temp = "0";
		// num is boxed to Double here, so this check always passes.
		if(isNotEmpty(num)){
			// A whole value prints without decimals, so 3.0 gives "3". Any other value prints with
			// two decimals under DecimalFormat's default HALF_EVEN rounding, so 2.5 gives "2.50"
			// and 3.456 gives "3.46".
			long tempPoint = Math.round(num);
			if((tempPoint-num)==0){
				temp = String.valueOf((long)num);
			}else{
				/** 格式化余额 金额类型*/
				DecimalFormat df = new DecimalFormat("0.00");
				temp = df.format(num);
			}
			
		}
		return temp;
	}
	
	/** 格式化消费星级*/
	public static float formatRating(Double star){
		float tempResult = 0.0f;
		if(isNotEmpty(star)){
			// Rounds to one decimal with HALF_UP applied to the exact binary value, so 4.25 gives
			// 4.3; a null star gives 0.
			tempResult= new BigDecimal(star).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		}
		return tempResult;
	}
	
	/** 格式化金额（保留两位小数）*/
	public static Double formatPrice(Double price){
		double tempPrice = 0.00;
		// A null price gives 0.0. Otherwise the price is rounded HALF_UP to two places on its
		// exact binary value, so 1.005 gives 1.0 because its stored value is just under 1.005. NaN
		// or infinite input makes the BigDecimal constructor throw NumberFormatException.
		if(isNotEmpty(price)){
			tempPrice = new BigDecimal(price).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return tempPrice;
	}
	
	/** 格式化到保留两位小数点的字符串*/
	public static String formatPriceStr(Double price){
		String tempPrice = "0.00";
		// Always two decimals, so 5 gives "5.00"; null gives "0.00".
		if(isNotEmpty(price)){
			DecimalFormat df = new DecimalFormat("0.00");
			tempPrice = df.format(price);
		}
		return tempPrice;
	}
	
	/** 格式化到保留一位小数点的字符串*/
	public static String formatSatisfactionStr(Double satisfaction){
		String tempPrice = "0.0";
		// Always one decimal, so 4 gives "4.0"; null gives "0.0".
		if(isNotEmpty(satisfaction)){
			DecimalFormat df = new DecimalFormat("0.0");
			tempPrice = df.format(satisfaction);
		}
		return tempPrice;
	}
	
	/** 格式化百分比（保留两位小数；并且不足两位字符，首位补零）
	 * roundingModel:四舍五入模式；
	 * */
	@SuppressLint("NewApi") 
	public static String formatPercent(double percent){
		String tempPercent = "00.00";
		if(isNotEmpty(percent)){//判断不为空和空串
			// The pattern forces at least two integer digits and exactly two decimals, rounded
			// HALF_UP: 5.5 gives "05.50" and 123.456 gives "123.46". The annotation silences
			// lint's API-level check for setRoundingMode.
			DecimalFormat f = new DecimalFormat("#00.00");
			f.setRoundingMode(RoundingMode.HALF_UP);
			tempPercent = f.format(percent);
		}
		return tempPercent;
	}
	
	/** 收藏商品返回信息的判断*/
	public static void saveFavorite(Message msg,Activity activity){
		 /** JSON对象中code值*/
		int code = Tools.getJsonCode(msg);
		// Codes 5 and 6 both report the item as already saved, while -1 and any unlisted code
		// report failure. Every outcome, success included, is shown through Tools.errorTip.
		switch (code) {
		case -1://接口调用错误
			Tools.errorTip(activity, R.string.favorite_error);
			break;
		case 0:////商品收藏成功
			Tools.errorTip(activity, R.string.favorite_success);
			break;
		case 5://已收藏
			Tools.errorTip(activity, R.string.favorite_has);
			break;
		case 6://已收藏
			Tools.errorTip(activity, R.string.favorite_has);
			break;
		default://接口调用失败
			Tools.errorTip(activity, R.string.favorite_error);
			break;
		}
	}
	
	/**
	 * 获取以空格为分界符的组合类目名称
	 * @param catas
	 * @return
	 */
	public static String getCataName(List<Category> catas){
		String temp = "";
		if(isNotEmpty(catas)){
			// Each name is followed by a space, so the result keeps a trailing space: ["Fruit",
			// "Apple"] gives "Fruit Apple ". A null or empty list gives "".
			for(Category c:catas){
				temp += c.getCategoryName()+" ";
			}
			return temp;
		}
		return temp;
	}
	
	  /**
	   * 
	   * 
	   * @return 返回传参数
	   */
	  public static Map<String,String> getMap() {
	    // Returns a new LinkedHashMap on each call, which keeps parameters in insertion order as
	    // ThreedRequest's constructor asks.
	    return new LinkedHashMap<String,String>();
	  }
	  
	  /**
	   * 
	   * @param string:字符串
	   * @param divisionChar:指定分割字符 
	   * @return
	   */
	  public static String[] stringAnalytical(String string, String divisionChar) {

		   // Each character of divisionChar acts as a delimiter and empty tokens are skipped, so
		   // "a,,b;c" with ",;" gives [a, b, c]. countTokens sizes the array before the tokens are
		   // read.
		   StringTokenizer tokenizer = new StringTokenizer(string, divisionChar);

		   String[] tokens = new String[tokenizer.countTokens()];
		   int i = 0;
		   while (tokenizer.hasMoreTokens()) {

		    tokens[i] = new String();
		    tokens[i] = tokenizer.nextToken();
		    i++;
		   }

		   return tokens;
		  }
	  
}
