/* Part of the backend stand-in (see StandIn): the interfaces of cart, checkout and payment. */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiCart {

	static void register(StandIn s) {
		// The cart of a user (flag "0", userid) or of a guest (flag "1", userid = the app's loginid),
		// grouped by shop; groups of shops outside the station are flag 2 and count in no total.
		s.api("shoppingcartlist", r -> {
			Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
			double summoney = 0, saved = 0;
			int sellcount = 0;
			for (JSONObject row : cart(s, r)) {
				JSONObject g = s.find("goods", "itemid", row.get("itemid"));
				if (g == null) continue;
				JSONObject seller = s.find("users", "userid", g.getString("shopid"));
				JSONObject shop = shops.get(g.getString("shopid"));
				if (shop == null) {
					shop = new JSONObject().put("shopId", g.getInt("shopid")).put("shopName", seller.optString("shopname"))
							.put("privatecompany", seller.optString("privatecompany", "0"))
							.put("flag", seller.optString("cityid").equals(r.p("site_area_id")) ? 1 : 2)
							.put("totalprice", 0.0).put("sellcount", 0).put("list", new JSONArray());
					shops.put(g.getString("shopid"), shop);
				}
				JSONObject sku = sku(g, row.getInt("sku_id"));
				double price = sku != null ? sku.getDouble("price") : g.getDouble("price");
				int amount = row.getInt("amount");
				boolean checked = row.getInt("checked") == 1;
				shop.getJSONArray("list").put(new JSONObject().put("cartid", row.getInt("cartid"))
						.put("buy_userid", row.getString("userid")).put("sell_userid", g.getString("shopid"))
						.put("productid", g.getInt("itemid")).put("sell_name", g.getString("title")).put("thumb", g.optString("thumb"))
						.put("price", price).put("amount", amount).put("sumprice", money(price * amount))
						.put("amountcount", g.getInt("amount")).put("minamount", g.optInt("minamount", 1))
						.put("sku_id", row.getInt("sku_id")).put("sku_name", sku != null ? sku.getString("skudesc") : "")
						.put("sku_amount", sku != null ? sku.getInt("quantity") : g.getInt("amount"))
						.put("transfee", g.optDouble("transfee", 0)).put("viptransfee", g.optDouble("viptransfee", 0))
						.put("ischeck", checked ? 0 : 1));
				if (checked) {
					shop.put("totalprice", money(shop.getDouble("totalprice") + price * amount))
							.put("sellcount", shop.getInt("sellcount") + amount);
					if (shop.getInt("flag") == 1) {
						summoney += price * amount;
						sellcount += amount;
						saved += Math.max(0, g.optDouble("marketprice", price) - price) * amount;
					}
				}
			}
			JSONArray groups = StandIn.page(new JSONArray(shops.values()), r.i("page", 1), r.i("pageSize", 10));
			return StandIn.ok(groups).put("sellcount", sellcount).put("summoney", money(summoney))
					.put("economizemoney", money(saved));
		});
		// Ticks (optionType 0) or unticks (1) one entry; ticks (2) or unticks (3) all when sellids is "0".
		s.api("updateshoppingcartcheck", r -> {
			int opt = r.i("optionType", -1);
			if (opt < 0 || opt > 3) return StandIn.code(1);
			boolean found = false;
			for (JSONObject row : cart(s, r)) {
				if (r.p("sellids").equals("0") || row.getString("cartid").equals(r.p("sellids"))) {
					row.put("checked", opt == 0 || opt == 2 ? 1 : 0);
					found = true;
				}
			}
			return StandIn.code(found ? 0 : 1);
		});
		// A new quantity for one entry, within 1 and the stock.
		s.api("updateshoppingcart", r -> {
			for (JSONObject row : cart(s, r)) {
				if (!row.getString("cartid").equals(r.p("cartid"))) continue;
				int amount = r.i("amount", 0);
				if (amount < 1 || amount > stock(s, row.getInt("itemid"), row.getInt("sku_id"))) return StandIn.code(1);
				row.put("amount", amount);
				return StandIn.code(0);
			}
			return StandIn.code(1);
		});
		// Deletes one entry (clear "0") or empties the cart (clear "1").
		s.api("delshoppingcart", r -> {
			boolean all = r.p("clear").equals("1"), found = false;
			JSONArray rows = s.list("cart");
			for (JSONObject row : cart(s, r)) {
				if (all || row.getString("cartid").equals(r.p("cartid"))) {
					remove(rows, row);
					found = true;
				}
			}
			return StandIn.code(found || all ? 0 : 1);
		});
		// After login: the guest's entries move into the user's cart; the same goods add up.
		s.api("shopmergecart", r -> {
			if (r.p("loginid").isEmpty() || s.find("users", "userid", r.p("buyer_userid")) == null) return StandIn.code(1);
			JSONArray rows = s.list("cart");
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject guest = rows.getJSONObject(i);
				if (!guest.getString("userid").equals("0") || !guest.getString("loginid").equals(r.p("loginid"))) continue;
				JSONObject same = null;
				for (int j = 0; j < rows.length(); j++) {
					JSONObject o = rows.getJSONObject(j);
					if (o.getString("userid").equals(r.p("buyer_userid")) && o.getInt("itemid") == guest.getInt("itemid")
							&& o.getInt("sku_id") == guest.getInt("sku_id")) same = o;
				}
				if (same != null) {
					same.put("amount", same.getInt("amount") + guest.getInt("amount"));
					rows.remove(i);
				} else {
					guest.put("userid", r.p("buyer_userid")).put("loginid", "");
				}
			}
			return StandIn.code(0);
		});
		// The user's delivery addresses in the station's city (or the one itemid), the default first.
		s.api("usergetBuyerAddressInfonew", r -> {
			JSONArray out = new JSONArray(), others = new JSONArray();
			JSONArray all = s.list("addresses");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (!a.getString("userid").equals(r.p("userid")) || !a.getString("city").equals(r.p("site_area_id"))
						|| !(r.p("itemid").equals("0") || a.getString("itemid").equals(r.p("itemid")))) continue;
				JSONObject city = s.find("areas", "areaid", a.getString("city"));
				JSONObject point = s.find("pickpoints", "pid", a.optString("station_id"));
				JSONObject o = new JSONObject(a.toString()).put("city_name", name(s, a.getString("city")))
						.put("province_name", city == null ? "" : name(s, city.getString("parentid")))
						.put("area_name", name(s, a.getString("area"))).put("streetid_name", name(s, a.getString("streetid")))
						.put("othersinceliftname", point == null ? "" : point.getString("sinceliftname"))
						.put("otheraddressname", point == null ? "" : point.getString("address"));
				(a.optInt("isdefault") == 1 ? out : others).put(o);
			}
			for (int i = 0; i < others.length(); i++) out.put(others.get(i));
			return StandIn.ok(out);
		});
		// The percentage of the price a recommended user pays (0: no recommend discount).
		s.api("common_recommend", r -> {
			JSONObject u = s.find("users", "userid", r.p("user_id"));
			return u == null ? StandIn.code(1) : StandIn.ok(u.optInt("recommendpercent", 0));
		});
		s.api("usersaveorders", r -> saveOrders(s, r));
		// Areas of a city (option 1) or streets of an area (option 2) that have pickup points.
		s.api("groupbuy_area_list", r -> {
			if (s.find("groupbuys", "activityid", r.p("act_id")) == null) return StandIn.code(1);
			JSONArray out = new JSONArray();
			JSONArray all = s.list("areas");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (!a.getString("parentid").equals(r.p("city_id"))) continue;
				JSONArray points = s.list("pickpoints");
				for (int j = 0; j < points.length(); j++) {
					JSONObject p = points.getJSONObject(j);
					if (p.getString("kind").equals("sincelift") && (r.p("option").equals("2") ? p.getString("areaid").equals(a.getString("areaid"))
							: p.getString("areaid").startsWith(a.getString("areaid")))) {
						out.put(new JSONObject().put("areaid", a.getString("areaid")).put("areaname", a.getString("areaname")));
						break;
					}
				}
			}
			return StandIn.ok(out);
		});
		s.api("groupbuy_sincethelift_list", r -> {
			if (s.find("groupbuys", "activityid", r.p("act_id")) == null) return StandIn.code(1);
			JSONArray out = new JSONArray();
			JSONArray points = s.list("pickpoints");
			for (int j = 0; j < points.length(); j++) {
				JSONObject p = points.getJSONObject(j);
				if (p.getString("kind").equals("sincelift") && p.getString("areaid").equals(r.p("str_id"))) out.put(p);
			}
			return StandIn.ok(out);
		});
		// The orders of one of the user's batches; others = total|goods|delivery|star coins|rebate, in cents.
		s.api("userorderbyseq", r -> {
			JSONObject b = batch(s, r);
			if (b == null) return StandIn.code(1);
			JSONArray out = new JSONArray();
			double goods = 0, fee = 0;
			for (JSONObject o : orders(s, b)) {
				JSONObject seller = s.find("users", "userid", o.getString("sell_userid"));
				goods += ApiCommon.goodsMoney(o);
				fee += o.optDouble("transfee", 0);
				out.put(new JSONObject(o.toString()).put("trade_money", money(ApiCommon.goodsMoney(o) + o.optDouble("transfee", 0)))
						.put("shopid", o.getInt("sell_userid")).put("shopname", seller == null ? "" : seller.optString("shopname")));
			}
			return StandIn.ok(out).put("others", cents(goods + fee) + "|" + cents(goods) + "|" + cents(fee) + "|"
					+ b.optInt("starcoin") + "|" + cents(b.optDouble("rebate_money", 0)));
		});
		// UnionPay: a transaction number for a batch that still has orders to pay.
		s.api("sendunionpay", r -> {
			JSONObject b = batch(s, r);
			if (b == null || due(s, b) <= 0) {
				return new JSONObject().put("code", 1).put("desc", "该批次没有待支付的订单");
			}
			// The transaction number is built here from the clock and the batch id's digits,
			// whereas a real UnionPay tn is issued by UnionPay's servers; no payment service is
			// asked, and the UPPayAssistEx stub ignores the tn it is given.
			b.put("tn", String.valueOf(System.currentTimeMillis()) + b.getString("batch_id").replaceAll("\\D", ""));
			return StandIn.ok(b.getString("tn"));
		});
		// The app reports UnionPay's success for a batch whose transaction number sendunionpay issued: the batch
		// is marked paid and its orders go from to-pay (0) to to-ship (2).
		s.api("unionpay_updatePaySucc", r -> {
			JSONObject b = s.find("batches", "batch_id", r.p("batchid"));
			if (b == null || b.optString("tn").isEmpty()) return StandIn.code(1);
			b.put("paid", 1);
			for (JSONObject o : orders(s, b)) {
				if (o.getInt("status") != 0) continue;
				o.put("status", 2);
			}
			return StandIn.code(0);
		});
		// Alipay's web cashier can't be had: this page stands in for it and takes no payment.
		s.page("/ncpretapp/sendalipay", r -> {
			JSONObject b = batch(s, r);
			if (b == null) return "<html><body><p>订单不存在</p></body></html>";
			return "<html><head><meta charset=\"utf-8\"><title>支付宝</title></head><body><h3>支付宝收银台（替身）</h3><p>批次 "
					+ b.getString("batch_id") + "，应付 ¥" + String.format("%.2f", due(s, b))
					+ "</p><p>此处无法付款，订单仍为待支付。</p></body></html>";
		});
	}

	/**
	 * Makes one order per shop from productid = "goodsid_amount_skuid_starcoins,..." (from the ticked
	 * cart entries, or one group-buy goods with groupbuy_id), under one new batch; takes the stock,
	 * the star coins and the cart entries; replies the batch id.
	 */
	private static Object saveOrders(StandIn s, StandIn.Req r) throws Exception {
		JSONObject user = s.find("users", "userid", r.p("userid"));
		if (user == null || user.getInt("usertype") != 1) return error("卖家不能购买商品");
		if (r.p("buyer_name").contains("<") || r.p("buyer_address").contains("<")) return StandIn.code(606);
		if (r.p("productid").isEmpty()) return error("没有选中的商品");
		if (r.p("buyer_address").isEmpty()) return error("请选择收货地址");
		JSONObject gb = r.p("groupbuy_id").isEmpty() ? null : s.find("groupbuys", "activityid", r.p("groupbuy_id"));
		if (!r.p("groupbuy_id").isEmpty() && (gb == null || StandIn.now().compareTo(gb.getString("starttime")) < 0
				|| StandIn.now().compareTo(gb.getString("endtime")) > 0)) return error("团购活动不存在或不在进行中");
		Map<String, JSONArray> shops = new LinkedHashMap<String, JSONArray>();
		Map<String, Integer> stars = new LinkedHashMap<String, Integer>();
		double goodsMoney = 0;
		for (String entry : r.p("productid").split(",")) {
			String[] f = entry.split("_");
			JSONObject g = f.length == 4 ? s.find("goods", "itemid", f[0]) : null;
			if (g == null) return error("商品不存在");
			int amount = Integer.parseInt(f[1]), skuId = Integer.parseInt(f[2]);
			if (amount < 1 || amount > stock(s, g.getInt("itemid"), skuId)) return error(g.getString("title") + "库存不足");
			JSONObject sku = sku(g, skuId);
			double price = sku != null ? sku.getDouble("price") : g.getDouble("price");
			if (gb != null) {
				if (gb.getInt("goodsid") != g.getInt("itemid") || amount > gb.getInt("limitamount")) return error("团购商品库存不足");
				if (amount > gb.getInt("maxamount") - bought(s, r.p("userid"), gb.getString("activityid"))) return error("已经达到限购数量");
				price = gb.getDouble("myactprice");
			}
			String shop = g.getString("shopid");
			if (!shops.containsKey(shop)) shops.put(shop, new JSONArray());
			shops.get(shop).put(new JSONObject().put("productid", g.getInt("itemid")).put("sku_id", skuId)
					.put("sku_desc", sku != null ? sku.getString("skudesc") : "").put("title", g.getString("title"))
					.put("thumb", g.optString("thumb")).put("price", price).put("amount", amount).put("unit", g.optString("unit"))
					.put("optionstatus", 0).put("optionstatus2", 0));
			// The app gives every item of a shop that shop's star coins; they count once per shop.
			stars.put(shop, Math.max(stars.containsKey(shop) ? stars.get(shop) : 0, Integer.parseInt(f[3])));
			goodsMoney += price * amount;
		}
		int starcoin = 0;
		for (int n : stars.values()) starcoin += n;
		if (starcoin > user.optInt("starcoin")) return error("星币不足");
		// Delivery: home (send_type 2) or to the community (1) costs its fee below the free-delivery total.
		double fee = 0;
		String feeType = r.p("send_type").equals("2") ? "sendToBuyerAdressMoney" : r.p("send_type").equals("1") ? "sendToAreaMoney" : null;
		JSONObject full = s.find("params", "paratype", "fullToSendHome");
		if (gb == null && feeType != null && (full == null || goodsMoney < full.getDouble("paravalue"))) {
			fee = s.find("params", "paratype", feeType).getDouble("paravalue");
		}
		int percent = user.optInt("recommendpercent", 0);
		double rebate = percent > 0 ? Math.min(100, (goodsMoney + fee) * (100 - percent) / 100.0) : 0;
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String batchId = newId(s, "batches", "batch_id", day);
		boolean cod = r.p("paytype").equals("1");
		s.list("batches").put(new JSONObject().put("batch_id", batchId).put("userid", r.p("userid")).put("add_time", StandIn.now())
				.put("send_type", r.i("send_type", 0)).put("paytype", r.p("paytype")).put("paid", 0).put("starcoin", starcoin)
				.put("send_fee", fee).put("rebate_money", money(rebate))
				.put("buyer_name", r.p("buyer_name")).put("buyer_mobile", r.p("buyer_mobile")).put("buyer_phone", r.p("buyer_phone"))
				.put("buyer_address", r.p("buyer_address")).put("cityid", r.p("cityid")).put("stationid", r.p("stationid"))
				.put("address_id", r.p("address_id")));
		for (Map.Entry<String, JSONArray> shop : shops.entrySet()) {
			JSONObject order = new JSONObject().put("itemid", newId(s, "orders", "itemid", "O" + day)).put("batch_id", batchId)
					.put("buy_userid", r.p("userid")).put("sell_userid", shop.getKey()).put("status", cod ? 2 : 0)
					.put("paytype", r.p("paytype")).put("addtime", StandIn.now()).put("transfee", fee)
					.put("send_type", r.p("send_type")).put("cityid", r.p("cityid")).put("stationid", r.p("stationid"))
					.put("buyer_name", r.p("buyer_name")).put("buyer_address", r.p("buyer_address"))
					.put("startcoin", stars.get(shop.getKey())).put("goods", shop.getValue())
					.put("flow", new JSONArray().put(new JSONObject().put("create_time", StandIn.now()).put("status", 0)));
			if (gb != null) order.put("groupbuy_id", gb.getInt("activityid"));
			s.list("orders").put(order);
			fee = 0;
			for (int i = 0; i < shop.getValue().length(); i++) take(s, r.p("userid"), shop.getValue().getJSONObject(i), gb);
		}
		user.put("starcoin", user.optInt("starcoin") - starcoin);
		return StandIn.ok(batchId);
	}

	/** Takes a bought line off the stock (and the group buy's) and out of the buyer's cart. */
	private static void take(StandIn s, String userid, JSONObject line, JSONObject gb) throws Exception {
		int amount = line.getInt("amount");
		JSONObject g = s.find("goods", "itemid", line.get("productid"));
		JSONObject sku = sku(g, line.getInt("sku_id"));
		if (sku != null) sku.put("quantity", sku.getInt("quantity") - amount);
		g.put("amount", g.getInt("amount") - amount).put("soldamount", g.optInt("soldamount") + amount);
		if (gb != null) {
			gb.put("limitamount", gb.getInt("limitamount") - amount);
			return;
		}
		JSONArray rows = s.list("cart");
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getString("userid").equals(userid) && row.getInt("itemid") == g.getInt("itemid")
					&& row.getInt("sku_id") == line.getInt("sku_id")) rows.remove(i);
		}
	}

	/** How many of a group buy's goods the user has in orders that are not cancelled. */
	private static int bought(StandIn s, String userid, String activityid) throws Exception {
		int n = 0;
		JSONArray all = s.list("orders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (!o.getString("buy_userid").equals(userid) || !o.optString("groupbuy_id").equals(activityid) || o.getInt("status") == -1) continue;
			for (int j = 0; j < o.getJSONArray("goods").length(); j++) n += o.getJSONArray("goods").getJSONObject(j).getInt("amount");
		}
		return n;
	}

	/** The entries of the cart the request names: a user's (flag "0") or a guest's (flag "1"). */
	private static JSONObject[] cart(StandIn s, StandIn.Req r) throws Exception {
		boolean guest = r.p("flag").equals("1");
		JSONArray all = s.list("cart");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (guest ? row.getString("userid").equals("0") && row.getString("loginid").equals(r.p("userid"))
					: row.getString("userid").equals(r.p("userid")) && !r.p("userid").equals("0")) out.add(row);
		}
		return out.toArray(new JSONObject[0]);
	}

	/** The user's batch of the request, or null. */
	private static JSONObject batch(StandIn s, StandIn.Req r) throws Exception {
		JSONObject b = s.find("batches", "batch_id", r.p("batchid"));
		return b != null && b.getString("userid").equals(r.p("userid")) ? b : null;
	}

	/** What is left to pay of a batch: its orders still to pay, less the star coins and the rebate. */
	private static double due(StandIn s, JSONObject b) throws Exception {
		double sum = 0;
		for (JSONObject o : orders(s, b)) {
			if (o.getInt("status") == 0) sum += ApiCommon.goodsMoney(o) + o.optDouble("transfee", 0);
		}
		return sum <= 0 ? 0 : money(sum - b.optInt("starcoin") / 100.0 - b.optDouble("rebate_money", 0));
	}

	/** The orders of a batch. */
	private static JSONObject[] orders(StandIn s, JSONObject batch) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.list("orders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getString("batch_id").equals(batch.getString("batch_id"))) out.add(o);
		}
		return out.toArray(new JSONObject[0]);
	}

	private static JSONObject sku(JSONObject goods, int skuId) throws Exception {
		JSONArray skus = goods.optJSONArray("skus");
		for (int i = 0; skuId != 0 && skus != null && i < skus.length(); i++) {
			if (skus.getJSONObject(i).getInt("sku_id") == skuId) return skus.getJSONObject(i);
		}
		return null;
	}

	private static int stock(StandIn s, int itemid, int skuId) throws Exception {
		JSONObject g = s.find("goods", "itemid", itemid);
		if (g == null) return 0;
		JSONObject sku = sku(g, skuId);
		return skuId == 0 ? g.getInt("amount") : sku == null ? 0 : Math.min(sku.getInt("quantity"), g.getInt("amount"));
	}

	private static String name(StandIn s, String areaid) throws Exception {
		JSONObject a = s.find("areas", "areaid", areaid);
		return a == null ? "" : a.getString("areaname");
	}

	/** The first free id of prefix + a three-digit number. */
	private static String newId(StandIn s, String list, String field, String prefix) throws Exception {
		for (int n = 1;; n++) {
			String id = prefix + String.format("%03d", n);
			if (s.find(list, field, id) == null) return id;
		}
	}

	private static void remove(JSONArray list, JSONObject o) {
		for (int i = 0; i < list.length(); i++) {
			if (list.opt(i) == o) {
				list.remove(i);
				return;
			}
		}
	}

	private static JSONObject error(String text) throws Exception {
		return new JSONObject().put("code", 1).put("data", new JSONObject().put("error", text));
	}

	private static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static long cents(double v) {
		return Math.round(v * 100);
	}
}
